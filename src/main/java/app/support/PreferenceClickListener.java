/*
 * Handles preference clicks by mode. Mode 0 asks for reset confirmation with a YesNoDialog,
 * passing a new listener in mode 2 as its callback. Any other mode starts AsyncDataTask with
 * argument 1 at once. onResult ignores the mode and starts AsyncDataTask with argument 0 only when
 * given true.
 */
package app.support;

import androidx.preference.Preference;

import ccc71.bw.R;

import lib3c.ui.settings.fragments.lib3c_general_fragment;
import lib3c.ui.settings.lib3c_ui_settings;

/**
 * Implements generic callbacks for click event
 */
public final class PreferenceClickListener implements Preference.OnPreferenceClickListener, Callback {
	public final int mode;
	public final lib3c_general_fragment fragment;
	public final lib3c_ui_settings settings;

	public PreferenceClickListener(lib3c_general_fragment fragment, lib3c_ui_settings settings, int mode) {
		this.mode = mode;
		this.fragment = fragment;
		this.settings = settings;
	}

	@Override
	public final void onResult(boolean on) {
		switch (mode) {
			default: {
				if (on) {
					new AsyncDataTask(fragment, settings, 0).start(new Void[0]);
				}
				return;
			}
		}
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		switch (mode) {
			case 0: {
				new YesNoDialog(settings,
						DialogType.RESET_YESNO,
						R.string.text_reset_yes_no_confirmation,
						new PreferenceClickListener(fragment, settings, 2));
				break;
			}
			default: {
				new AsyncDataTask(fragment, settings, 1).start(new Void[0]);
				// Returning false reports the click as not consumed, while the dialog path returns
				// true.
				return false;
			}
		}
		return true;
	}
}
