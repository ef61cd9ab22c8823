package lib3c.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import app.support.ActivityHelper;
import app.support.AppState;
import app.support.SplitCompatInstaller;

/**
 * Requests the single permission named in the "permission" extra, then closes as soon as a result
 * arrives.
 */
public class lib3c_activity_permission extends Activity {

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ActivityHelper.wrapContext(newBase));
        ActivityHelper.prepareActivity(this);
        SplitCompatInstaller.install(this);
    }

    @Override
    public final void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        String perm = getIntent().getStringExtra("permission");
        // The "message" extra defaults to 0, and the request code is 100. If the extra is missing,
        // perm is null inside the array. An already granted permission closes at once.
        if (AppState.checkPermissions(lib3c_activity_permission.this, null, new String[] {perm}, getIntent().getIntExtra("message", 0), 100))
            finish();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Finishes whether the permission was granted or denied.
        finish();
    }
}
