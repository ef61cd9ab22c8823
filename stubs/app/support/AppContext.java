// Stand-in for the Play Core per-process asset pack component: built once from the
// application context.
package app.support;

import android.content.Context;

public final class AppContext {
    public final Context context;

    public AppContext(Context context) {
        this.context = context;
    }
}
