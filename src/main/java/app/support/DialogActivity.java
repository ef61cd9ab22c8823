/*
 * Turns an activity into a dialog: each setContentView variant wraps the caller's view in the
 * at_dialog_activity layout, which holds the content area and three buttons, and then centers and
 * sizes the window. The setXxxButton methods only record a label id and a listener, and
 * setContentView reads them when it builds the frame, so they must be called first. Clicks on the
 * shown buttons all arrive at onClick, which forwards them to the stored listener and closes the
 * activity. The wrapped frame is kept in dialogRoot, which setTitleView and prepareAdjustDialog
 * rely on.
 */
package app.support;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import ccc71.bw.R;

import lib3c.ui.widgets.lib3c_text_view;

public abstract class DialogActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * String resource ids for the OK, cancel and middle button labels; 0, the default, hides that
     * button when the frame is built.
     */
    private int positive_id;

    private int negative_id;

    private int neutral_id;

    /**
     * A null listener leaves a shown button without effect. A listener that is this activity only
     * closes it.
     */
    private View.OnClickListener positiveOnClick;

    private View.OnClickListener negativeOnClick;

    private View.OnClickListener neutralOnClick;

    /**
     * Inflated dialog frame; null until setContentView runs, and replaced by a fresh frame on
     * every later call.
     */
    private ViewGroup dialogRoot;

    /**
     * Returns null before any content has been set.
     */
    public static ViewGroup getDialogRoot(DialogActivity activity) {
        return activity.dialogRoot;
    }

    @Override
    public void attachBaseContext(Context base) {
        // The base context is wrapped before super receives it, so resources looked up through
        // this activity come from the wrapped context.
        super.attachBaseContext(ActivityHelper.wrapContext(base));
        ActivityHelper.prepareActivity(this);
        SplitCompatInstaller.install(this);
    }

    public void onClick(View v) {
        int id = v.getId();
        // A button is handled only when it has a listener. The listener runs before finish(), so
        // it still sees a live activity. A listener that is this activity is skipped, because
        // calling it would re-enter onClick without end.
        if (id == R.id.button_cancel) {
            if (null != negativeOnClick) {
                if (negativeOnClick != this) {
                    negativeOnClick.onClick(v);
                }
                finish();
            }
        } else if (id == R.id.button_ok) {
            if (null != positiveOnClick) {
                if (positiveOnClick != this) {
                    positiveOnClick.onClick(v);
                }
                finish();
            }
        } else if (id == R.id.button_middle) {
            if (null != neutralOnClick) {
                if (neutralOnClick != this) {
                    neutralOnClick.onClick(v);
                }
                finish();
            }
        }
    }


    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Re-centres and re-wraps the window for the new configuration; each call adds one more
        // AdjustDialogListener to the decor view.
        prepareAdjustDialog();

        super.onConfigurationChanged(newConfig);
    }

    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the window is built with it.
        setTheme(ActivityHelper.getTheme());
        super.onCreate(savedInstanceState);
    }

    public void prepareAdjustDialog()
    {
        // Nothing happens until content is set, so a configuration change before setContentView
        // leaves the window untouched.
        if (dialogRoot != null) {
            final Window window = getWindow();
            window.setGravity(Gravity.CENTER);
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            final View decor = window.getDecorView();
            ViewTreeObserver vto = decor.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new AdjustDialogListener(this));
        }
    }

    @Override
    public void setContentView(View view) {
        // Routes the plain overload through the wrapping version so the view lands inside the
        // dialog frame.
        setContentView(view, null);
    }

    public void setMessage(int id) {
        // The text view built here becomes the whole dialog content.
        TextView message = new lib3c_text_view(this);
        message.setText(id);
        setContentView(message, null);
    }

    public void setNegativeButton(int id, View.OnClickListener listener) {
        negative_id = id;
        negativeOnClick = listener;
    }

    public void setNeutralButton(int id, View.OnClickListener listener) {
        neutral_id = id;
        neutralOnClick = listener;
    }

    public void setPositiveButton(int id, View.OnClickListener listener) {
        positive_id = id;
        positiveOnClick = listener;
    }

    public void setTitle(int id) {
        setTitle(getString(id));
    }

    public void setTitleView(int id) {
        View titleView = LayoutInflater.from(this).inflate(id, null, false);
        // custom_title is looked up through the activity, while the header comes from dialogRoot,
        // so this only works after setContentView. If no title bar is found, the inflated view is
        // dropped.
        ViewGroup titleBar = findViewById(R.id.custom_title);
        if (titleBar != null) {
            View header = dialogRoot.findViewById(R.id.gv_title);
            header.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            titleBar.addView(titleView);
        }
    }

    public void setContentView(int id) {
        setContentView(LayoutInflater.from(this).inflate(id, null, false), null);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Because a new frame is inflated here, button settings changed after an earlier call take
        // effect only by calling this again.
        dialogRoot = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.at_dialog_activity, null, false);
        ViewGroup holder = (ViewGroup) dialogRoot.findViewById(R.id.custom);
        holder.addView(view);

        Button button = dialogRoot.findViewById(R.id.button_ok);
        // A label id of 0 removes the button from layout with GONE; any other id shows that label
        // and sends clicks to onClick.
        if (positive_id != 0) {
            button.setText(positive_id);
            button.setOnClickListener(this);
        }
        else {
            button.setVisibility(View.GONE);
        }
        button = (Button) dialogRoot.findViewById(R.id.button_cancel);
        if (negative_id != 0) {
            button.setText(negative_id);
            button.setOnClickListener(this);
        }
        else {
            button.setVisibility(View.GONE);
        }
        button = (Button) dialogRoot.findViewById(R.id.button_middle);
        if (neutral_id != 0) {
            button.setText(neutral_id);
            button.setOnClickListener(this);
            button.setVisibility(View.VISIBLE);
        }
        else {
            button.setVisibility(View.GONE);
        }

        // With null params, the frame gets the default layout parameters of the plain
        // setContentView.
        if (params != null) {
            super.setContentView(dialogRoot, params);
        }
        else {
            super.setContentView(dialogRoot);
        }

        ActivityHelper.applyRootLayout(this, dialogRoot);
        try {
            // The platform title divider is looked up by name. When no such id or view exists,
            // divider is null and nothing changes; any exception is only logged.
            int id_divider = getResources().getIdentifier("titleDivider", "id", "android");
            View divider = getWindow().getDecorView().findViewById(id_divider);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
                // Zero height together with a transparent background removes the line from sight.
                divider.getLayoutParams().height = 0;
            }
        }
        catch (Exception e) {
            Log.w("3c.ui", "Failed to set title divider", e);
        }

        // Window sizing runs last, once the frame is attached.
        prepareAdjustDialog();
    }
 }
