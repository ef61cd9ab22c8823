/*
 * On a yes answer, releases the host through IconRequest and clears its activeRequest; a no answer
 * leaves both untouched.
 */
package app.support;

public final class HostDetachListener implements Callback {
   public final HelpActivity host;

   public HostDetachListener(HelpActivity host) {
      this.host = host;
   }

   @Override
   public final void onResult(boolean yes) {
	   HelpActivity host = this.host;
	   host.getClass();
	   if (yes) {
		    IconRequest.release(host);
		    host.activeRequest = null;
	   } 
   }
}
