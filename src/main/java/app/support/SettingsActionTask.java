/*
 * Runs one of two background jobs chosen by mode, reusing the fields context, data, intent and
 * settingsActivity for different objects in each. Mode 0 writes every connected watch's battery
 * history as text lines to the Intent's URI, then shows a saved dialog or a failure toast. Mode 1
 * looks in /data/app for links into the old folder. If it finds one, it stores the
 * settingsActivity string and shows a warning. Otherwise it applies the chosen folder and offers
 * to move the data.
 */
package app.support;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.preference.ListPreference;

import ccc71.bw.R;
import ccc71.bw.bw_application;
import ccc71.bw.fragments.general_prefs;

import com.google.android.gms.wearable.Node;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

import lib3c.ui.settings.lib3c_ui_settings;

public final class SettingsActionTask extends AsyncTaskBase {
  public static final int MODE_EXPORT = 0;
  public final int mode;
  /**
   * Holds general_prefs in mode 0 and a PrefContext in mode 1. intent and settingsActivity
   * likewise hold an Intent and an activity in mode 0 but two Strings in mode 1, so every cast
   * must match the mode.
   */
  public final Object context;
  /**
   * Mode 1 stores the old folder path here, and in mode 0 each loaded history page overwrites it.
   */
  public Serializable data;
  public final Object intent;
  /**
   * Cleared by any exception or close failure in mode 0, and in mode 1 when an existing linked
   * target is found. onPostExecute branches on it.
   */
  public boolean success = true;
  public final Object settingsActivity;

  // exports the battery history to the intent's URI
  public SettingsActionTask(general_prefs prefs, lib3c_ui_settings context, Intent data, lib3c_ui_settings settings) {
    super(context, R.string.text_processing, 0, true);
    this.mode = MODE_EXPORT;
    this.context = prefs;
    this.intent = data;
    this.settingsActivity = settings;
  }

  // checks and applies a new data folder
  public SettingsActionTask(PrefContext prefContext,
                            lib3c_ui_settings context, String destination, String oldValue,
                            String id, String summaryPath) {
    super(context, destination, R.drawable.ic_folder_move, true, true);
    this.mode = 1;
    this.context = prefContext;
    this.data = oldValue;
    this.intent = id;
    this.settingsActivity = summaryPath;
  }

  @Override
  public final void deliverResult(Object t) {
    switch (mode) {
      case 0:
        this.onPostExecute((Void) t);
        break;
      default:
        this.onPostExecute((Void) t);
    }
  }

  @Override
  public final void doInBackground() {
    switch (mode) {
      case 0: {
        BufferedWriter bw = null;
        BatteryHistoryDatabase db = null;
        try {
          // prepare writer
          bw = new BufferedWriter(new OutputStreamWriter(((lib3c_ui_settings) settingsActivity)
              .getContentResolver().openOutputStream(((Intent) intent).getData())), 100);

          // loop over watches
          Set<Node> watches = bw_application.getConnectedWatches(this.appContext);
          // A display-name header comes before each watch's lines only when more than one watch is
          // connected.
          boolean multiple = watches.size() > 1;
          for (Node node : watches) {
            // load database
            db = new BatteryHistoryDatabase((lib3c_ui_settings) settingsActivity,
                node.getId());
            if (multiple)
              // header
              bw.write(node.getDisplayName() + "\n");

            // do a bulk export at 500 records...
            long date = 0;
            // Pages of up to 500 records are loaded with date as the cursor, starting at 0, and
            // the loop stops at the first empty page.
            while (true) {
              data = db.loadHistory(0, date, 500, true, false);
              if (((ArrayList<?>) data).isEmpty())
                break;
              // Each page is written from its last element back to its first.
              for (int i = ((ArrayList<?>) data).size() - 1; i >= 0; --i) {
                BatteryRecord br = (BatteryRecord) ((ArrayList<?>) data).get(i);
                if (br != null) {
                  String pt;
                  // Plug codes 0, 4 and 2 map to unplugged, wireless and usb, and every other code
                  // is written as ac.
                  if (br.plugged == 0)
                    pt = "unplugged";
                  else if (br.plugged == 4)
                    pt = "wireless";
                  else if (br.plugged == 2)
                    pt = "usb";
                  else
                    pt = "ac";
                  // Each line holds the local date, level%, current mA, rate %/h, temperature °C,
                  // voltage mV, plug type, screen on or off, reset and epoch ms. instantRate is
                  // divided by 100, so a stored 250 prints 2.5%/h. Reset codes 1 and 2 print
                  // restart and reboot, and other codes print nothing.
                  String line = br.date.toLocaleString() + ": " + br.level + "%," + br.current
                      + "mA," + br.instantRate / 100f + "%/h,"
                      + br.temperature + "\u00b0C," + br.voltage + "mV," + pt
                      + "," + (br.screenOn ? "on" : "off") + ","
                      + (br.reset == 1 ? "restart" : br.reset == 2 ? "reboot" : "") + ","
                      + br.date.getTime() + "\n";
                  bw.write(line);
                }
              }

              // Element 0's timestamp becomes the cursor for the next loadHistory call.
              date = ((BatteryRecord) ((ArrayList<?>) data).get(0)).date.getTime();
            }

            // Each watch's database is closed before the next one opens, and nulling db keeps the
            // finally block from closing it again.
            db.close2();
            db = null;
          }
        }
        catch (Exception e) {
          Log.e("3c.watch", "Failed to export battery data or get watches", e);
          success = false;
        } finally {
          // a failed watch's history database is closed too
          if (db != null)
            db.close2();
          // close writer
          if (bw != null) {
            try {
              // Closing flushes the 100-char buffer. An error while closing marks the export
              // failed, as the file may be incomplete.
              bw.close();
            }
            catch (IOException e) {
              success = false;
            }
          }
        }

        break;
      }
      default: {
        // An entry blocks the change only if it is a symlink pointing outside /data whose target
        // path starts with the old folder and still exists.
        BrowseEntry[] entries = FileFactory.get("/data/app").listFiles();
        // A null listing leaves success true, so the folder change goes ahead.
        if (entries != null) {
          for (BrowseEntry entry : entries) {
            FileEntry file_entry = (FileEntry) entry;
            if (!file_entry.isSymlink())
              continue;
            if (file_entry.getLinkPath().startsWith("/data"))
              continue;
            BrowseEntry native_libs = file_entry.linkTarget();
            if (!native_libs.getPath().startsWith((String) data))
              continue;
            if (native_libs.exists()) {
              success = false;
              break;
            }
          }
        }
      }
    }
  }

  @Override
  public final void onPostExecute(Void result) {
    switch (mode) {
      case 0: {
        super.onPostExecute(result);

        // The saved dialog shows the file path, with its negative button relabelled OK and its
        // positive button labelled with the explorer activity name and wired to ExportCallback.
        if (success) {
          lib3c_ui_settings activity = (lib3c_ui_settings) settingsActivity;
          String logFile = LibraryDatabaseSpec.getDisplayPath(activity, ((Intent) intent).getData());
          YesNoDialog dialog = new YesNoDialog(activity, ((general_prefs) context).getString(R.string.text_battery_history_saved) + " " + logFile,
              new ExportCallback(activity, logFile));
          dialog.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(android.R.string.ok);
          AlertDialog alert = dialog.dialog;
          alert.getButton(AlertDialog.BUTTON_POSITIVE).setText(alert.getContext().getString(R.string.activity_explorer));
        }
        else {
          lib3c_ui_settings activity = (lib3c_ui_settings) settingsActivity;
          Lib3cUtils.showToast(activity, R.string.text_op_failed);
        }
        break;
      }
      default: {
        super.onPostExecute(result);
        // When a linked target was found, the settingsActivity string is stored as app data and as
        // the preference value, and an APP_DATA_LINKED dialog is shown. The folder change is
        // skipped.
        if (!success) {
          lib3c_ui_settings activity = ((PrefContext) context).activity;
          String dir = (String) settingsActivity;
          AppState.setAppData(activity,dir);
          ((ListPreference) ((PrefContext) context).preference).setValue(dir);
          YesNoDialog.class.getClass();
          new YesNoDialog(activity, DialogType.APP_DATA_LINKED, R.string.yes_no_app_data_linked,
              new LinkedCallback(activity, 4), false);
          break;
        }

        // The intent string holds the chosen option. "0" selects <storage
        // root>/Android/data/<package>/, "1" selects a top-level folder named from the package
        // prefix, and anything else opens a directory browser.
        String choice = (String) intent;
        if (choice.equals("0")) {
          // app-specific folder on external storage
          PrefContext prefContext = (PrefContext) context;
          AppState.setDataDirectory(Lib3cUtils.getExternalStorageRoot(prefContext.activity) + "/Android/data/" + prefContext.activity.getPackageName() + "/");
        }
        else if (choice.equals("1")) {
          // folder named after the app
          PrefContext prefContext = (PrefContext) context;
          String pkgName = prefContext.activity.getPackageName();
          String prefix;
          // A package starting with ccc71.cpu, for example, gives <storage root>/cpu/, and
          // unmatched packages use "at".
          if (pkgName.startsWith("ccc71.bmw"))
            prefix = "bmw";
          else if (pkgName.startsWith("ccc71.pmw"))
            prefix = "pmw";
          else if (pkgName.startsWith("ccc71.cpu"))
            prefix = "cpu";
          else if (pkgName.startsWith("ccc71.mtw"))
            prefix = "mtw";
          else if (pkgName.startsWith("ccc71.tm"))
            prefix = "tm";
          else
            prefix = "at";
          AppState.setDataDirectory(Lib3cUtils.getExternalStorageRoot(prefContext.activity) + "/" + prefix + "/");
        }
        else {
          // custom folder
          PathCallback pathCallback = new PathCallback(this);
          PrefContext prefContext = (PrefContext) context;
          String path = (String) data;
          FileBrowserFragment browser = new FileBrowserFragment(prefContext.activity, prefContext.fragment.getString(R.string.text_select_path), path, pathCallback);
          browser.selectDirectory = true;
          View wrapper = browser.extraView;
          if (wrapper != null)
            wrapper.setVisibility(View.VISIBLE);
          browser.show();
          break;
        }

        // move data
        PrefContext prefContext = (PrefContext) context;
        String oldFolder = (String) data;
        String newFolder = AppState.getDataDirectory(prefContext.activity);
        FileEntry oldFile = FileFactory.get(oldFolder);
        FileEntry newFile = FileFactory.get(newFolder);
        // The move dialog appears only when the old and new folders are different files, so
        // re-choosing the same folder does nothing more.
        if (!oldFile.sameFileAs(newFile)) {
          ChoiceListener choiceListener = new ChoiceListener(prefContext.activity, oldFile, newFile, 0);
          new YesNoDialog(prefContext.activity, DialogType.MOVE_APP_DATA, R.string.yes_no_move_app_data, choiceListener, true);
        }

        break;
      }
    }
  }
}
