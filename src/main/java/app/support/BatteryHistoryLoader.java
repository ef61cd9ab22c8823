/*
 * Imports a battery history text file named by the intent's URI into the history store of the one
 * connected watch. doInBackground parses each data line into a BatteryRecord and tracks the
 * earliest and latest timestamps. It then prunes that range in the watch's BatteryHistoryDatabase
 * and records every parsed entry. The outcome is left in success and watchCount, which
 * onPostExecute reads to choose a success, too-many-watches or failure toast.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import ccc71.bw.R;
import ccc71.bw.activities.battery_tabs;
import ccc71.bw.bw_application;

import com.google.android.gms.wearable.Node;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import lib3c.ui.settings.lib3c_ui_settings;

public final class BatteryHistoryLoader extends AsyncTaskBase {
   public final lib3c_ui_settings activity;
   public final Intent intent;
   /**
    * Starts true and is cleared by each failure path in doInBackground; onPostExecute shows the
    * success toast only while it is still true.
    */
   public boolean success = true;
   /**
    * Number of connected watches found; when the import fails, a value above 1 selects the
    * too-many-watches message and 0 or 1 the generic failure.
    */
   public int watchCount = 0;

   public BatteryHistoryLoader(lib3c_ui_settings owner, Intent intent, lib3c_ui_settings activity) {
      super(owner, R.string.text_processing, 0, true);
      this.intent = intent;
      this.activity = activity;
   }


   @Override
   public final void onPostExecute(Object result) {
      super.onPostExecute((Void) result);
      Activity owner = activity;
      // Once the activity is finishing, no toast is shown.
      if (owner.isFinishing()) {
         return;
      }
      Lib3cUtils.showToast(activity,
              success ? R.string.text_op_success : watchCount > 1 ? R.string.text_too_many_watches : R.string.text_op_failed);
   }

   @Override
   public final void doInBackground() {
      InputStream inputStream;
      boolean compressed;
      int level, plugged, current, current2, voltage, level2;
      float temperature;
      BufferedReader reader = null;
      try {
         inputStream = activity.getContentResolver().openInputStream(intent.getData());
         reader = new BufferedReader(new InputStreamReader(inputStream), 100);


         // Read from file
         long firstDate = Long.MAX_VALUE;
         long lastDate = Long.MIN_VALUE;
         String line;
         String[] parts;
         long timestamp;
         List<BatteryRecord> data = new ArrayList<>();
         while ((line = reader.readLine()) != null) {
            // A line without ": " is a watch name header and is skipped. The last ':' splits the
            // date from the fields, and +2 skips the colon and the space after it.
            if (!line.contains(": "))
               continue;
            String date = line.substring(0, line.lastIndexOf(':'));
            parts = line.substring(line.lastIndexOf(':') + 2).split(",");
            // Each field ends in a unit suffix that is cut off before parsing: the level drops one
            // character, so "85%" gives 85, and current drops two.
            level = Integer.parseInt(parts[0].substring(0, parts[0].length() - 1));
            current = Integer.parseInt(parts[1].substring(0, parts[1].length() - 2));
            // A percent sign at the end of the fourth field marks the longer layout, which has a
            // second level and current.
            compressed = parts[3].endsWith("%");
            // lines with a second percentage carry three extra fields
            int offset;
            if (compressed) {
               level2 = Integer.parseInt(parts[3].substring(0, parts[3].length() - 1));
               current2 = Integer.parseInt(parts[4].substring(0, parts[4].length() - 2));
               // With offset 3 the temperature moves from parts[3] to parts[6], voltage to
               // parts[7], the plug state to parts[8], and so on.
               offset = 3;
            }
            else {
               offset = 0;
               level2 = current2 = 0;
            }
            // The temperature is stored in tenths, so 36.5 becomes 365.
            temperature = Float.parseFloat(parts[offset + 3].substring(0, parts[offset + 3].length() - 2));
            voltage = Integer.parseInt(parts[offset + 4].substring(0, parts[offset + 4].length() - 2));
            plugged = 0;
            String pluggedStr = parts[offset + 5];
            // Any plug value other than ac, usb or wireless leaves plugged at 0.
            switch (pluggedStr) {
               case "ac" -> plugged = BatteryManager.BATTERY_PLUGGED_AC;
               case "usb" -> plugged = BatteryManager.BATTERY_PLUGGED_USB;
               case "wireless" -> plugged = BatteryManager.BATTERY_PLUGGED_WIRELESS;
            }
            boolean screen_on = parts[offset + 6].equals("on");

            // Marker for an optional field after the screen state: 0 when it is absent or
            // unrecognised, 1 for restart, 2 for reboot.
            int parsedTimestamp = 0;
            if (parts.length > offset + 7 && parts[offset + 7].equals("restart")) {
               parsedTimestamp = 1;
            }
            if (parts.length > offset + 7 && parts[offset + 7].equals("reboot")) {
               parsedTimestamp = 2;
            }
            long baseMillis = 0;
            // An optional millisecond field after the marker replaces the date prefix unless its
            // value is 0.
            if (parts.length > offset + 8) {
               baseMillis = Long.parseLong(parts[offset + 8]);
            }
            timestamp = baseMillis;
            if (timestamp == 0) {
               // no timestamp field, parse the date prefix instead
               timestamp = Date.parse(date);
            }
            // The range spans the dates of the lines. An empty file leaves both bounds at their
            // Long extremes.
            if (timestamp < firstDate) {
               firstDate = timestamp;
            }
            if (timestamp > lastDate) {
               lastDate = timestamp;
            }

            BatteryRecord entry = new BatteryRecord(timestamp, level, voltage, temperature, current,
                    (byte)plugged, screen_on, level2, current2, parsedTimestamp);
            // Insert at the front, reversing the order read from the file
            data.add(0, entry);
         }

         Context context = this.context;
         try {
            Set<Node> watches = bw_application.getConnectedWatches(context);
            watchCount = watches.size();
            // Only exactly one watch gets the import; with none or several there is no target
            // database and the task fails.
            if (watchCount == 1) {
               BatteryHistoryDatabase history = new BatteryHistoryDatabase(activity, watches.iterator().next().getId());
               // The whole imported range is pruned before any record is written.
               history.pruneHistory(firstDate, lastDate);
               // now get records to export
               int limit = data.size();
               for (int i = 0; i < limit; i++) {
                  BatteryRecord record = data.get(i);
                  // Multiplying by 10 and truncating turns the parsed float back into the integer
                  // form the database takes.
                  history.recordBattery(record.date, record.level, record.voltage, (int) (record.temperature * 10), record.current, record.plugged, record.screenOn, record.normalizedLevel, record.altVoltage, record.reset);
               }
               history.close2();
               // The refresh broadcast is addressed to battery_tabs and sent only after the
               // database is closed.
               context.sendBroadcast(new Intent(context, battery_tabs.class).setAction("refresh"));
            }
            else {
               success = false;
            }
         }
         catch (Exception e) {
            Log.e("3c.watch", "Failed to get watches", e);
            // This error ends the task with the failure toast.
            success = false;
         }
      }
      catch (FileNotFoundException ignored) {
         success = false;
      } catch (Exception e) {
         Log.w("3c.watch", "failed to load battery history", e);
         success = false;
      }
      finally {
         // reader stays null when opening the stream failed, so there is nothing to close.
         if (reader != null)
            try {
               reader.close();
            }
            catch (IOException ignored) {
            }
      }
   }
}
