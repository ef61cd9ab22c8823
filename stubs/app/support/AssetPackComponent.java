// Stand-in for the Play Core asset pack component built from the context, its reporter and
// configuration.
package app.support;

import android.content.Context;

public class AssetPackComponent {
    public final Context context;
    public final Reporter reporter;
    public final AssetPackConfig config;

    public AssetPackComponent(Context context, Reporter reporter, AssetPackConfig config) {
        this.context = context;
        this.reporter = reporter;
        this.config = config;
    }
}
