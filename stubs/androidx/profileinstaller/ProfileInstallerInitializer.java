// Stand-in for androidx.profileinstaller's ProfileInstallerInitializer: some time after start-up
// it installs the baseline profile the app ships (assets dexopt/baseline.prof) for the runtime
// to compile. a schedules the install, b moves it off the main thread, c installs. The runtime's
// profile folder can't be written from here, so c only reports what it finds.
package androidx.profileinstaller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import app.support.ProfileInstallTask;

public class ProfileInstallerInitializer {
    private static final int DELAY_MS = 5000;

    public static void a(ProfileInstallerInitializer initializer, Context context) {
        new Handler(Looper.getMainLooper()).postDelayed(new ProfileInstallTask(context, 1), DELAY_MS);
    }

    public static void b(Context context) {
        new Thread(new ProfileInstallTask(context, 0), "ProfileInstaller").start();
    }

    public static void c(Context context) {
        try (InputStream profile = context.getAssets().open("dexopt/baseline.prof")) {
            Log.d("ProfileInstaller", "Baseline profile found, " + profile.available() + " bytes, not installed");
        } catch (IOException e) {
            Log.d("ProfileInstaller", "No baseline profile shipped");
        }
    }
}
