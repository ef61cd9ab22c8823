/*
 * Builds a yes/no or OK alert whose answer can be remembered in the app preferences. A type other
 * than PERMANENT is added to shownRequests when shown, and while it is listed the constructor
 * returns without a dialog. If an answer is already stored under the type's preference key, no
 * dialog is built and the listener is called at once with that answer. Otherwise, non-PERMANENT
 * types get a check box under a scrolling message. storeAskAgain writes the value that later
 * constructors read.
 */
package app.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import ccc71.bw.R;

import java.util.ArrayList;

import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.ui.widgets.lib3c_check_box;
import lib3c.ui.widgets.lib3c_text_view;

@SuppressWarnings("deprecation")
public final class YesNoDialog {

    /**
     * Shared by all instances, so a type already listed is not shown again from anywhere in the
     * process.
     */
    public static final ArrayList<Integer> shownRequests = new ArrayList<>();

    /**
     * dialog stays null whenever the constructor returns early.
     */
    public AlertDialog dialog;
    public Callback listener;

    public YesNoDialog(lib3c_ui_settings settings, DialogType key, int resId, Callback listener, boolean askAgain) {
        this(settings, key, settings.getString(resId), listener, askAgain);
    }

    public YesNoDialog(Activity context, int resId, Callback listener) {
        this(context, DialogType.PERMANENT, context.getString(resId), listener, true);
    }

    public YesNoDialog(Activity context, String message, Callback listener, boolean skip) {
        this(context, DialogType.PERMANENT, message, listener, skip);
    }

    public YesNoDialog(Activity context, int resId, DropDownListener listener) {
        this(context, DialogType.PERMANENT, context.getString(resId), listener, false);
    }

    public YesNoDialog(Activity context, DialogType type, int resId, Callback listener) {
        this(context, type, context.getString(resId), listener, true);
    }

    public YesNoDialog(FragmentActivity context, String message, Callback listener) {
        this(context, DialogType.PERMANENT, message, listener, true);
    }

    public YesNoDialog(final Activity context, final DialogType type, String message, final Callback listener, boolean askAgain) {
        // When this type is already listed, the object is left without a dialog and the listener
        // is never called.
        if (type != DialogType.PERMANENT)
            if (shownRequests.contains(type.ordinal()))
                return;
            else
                shownRequests.add(type.ordinal());

        this.listener = listener;

        // ROOT_REQUEST uses -255 in its key; every other type uses its ordinal.
        int index = type == DialogType.ROOT_REQUEST ? -255 : type.ordinal();
        String key = Strings.buildKey("YesNo_Ask_", index);
        // Any stored value, true or false, means the question was answered before. The type is
        // then released from shownRequests and no dialog is built.
        if (app.support.AppState.getPrefs().values.containsKey(key)) {
            shownRequests.remove(Integer.valueOf(type.ordinal()));
            if (listener != null) {
                if (type == DialogType.ROOT_REQUEST)
                    key = "YesNo_Ask_-255";
                else
                    key = "YesNo_Ask_" + type.ordinal();
                // The stored flag is the inverse of the ask passed to storeAskAgain, so ok equals
                // that ask: storing ask = false saves true, and this reads back false.
                boolean ok = !app.support.AppState.getPrefs().getBoolean(key, true);
                listener.onResult(ok);
            }
            return;
        }
        lib3c_check_box preference = null;
        // Only non-PERMANENT types get the check box, and only they use the scrolling custom
        // layout below.
        if (type != DialogType.PERMANENT) {
            preference = new lib3c_check_box(context);
            if (askAgain)
                preference.setText(R.string.text_yes_no_do_not_ask_again);
            else
                preference.setText(R.string.text_yes_no_do_not_say_again);
        }

        AlertBuilder builder = new AlertBuilder(context);
        if (preference != null) {
            final float dip = context.getResources().getDisplayMetrics().density;

            LinearLayout aboutHolder = new LinearLayout(context);
            aboutHolder.setOrientation(LinearLayout.VERTICAL);
            // Converts dp to pixels: at density 2.0, 12 dp gives 24 px and the text's 5 dp gives
            // 10 px.
            final int padding = (int) (12 * dip);
            aboutHolder.setPadding(padding, padding, padding, padding);
            ScrollView scroller = new ScrollView(context);
            TextView aboutBox = new lib3c_text_view(context);
            // Text containing both '<' and '>' is treated as HTML. Its newlines become paragraph
            // tags, since HTML rendering ignores plain newlines.
            if (message.contains("<") && message.contains(">"))
                aboutBox.setText(Html.fromHtml(message.replace("\n", "<p>")));
            else
                aboutBox.setText(message);
            aboutBox.setAutoLinkMask(Linkify.WEB_URLS);
            Linkify.addLinks(aboutBox, Linkify.WEB_URLS);
            aboutBox.setFocusable(true);
            aboutBox.setClickable(true);
            aboutBox.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            final int textPadding = (int) (dip * 5);
            aboutBox.setPadding(textPadding, textPadding, textPadding, textPadding);
            scroller.addView(aboutBox);
            LinearLayout.LayoutParams param= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            aboutHolder.addView(scroller, param);
            aboutHolder.addView(preference);
            builder.setView(aboutHolder);
        }
        else {
            // Here newlines are passed through unchanged, unlike in the check box layout.
            if (message.contains("<") && message.contains(">"))
                builder.setMessage(Html.fromHtml(message));
            else
                builder.setMessage(message);
        }
        // With askAgain the buttons read yes and no; without it there is a single OK button.
        builder.setPositiveButton(askAgain ? android.R.string.yes : android.R.string.ok, new ConfirmClickListener(this, type, preference));
        if (askAgain)
            builder.setNegativeButton(android.R.string.no, new ConfirmClickListener(this, preference, type));
        builder.setCancelable(type != DialogType.ROOT_REQUEST);
        dialog = builder.createDialog(false);
        dialog.setOnDismissListener(new DismissListener(this, type));
        if (askAgain && preference != null)
            preference.setOnCheckedChangeListener(new CheckChangeListener(this, 1));
        if (preference != null)
        {
            // adjust container size
            try {
                // Walks three levels up from the check box: its own holder, then two containers
                // above it. The top one gets zero height and weight 1 so that a parent
                // LinearLayout stretches it over the free space. If any level is missing, nothing
                // changes; errors are only logged.
                View container = (View) preference.getParent();
                if (container != null)
                    container = (View) container.getParent();
                if (container != null)
                    container = (View) container.getParent();
                if (container != null)
                {
                    ViewGroup.LayoutParams params = container.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = 0;
                    if (params instanceof LinearLayout.LayoutParams)
                        ((LinearLayout.LayoutParams) params).weight = 1;
                    container.requestLayout();
                }
            }
            catch (Exception e)
            {
                Log.e("3c.ui", "Failed to adjust checkbox within dialog box, checkbox may disappear", e);
            }
        }
    }

    /**
     * Writes the inverse of ask under the same key the constructor checks, with ROOT_REQUEST
     * mapped to -255. Once the key is written, later constructors for that type skip the dialog.
     */
    public static void storeAskAgain(DialogType ref, boolean ask) {
        PrefsEditor editor = app.support.AppState.editor();
        editor.putBoolean(Strings.buildKey("YesNo_Ask_", ref == DialogType.ROOT_REQUEST ? -255 : ref.ordinal()), !ask);
        app.support.AppState.applyEditor(editor);
    }
}
