/*
 * Runs one of four help-screen actions when a preference is tapped; the index given at
 * construction picks which one. Index 0 opens the versioning screen with donation hidden, 1 starts
 * a support report task, 2 asks the system to create a settings zip document, and any other index
 * asks to open one. The two document requests use request codes 1355 and 1354 so their results can
 * be told apart; if no picker can be started, the failure is only logged.
 */
package app.support;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import ccc71.bw.R;

import lib3c.ui.settings.activities.lib3c_versioning;
import lib3c.ui.settings.fragments.lib3c_help_fragment;

/**
 * Click listener for the help preferences
 */
public final class HelpPreferenceClickListener implements Preference.OnPreferenceClickListener {
  public final int index;
  public final lib3c_help_fragment fragment;

  /**
   * Preference click
   * @param fragment The help fragment
   * @param index   The index of the action to run
   */
  public HelpPreferenceClickListener(lib3c_help_fragment fragment, int index) {
    this.index = index;
    this.fragment = fragment;
  }

  /**
   * Run the preference action
   */
  @Override
  public final boolean onPreferenceClick(Preference preference) {
    switch (index) {
      case 0:
        {
          Intent intent = new Intent(fragment.getActivity(), lib3c_versioning.class);
          intent.putExtra("show_donate", false);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          fragment.startActivity(intent);
          // Every branch returns false.
          return false;
        }
      case 1:
        {
          FragmentActivity activity = fragment.getActivity();
          // The activity serves as the report task's context; it must be attached, since getString
          // is called on it.
          new SupportReportTask(activity, activity.getString(R.string.text_preparing), activity).execute(new Void[0]);
          return false;
        }
      case 2:
        {
          Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
          intent.setType("application/zip");
          intent.putExtra("android.intent.extra.TITLE", "toolbox_settings");
          try {
            fragment.startActivityForResult(intent, 1355);
          } catch (Exception e) {
            Log.e("3c.ui", "Failed to request setting file access", e);
          }
          return false;
        }
      default:
        {
          Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
          intent.setType("application/zip");
          try {
            fragment.startActivityForResult(intent, 1354);
          } catch (Exception e) {
            Log.e("3c.ui", "Failed to request setting file access", e);
          }
          return false;
        }
    }
  }
}
