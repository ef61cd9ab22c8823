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

	public PreferenceClickListener(lib3c_general_fragment fragp, lib3c_ui_settings onlyOnPreferenceClick, int mode) {
		this.mode = mode;
		this.fragment = fragp;
		this.settings = onlyOnPreferenceClick;
	}

	@Override
	public final void onResult(boolean on) {
		// Every mode starts data task 0, but only when switched on.
		int i = mode;
		lib3c_ui_settings tempAct = settings;
		lib3c_general_fragment p = fragment;
		switch (i) {
			default: {
				if (on) {
					new AsyncDataTask(p, tempAct, 0).start(new Void[0]);
				}
				return;
			}
		}
	}

	@Override
	public final boolean onPreferenceClick(Preference preference2) {
		int i = mode;
		lib3c_ui_settings tempAct = settings;
		lib3c_general_fragment p = fragment;
		switch (i) {
			case 0: {
				// Mode 0 asks for confirmation; the dialog's listener is a new instance in mode 2.
				new YesNoDialog(tempAct,
						DialogType.RESET_YESNO,
						R.string.text_reset_yes_no_confirmation,
						new PreferenceClickListener(p, tempAct, 2));
				break;
			}
			default: {
				// Other modes start data task 1 and report the click as unhandled.
				new AsyncDataTask(p, tempAct, 1).start(new Void[0]);
				return false;
			}
		}
		// Reached only in mode 0.
		return true;
	}
}
