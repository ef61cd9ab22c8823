// Stand-in for the Play Core asset pack component built from the context, its reporter and
// configuration.
package app.support;

import android.content.Context;

public class BatteryComponent {
    public final Context context;
    public final Reporter reporter;
    public final Config2 config;

    public BatteryComponent(Context context, Reporter reporter, Config2 config) {
        this.context = context;
        this.reporter = reporter;
        this.config = config;
    }
}
