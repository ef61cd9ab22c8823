/*
 * Runs an in-app purchase for the product ID passed in the "in-app" extra, then closes itself,
 * with no title bar and no transition animations. onCreate either shows a purchase dialog, which
 * finishes the activity when dismissed, or starts the purchase directly; the activity then
 * finishes on onResult or onActivityResult. attachBaseContext wraps the context and prepares the
 * activity before any of these run.
 */
package lib3c.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import app.support.ActivityHelper;
import app.support.AppKeyState;
import app.support.Callback;
import app.support.InAppPurchaseDialog;
import app.support.SplitCompatInstaller;

public class lib3c_activity_inapps extends Activity implements DialogInterface.OnDismissListener, Callback {

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ActivityHelper.wrapContext(newBase));
        ActivityHelper.prepareActivity(this);
        SplitCompatInstaller.install(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This is called before super.onCreate so that the opening animation is already cancelled
        // when the activity appears.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        // This is null when the extra is absent, and it is passed on unchanged to either path.
        String fid = this.getIntent().getStringExtra("in-app");

        // with a pro ID, offer the choice in a dialog; otherwise start the purchase directly
        if (AppKeyState.getInAppProducts().getProID() != null) {
            InAppPurchaseDialog  dlg = new InAppPurchaseDialog(lib3c_activity_inapps.this, fid);
            dlg.setOnDismissListener(lib3c_activity_inapps.this);
            dlg.show();
        } else {
            AppKeyState.startPurchase(lib3c_activity_inapps.this, fid);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        ActivityHelper.resumeActivity(this);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        finish();
    }

    @Override
    public final void onResult(boolean fromResult) {
        finish();
    }

    @Override
    public final void finish() {
        super.finish();
        // This must come after super.finish to cancel the closing animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean debug = AppKeyState.debug;

        super.onActivityResult(requestCode, resultCode, data);

        // Every result ends the activity, whatever the request or result code.
        finish();
    }
}
