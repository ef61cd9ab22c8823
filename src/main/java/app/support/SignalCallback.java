/*
 * Reacts to the outcome of a request made for listener. zza reports any failure to listener.zze as
 * an "Internal error" message. zzb forwards the resulting Uri list to listener.zzf, then sends
 * each Uri to zzaa.zzs(owner).zzc when owner allows it or forceUpload is set. mode selects between
 * two nearly identical success paths.
 */
package app.support;

import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.nonagon.signalgeneration.zzaa;
import com.google.android.gms.internal.ads.zzbbr;
import com.google.android.gms.internal.ads.zzbsr;
import com.google.android.gms.internal.ads.zzcaa;
import com.google.android.gms.internal.ads.zzfya;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SignalCallback implements zzfya {
	 public final zzaa owner;
	   public final zzbsr listener;
	   public final boolean forceUpload;
	   public final int mode;
	 
	   public SignalCallback(zzaa owner, zzbsr listener, boolean forceUpload, int mode) {
		   this.mode = mode;
	      this.owner = owner;
	      this.listener = listener;
	      this.forceUpload = forceUpload;
	   }

	   @Override
	   public final void zza(Throwable error) {
		 // Both modes report failures the same way; a RemoteException from the listener is logged,
		 // not rethrown.
		 int mode = this.mode;
		 zzbsr listener = this.listener;
		   switch(mode) {
		   case 0:
	         try {
	            listener.zze("Internal error: " + error.getMessage());
	         } catch (RemoteException e) {
	            zzcaa.zzh("", e);
	         }
	         return;
		   default:
			   try {
		            listener.zze("Internal error: " + error.getMessage());
		         } catch (RemoteException e) {
		            zzcaa.zzh("", e);
		         }
		        return;
		   }
	   }

	   @Override
	   public final void zzb(Object result) {
		   int mode = this.mode;
		   boolean forceUpload = this.forceUpload;
		   zzbsr listener = this.listener;
		   zzaa owner = this.owner;
		   switch(mode) {
		   case 0: {
	         ArrayList uris = (ArrayList)result;

	         // A RemoteException anywhere in this block stops the loop, so any remaining Uris are
	         // not sent.
	         try {
	            listener.zzf(uris);
	            // forceUpload sends the Uris even when zzaa.zzM(owner) is false.
	            if (zzaa.zzM(owner) || forceUpload) {
	               Iterator iterator = uris.iterator();

	               while(iterator.hasNext()) {
	                  Uri uri = (Uri)iterator.next();
	                  // Uris accepted by owner.zzO are rewritten with zzaa.zzd, using
	                  // zzaa.zzx(owner) and "1", before sending. Other Uris are sent unchanged
	                  // only when the zzbbr.zzhp setting read through zzba.zzc() is true, and are
	                  // otherwise skipped.
	                  if (owner.zzO(uri)) {
	                     uri = zzaa.zzd(owner, uri, zzaa.zzx(owner), "1");
	                     zzaa.zzs(owner).zzc(uri.toString(), null);
	                  } else if ((Boolean)zzba.zzc().zzb(zzbbr.zzhp)) {
	                     zzaa.zzs(owner).zzc(uri.toString(), null);
	                  }
	               }
	            }
	         } catch (RemoteException e) {
	            zzcaa.zzh("", e);
	         }
	         return;
		   }
		   default: {
		        List uris = (List)result;

		        try {
		           // Unlike mode 0, owner first receives the list through zzaa.zzF, and the gates
		           // use zzL and zzN instead of zzM and zzO.
		           zzaa.zzF(owner, uris);
		           listener.zzf(uris);
		           if (zzaa.zzL(owner) || forceUpload) {
		              Iterator iterator = uris.iterator();

		              while(iterator.hasNext()) {
		                 Uri uri = (Uri)iterator.next();
		                 if (owner.zzN(uri)) {
		                    uri = zzaa.zzd(owner, uri, zzaa.zzx(owner), "1");
		                    zzaa.zzs(owner).zzc(uri.toString(), null);
		                 } else if ((Boolean)zzba.zzc().zzb(zzbbr.zzhp)) {
		                    zzaa.zzs(owner).zzc(uri.toString(), null);
		                 }
		              }
		           }
		        } catch (RemoteException e) {
		           zzcaa.zzh("", e);
		        }
		        return;		   
		   }
		   }
	   }
}
