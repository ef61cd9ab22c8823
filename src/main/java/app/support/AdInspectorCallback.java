/*
 * Relays the ad inspector's close notification to the listener stored in zzej. The internal error
 * is turned into a public AdInspectorError, or null when no error was given.
 */
package app.support;

import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.internal.client.zzcz;
import com.google.android.gms.ads.internal.client.zze;
import com.google.android.gms.ads.internal.client.zzej;

public final class AdInspectorCallback extends zzcz {

    @Override
    public final void zze(zze error) {
        OnAdInspectorClosedListener listener = zzej.zzb(zzej.zzf());
        // With no listener stored, the notification is dropped.
        if (listener != null) {

            AdInspectorError adInspectorError;

            // A null internal error reaches the listener as null, not as an error object.
            if (error == null) {
                adInspectorError = null;
            } else {
                adInspectorError = new AdInspectorError(error.zza, error.zzb, error.zzc);
            }

            listener.onAdInspectorClosed(adInspectorError);
        }
    }
}
