// Stand-in for the event transport registry that BackendCache looks backend factories up in.
package app.support;

import android.content.Context;

import com.google.android.datatransport.cct.CctBackendFactory;

public final class BackendRegistry {
    public final Context context;

    public BackendRegistry(Context context) {
        this.context = context;
    }

    /**
     * @return the factory of the named event transport backend; "cct" is the only one bundled
     */
    public final CctBackendFactory getBackendFactory(String name) {
        return "cct".equals(name) ? new CctBackendFactory() : null;
    }
}
