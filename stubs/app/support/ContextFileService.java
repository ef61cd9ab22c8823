// Stand-in for the Play Core split install service over a folder of the context.
package app.support;

import android.content.Context;
import java.io.File;

public class ContextFileService {
    public final Context context;
    public final File dir;
    public final ServiceConfig config;
    public final LazyValue work;

    public ContextFileService(Context context, File dir, ServiceConfig config, LazyValue work) {
        this.context = context;
        this.dir = dir;
        this.config = config;
        this.work = work;
    }
}
