package app.support;

/**
 * Releases the host's icon request on a positive result only.
 */
public final class HostDetachListener implements Callback {
   public final HelpActivity host;

   public HostDetachListener(HelpActivity host) {
      this.host = host;
   }

   @Override
   public final void onResult(boolean b) {
	   HelpActivity host = this.host;
	   host.getClass();
	   if (b) {
		    IconRequest.release(host);
		    host.activeRequest = null;
	   } 
   }
}
