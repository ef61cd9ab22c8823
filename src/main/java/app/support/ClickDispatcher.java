/*
 * Runs one of four click actions, chosen by kind, and casts target and extra to the types that
 * action expects. Kind 0 passes the snackbar, the listener in extra and the clicked view to
 * Snackbar.a. Kind 1 hands the selected string to ActivityHelper.handleSelection with the payload
 * owner's context. Kind 2 reports the clicked radio button's index to the adapter's preference.
 * Any other kind opens a settings fragment.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import lib3c.ui.widgets.lib3c_easy_button;
import lib3c.ui.widgets.lib3c_radio_button;

public final class ClickDispatcher implements View.OnClickListener {
	/**
	 * Values 0, 1 and 2 pick their own branch, and every other value falls to the
	 * settings-fragment branch.
	 */
	public final int kind;
	/**
	 * Its runtime type must match what the branch for kind casts it to, or the click throws
	 * ClassCastException.
	 */
	public final Object target;
	public final Object extra;

	public ClickDispatcher(int kind, Object target, Object extra) {
		this.kind = kind;
		this.target = target;
		this.extra = extra;
	}

	@Override
    public void onClick(View view) {
		switch (this.kind) {
			case 0:
				Snackbar.a((Snackbar) target, (View.OnClickListener) extra, view);
				return;
			case 1:
				{
					SelectionPayload p = (SelectionPayload) target;
					String s = (String) extra;
					ActivityHelper.handleSelection(p.owner.context, s);
					return;
				}
			case 2:
				{
					ListDialogAdapter adapter = (ListDialogAdapter) target;
					lib3c_radio_button rb = (lib3c_radio_button) extra;
					// The radio button's tag must hold an Integer, and that value is passed as the
					// chosen index together with the preference's own dialog.
					adapter.preference.onClick(adapter.preference.dialog, ((Integer) rb.getTag()).intValue());
					return;
				}
			default: {
                lib3c_easy_button btn = (lib3c_easy_button) target;
                // The fragment must be non-null, because indexOf runs outside both try blocks.
                String fragment = (String) extra;
                Context context = btn.getContext();
                // "ActivityClass$Fragment" opens the fragment in its own activity class
                if (fragment.indexOf('$') != -1) {
                    try {
                        // The activity class name is the text before the first '$'. For example
                        // "a.b.Settings$Pane" loads a.b.Settings and passes the whole string as
                        // the fragment extra. An unknown class is caught below and logged.
                        Intent intent = new Intent(context, Class.forName(fragment.substring(0, fragment.indexOf('$'))));
                        intent.putExtra(":android:show_fragment", fragment);
                        // Starting an activity from a context that is not an Activity requires
                        // FLAG_ACTIVITY_NEW_TASK, or Android refuses the launch.
                        if (!(context instanceof Activity)) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                        // Returning here keeps the fallback settings activity below from also
                        // being launched.
                        return;
                    } catch (Exception e) {
                        StringBuilder sb = new StringBuilder("Failed to load settings for ");
                        sb.append(fragment);
                        Log.e("3c.ui", sb.toString());
                        return;
                    }
                }
                try {
                    // Names without '$' open in the app-wide settings activity supplied by the app
                    // interface.
                    Class<?> settingsActivity = ActivityHelper.getAppInterface().getSettingsActivity();
                    Intent intent = new Intent(context, settingsActivity);
                    intent.putExtra(":android:show_fragment", fragment);
                    if (!(context instanceof Activity)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                } catch (Exception e) {
                    StringBuilder sb = new StringBuilder("Failed to load settings for ");
                    sb.append(fragment);
                    Log.e("3c.ui", sb.toString());
                }
			}
		}
	}
}
