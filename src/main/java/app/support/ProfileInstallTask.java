/*
 * A Runnable that calls into ProfileInstallerInitializer with its stored context: mode 0 takes one
 * entry point, and every other mode takes the other. Mode is fixed at construction, so each
 * instance always makes the same call.
 */
package app.support;

import android.content.Context;

import androidx.profileinstaller.ProfileInstallerInitializer;

public final class ProfileInstallTask implements Runnable {

    public final int mode;
    public final Context context;

    public ProfileInstallTask(final Context context, final int mode) {
        super();
        this.mode = mode;
        this.context = context;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                ProfileInstallerInitializer.c(context);
                return;
            default:
                ProfileInstallerInitializer.b(context);
                return;
        }
    }
}
