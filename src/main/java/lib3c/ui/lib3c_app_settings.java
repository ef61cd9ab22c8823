/*
 * Gives the shared support code this app's settings header, settings activity and string resource
 * class, and adds files to a support report. addSupportFiles writes one line of app info. Then,
 * for each connected watch, it dumps the battery history as text, asks the watch over the Wearable
 * message API to send its logs, waits for logs_in_progress to clear, and lists the expected logcat
 * file as an attachment. Tasks.await and the sleeps block, so the method must run off the main
 * thread.
 */
package lib3c.ui;

import android.content.Context;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.util.Log;

import app.support.AppActionsHandler;
import app.support.BatteryHistoryDatabase;
import app.support.BatteryRecord;
import app.support.ContextChecks;
import app.support.SupportFileWriter;
import app.support.SupportProgress;
import app.support.WatchHistoryFragment;

import ccc71.bw.R;
import ccc71.bw.bw_application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.io.BufferedOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import lib3c.ui.settings.lib3c_ui_settings;

public class lib3c_app_settings implements AppActionsHandler {

    @Override
    public int getHeaderId() {
        return R.xml.at_hcs_headers;
    }

    @Override
    public Class<?> getSettingsActivity() {
        return ccc71.bw.activities.settings.class;
    }

    public Class<?> getStringClass() {
        return R.string.class;
    }

    @Override
    public void exportWidgets(Context context) {
    }

    @Override
    public void updateImportedSettings(Context context, String arg1, String arg2) {
    }

    /**
     * This is volatile so the polling loop sees a change made on another thread. This method only
     * sets it to true, so the wait ends early only when other code clears it.
     */
    public static volatile boolean logs_in_progress;

    @Override
    public void addSupportFiles(Context context, SupportFileWriter sfw, String deepLinkId, SupportProgress progress) {
        BufferedOutputStream os;
        int i;
        int start;

        // add some app info
        os = sfw.openFile(deepLinkId + "/support/app_extra_info.txt");
        // This writes latestMa followed by CRLF.
        sfw.writeLine(os, WatchHistoryFragment.latestMa + "\r\n");
        // Close errors are ignored so that the watch section still runs.
        try {
            os.close();
        } catch (Exception ignored) {
        }

        try {
            Set<Node> watches = bw_application.getConnectedWatches(context);
            for (Node watch : watches) {
                // Each watch has its own history database, keyed by the watch ID, which is closed
                // before its records are written.
                BatteryHistoryDatabase historyDb = new BatteryHistoryDatabase(context, watch.getId());
                // This loads records from time 0 up to now, capped at 1000.
                ArrayList<BatteryRecord> history = historyDb.loadHistory(0, new Date().getTime(), 1000, true, false);
                historyDb.close2();
                if (history != null) {
                    BatteryRecord histRec;
                    os = sfw.openFile(deepLinkId + "/support/battery_history_" + watch.getId() + "_" + watch.getDisplayName() + ".txt");
                    int size = history.size();
                    start = Math.min(size, 1000);

                    // This writes the last start records in reverse index order. With 1500
                    // records, i runs from 1499 down to 500; with 3, from 2 down to 0. An empty
                    // list creates the file but writes no lines.
                    for (i = size - 1; i >= size - start; i--) {
                        histRec = history.get(i);
                        if (histRec != null) {
                            // plugged 0 is "unplugged"; the wireless and USB constants map to
                            // their names; any other value is "ac". reset 1 is "restart", 2 is
                            // "reboot", anything else is empty. instantRate is divided by 100, so
                            // 250 prints 2.5.
                            sfw.writeLine(os, histRec.date.toLocaleString() +
                                    ": " +
                                    histRec.level + "%,"
                                    + histRec.current + "mA,"
                                    + histRec.instantRate / 100f + "%/h,"
                                    + histRec.temperature + "\u00b0C,"
                                    + histRec.voltage + "mV,"
                                    + (histRec.plugged == 0 ? "unplugged" : (histRec.plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS ? "wireless" : (histRec.plugged == BatteryManager.BATTERY_PLUGGED_USB ? "usb" : "ac"))) + ","
                                    + (histRec.screenOn ? "on" : "off") + ","
                                    + (histRec.reset == 1 ? "restart" : (histRec.reset == 2 ? "reboot" : "")) + ","
                                    + histRec.date.getTime()
                                    + "\n"
                            );
                        }
                    }
                    try {
                        os.close();
                    } catch (Exception ignored) {
                    }
                }

                logs_in_progress = true;
                // The flag is raised before the request so that a reply arriving quickly cannot be
                // missed by the loop.
                Task<Integer> request = Wearable.getMessageClient(context).sendMessage(watch.getId(), "/ccc-bw-logs", null);
                // wait for request to complete
                try {
                    // A failed request is only logged, and the wait below still runs.
                    Tasks.await(request);
                } catch (Exception e) {
                    Log.e("3c.watch", "Task failed: " + e);
                }

                // give the watch about ten seconds to deliver its logs
                i = 20;
                // Starting from 20, the test passes for i = 20 down to 0, giving at most 21 sleeps
                // of 500 ms, or 10.5 s.
                while (logs_in_progress && i-- >= 0) {
                    SystemClock.sleep(500);
                }
                String logcatPath = deepLinkId + "/support/logcat_" + watch.getId() + ".txt";
                // The logcat path is attached whether or not the logs arrived in time.
                sfw.attachments.add(logcatPath);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void clearCache(Context context) {

    }
}
