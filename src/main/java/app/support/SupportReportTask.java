/*
 * Runs one of two background jobs, chosen by the constructor, with progress shown through
 * AsyncTaskBase. Mode 0 copies every battery history record from a source database into a target
 * one, then starts MigrateTask. Mode 1 builds a support report in the support folder of the data
 * directory: a sorted preference dump, app_info.txt, a crash report, an optional debug archive and
 * a logcat dump, all collected in a SupportFileWriter. When the job finishes, the writer gets its
 * subject, recipient and message. The Object fields hold different types per mode and are cast
 * back by mode.
 */
package app.support;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.UriPermission;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import ccc71.bw.R;
import ccc71.bw.activities.battery_migrate;

import java.io.BufferedOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import lib3c.lib3c_root;

public final class SupportReportTask extends AsyncTaskBase {

    /**
     * In mode 0 this is the battery_migrate owner; in mode 1 it is the SupportFileWriter that
     * collects files, attachments and the message body.
     */
    public final Object target;
    /**
     * In mode 0 this is the MigrationRecord that names the source history; in mode 1 it is the
     * context the report is built from.
     */
    public final Object source;
    /**
     * In mode 0 this is the MigrationTarget; in mode 1 it is always null.
     */
    public final Object extra;
    /**
     * Selects the job in doInBackground, onPostExecute and deliverResult: 0 means migration, and
     * any other value means the support report.
     */
    public final int mode;

    /**
     * The activity hosts the progress display; the owner is the screen checked for finishing and
     * later handed to MigrateTask.
     */
    public SupportReportTask(final MigrationTarget migrationTarget, final battery_migrate activity, final battery_migrate owner, final MigrationRecord migrationSource) {

        super(activity, R.string.text_processing, R.drawable.ic_history_migrate, false);
        mode = 0;
        extra = migrationTarget;
        target = owner;
        source = migrationSource;
    }

    /**
     * The writer is created on context, which also supplies the data directory and the
     * requested-permission list.
     */
    public SupportReportTask(final FragmentActivity activity, final String message, final FragmentActivity context) {

        super(activity, message, R.drawable.ic_support_report);

        mode = 1;
        source = context;
        extra = null;
        target = new SupportFileWriter(context);
    }

    @Override
    public void doInBackground() {

        switch (mode) {
            case 0: {
                final battery_migrate owner = (battery_migrate) target;
                // A finishing owner skips the copy, but onPostExecute still starts MigrateTask.
                if (!owner.isFinishing()) {
                    // The target database is keyed by the item's id, and the source database by
                    // the record's name.
                    final BatteryHistoryDatabase targetDb = new BatteryHistoryDatabase(owner, ((MigrationTarget) extra).item.getId());
                    final BatteryHistoryDatabase sourceDb = new BatteryHistoryDatabase(owner, ((MigrationRecord) source).name);
                    publishProgress(1, 0, owner.getString(R.string.text_loading));
                    // Loads everything from time zero up to now, capped at 1,000,000 records.
                    final ArrayList<BatteryRecord> history = sourceDb.loadHistory(0L, new Date().getTime(), 1000000, true, false);
                    int current = 0;
                    for (BatteryRecord batteryRecord : history) {
                        // Temperature is stored as whole tenths, truncated: 31.56 becomes 315. The
                        // other columns are copied as they are.
                        targetDb.recordBattery(batteryRecord.date,
                                batteryRecord.level, batteryRecord.voltage,
                                (int) (batteryRecord.temperature * 10.0f), batteryRecord.current,
                                batteryRecord.plugged, batteryRecord.screenOn,
                                batteryRecord.normalizedLevel, batteryRecord.altVoltage, batteryRecord.reset);
                        // Progress counts records: with 250 records, the display moves from 1 of
                        // 250 up to 250 of 250.
                        publishProgress(history.size(), ++current, owner.getString(R.string.text_processing));
                    }
                    // Both databases are closed only after the whole copy is done.
                    sourceDb.close2();
                    targetDb.close2();
                }
                return;
            }
            default: {
                final Context sourceContext = (Context) source;
                final String dataDirectory = AppState.getDataDirectory(sourceContext);
                // The preferences come from the shared AppState prefs, not from sourceContext.
                final HashMap<String, Object> prefValues = AppState.getPrefs().values;
                final SupportFileWriter target = (SupportFileWriter) this.target;
                BufferedOutputStream value = target.openFile(dataDirectory + "/support/prefs.txt");
                // Keys are sorted case-insensitively, so "Alpha" comes before "beta". Keys that
                // differ only by case compare as equal, so only one of them is written.
                final TreeSet<String> keys = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
                keys.addAll(prefValues.keySet());
                Iterator<String> it = keys.iterator();
                while (it.hasNext()) {
                    final String key = it.next();
                    final Object obj = prefValues.get(key);
                    // Each pair becomes one CRLF-terminated line, and a null value is written as
                    // the word null. For example, key "x" with value 5 gives "x = 5".
                    target.writeLine(value, key + " = " + (obj != null ? obj.toString() : "null") + "\r\n");
                }
                // A failed close is ignored, so the report goes on.
                try {
                    value.close();
                } catch (final Exception e) {
                }
                // From here on, progress is counted out of 70 steps.
                publishProgress(70, 5, "Adding crash reports");
                // The task's inherited context is used for the remaining checks, and it may differ
                // from sourceContext.
                final Context localContext = context;
                final String crashReportsPath = AppState.getDataDirectory(localContext) + "support/crash_reports.txt";
                final File file = new File(crashReportsPath);
                // An existing crash_reports.txt is moved to crash_report.txt in the report folder
                // and attached under its new path. If the rename fails, the old path is attached
                // instead.
                if (file.exists()) {
                    final File renamed = new File(Strings.concat(dataDirectory, "/support/crash_report.txt"));
                    if (file.renameTo(renamed)) {
                        target.attachments.add(renamed.getAbsolutePath());
                    } else {
                        target.attachments.add(crashReportsPath);
                    }
                }
                value = target.openFile(dataDirectory + "/support/app_info.txt");
                publishProgress(70, 25, "Adding installation information");
                final boolean isBinary = ContextChecks.isBinary(localContext);
                final boolean isPro = BillingHolder.isPro(localContext);
                // The binary flag changes the format. When it is set, the separator is a space and
                // there is no version code; otherwise the separator is a dot and ", code: N" is
                // added. "pro" is appended for pro users.
                final String separator = isBinary ? " " : ".";
                final String packageName = localContext.getPackageName();
                final PackageManager packageManager = localContext.getPackageManager();
                String versionName;
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    versionName = packageInfo.versionName;
                    target.writeLine(value, "App Package: " + packageName + separator + " version: " + packageInfo.versionName + (!isBinary ? ", code: " + packageInfo.versionCode : "") + ", " + (isPro ? "pro" : "") + "\r\n\r\n");
                } catch (final Exception e) {
                    // If package info can't be read, "unknown" is written here and is also carried
                    // into the message body.
                    target.writeLine(value, "App Package: " + packageName + separator + "  version: " + "unknown" + "\r\n");
                    versionName = "unknown";
                }
                // Zero is PackageManager.PERMISSION_GRANTED. Names of accounts of type com.google
                // are joined with a trailing separator, so accounts a and b give "a - b - ".
                if (localContext.checkCallingOrSelfPermission("android.permission.GET_ACCOUNTS") == 0) {
                    StringBuilder sb = new StringBuilder();
                    for (final Account next : AccountManager.get(localContext).getAccountsByType("com.google")) {
                        sb.append(next.name);
                        sb.append(" - ");
                    }
                    target.writeLine(value, "Google accounts: " + sb + "\r\n\r\n");
                }
                // All product IDs plus the donation SKUs are checked, and only owned ones are
                // listed, each as "id: true".
                final ArrayList<String> list = new ArrayList<String>(Arrays.asList(BillingHolder.getProductManager().getAllIDs()));
                Collections.addAll(list, DonateBaseClickListener.donateSkus);
                for (final String prod : list) {
                    if (BillingHolder.getProductID(localContext, prod, false)) {
                        target.writeLine(value, Strings.newBuilder(prod, ": ").append(BillingHolder.getProductID(localContext, prod, false)).append("\r\n").toString());
                    }
                }
                target.writeLine(value, "\r\n");
                // The installer name can be null, which the concatenation prints as "null".
                target.writeLine(value, "Market (google): " + packageManager.getInstallerPackageName(packageName) + "\r\n\r\n");
                target.writeLine(value, "Installed: " + localContext.getApplicationInfo().sourceDir + "\r\n\r\n");
                // The body holds the opening text of the support message, with the package and
                // version; it is not written to app_info.txt.
                target.body.append("Please describe your question(s)/comment(s)/issue(s) below (").append(packageName).append(separator).append("):").append("version ").append(versionName).append("\r\n\r\n");
                target.writeLine(value, "Build: " + Build.MANUFACTURER + " - " + Build.MODEL + " - " + Build.PRODUCT + " - " + Build.DEVICE + "\r\n\r\n");
                target.writeLine(value, "Library OK: " + lib3c_root.isLibraryLoaded() + ", rooted: " + lib3c_root.isRooted() + " / " + lib3c_root.rootState + " (" + lib3c_root.rootMode + ")\r\n\r\n");
                final ActivityManager activityManager = (ActivityManager) localContext.getSystemService(Context.ACTIVITY_SERVICE);
                // getMemoryClass reports megabytes. The value stays -1 when no ActivityManager is
                // available, and it is multiplied by 1024 before formatting.
                int memoryClass = -1;
                if (activityManager != null) {
                    memoryClass = activityManager.getMemoryClass();
                }
                target.writeLine(value, "Memory free: " + DateFormats.format(Runtime.getRuntime().freeMemory(), 0, 2) + " / " + DateFormats.format(Runtime.getRuntime().totalMemory(), 0, 2) + "\r\n");
                target.writeLine(value, "Memory limits: " + DateFormats.format(Runtime.getRuntime().maxMemory(), 0, 2) + " / " + DateFormats.formatSize(memoryClass * 1024) + "\r\n");
                target.writeLine(value, "Screen density: " + localContext.getString(R.string.screen_density) + "\r\n\r\n");
                target.writeLine(value, "\r\n");
                final PowerManager powerManager = (PowerManager) localContext.getSystemService(Context.POWER_SERVICE);
                // This is true when PowerManager is unavailable or the app is exempt from battery
                // optimizations. It is false only when the service reports that the app is not
                // exempt.
                target.writeLine(value, "Doze white-listed: " + !(powerManager != null && !powerManager.isIgnoringBatteryOptimizations(localContext.getPackageName())) + "\r\n");

                target.writeLine(value, "Notifications enabled: " + NotificationManagerCompat.from(localContext).areNotificationsEnabled() + "\r\n");
                target.writeLine(value, "\r\n");
                target.writeLine(value, "Android: API" + Build.VERSION.SDK_INT + " ABI " + Build.CPU_ABI + "\r\n");
                target.writeLine(value, "ROM: " + Build.DISPLAY + " " + Build.FINGERPRINT + "\r\n\r\n");
                target.writeLine(value, "\r\n");
                // The second value is true only when SELinux is enabled and
                // lib3c_root.selinuxRooted is set.
                target.writeLine(value, "SELinux: " + TempFiles.isSelinuxEnabled() + " / " + (TempFiles.isSelinuxEnabled() && lib3c_root.selinuxRooted) + "\r\n");
                target.writeLine(value, "\r\n");
                final String osArch = System.getProperty("os.arch");
                // Maps os.arch to an ABI name and defaults to "arm". "i686" or "x86" gives x86,
                // and "x86_64" gives x86_64. "mips" and "mips64" map to themselves, and a value
                // containing "arch64", such as "aarch64", gives arm64.
                String cpuABI = "arm";
                if (osArch != null && (osArch.contains("x86") || (osArch.startsWith("i") && osArch.contains("86")))) {
                    cpuABI = "x86";
                    if (osArch.contains("_64")) {
                        cpuABI = "x86_64";
                    }
                } else if (osArch != null) {
                    if (osArch.contains("mips")) {
                        cpuABI = "mips";
                        if (osArch.contains("64")) {
                            cpuABI = "mips64";
                        }
                    } else if (osArch != null && osArch.contains("arch64")) {
                        cpuABI = "arm64";
                    }
                } else if (osArch != null && osArch.contains("arch64")) {
                    cpuABI = "arm64";
                }
                target.writeLine(value, "Arch: " + cpuABI + " (" + System.getProperty("os.arch") + ")" + "\r\n");
                target.writeLine(value, "\r\n");
                target.writeLine(value, "Kernel: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + "\r\n");
                target.writeLine(value, "Kernel version: " + AppState.getFirstOutputLine("cat /proc/version") + "\r\n\r\n");
                target.writeLine(value, "\r\n");
                try {
                    // Each permission the package requests is listed with whether it is granted,
                    // for example "android.permission.INTERNET: true". The list comes from
                    // sourceContext's package, while the check uses the inherited context.
                    final String[] requestedPermissions = sourceContext.getPackageManager().getPackageInfo(sourceContext.getPackageName(), 4096).requestedPermissions;
                    if (requestedPermissions != null) {
                        for (String permission : requestedPermissions) {
                            target.writeLine(value, permission + ": " + (localContext.checkCallingOrSelfPermission(permission) == 0) + "\r\n");
                        }
                    }
                } catch (final PackageManager.NameNotFoundException e) {
                    target.writeLine(value, "Fail to get permissions list\r\n");
                }
                target.writeLine(value, "\r\n");
                // Lists each persisted Storage Access Framework URI grant, one per line.
                final Iterator<UriPermission> uriPermissions = localContext.getContentResolver().getPersistedUriPermissions().iterator();
                while (uriPermissions.hasNext()) {
                    target.writeLine(value, "SAF permission: " + uriPermissions.next().getUri() + "\r\n");
                }
                target.writeLine(value, "\r\n");
                try {
                    value.close();
                } catch (final Exception e) {
                }
                // The app's handler adds its own files next, with this task passed in so it can
                // report progress.
                ActivityHelper.getHandler().addSupportFiles(sourceContext, target, dataDirectory, this);

                // A pending debug request is finished and cleared first. Then debug.txt is zipped
                // into debug.zip, which is attached.
                final PendingRequest pendingRequest = AppState.pendingRequest;
                if (pendingRequest != null) {
                    pendingRequest.finish();
                    AppState.pendingRequest = null;
                    final ArchiveRequest archiveRequest = new ArchiveRequest(FileFactory.get(dataDirectory + "/support/debug.zip"));
                    archiveRequest.addFile(FileFactory.get(dataDirectory + "/support/debug.txt"));
                    Lib3cUtils.createArchive(sourceContext, archiveRequest, this);
                    target.attachments.add(dataDirectory + "/support/debug.zip");
                }
                // The old dump is deleted first, so only this run's logcat is attached. In the
                // command, -d dumps the current buffer and exits, -v time adds timestamps and -f
                // names the file. The path is attached whatever the command's outcome.
                publishProgress(70, 60, "Adding app logcat");
                (new File(Strings.concat(dataDirectory, "/support/logcat.txt"))).delete();
                lib3c_root.runCommand(2000, "logcat -d -v time -f " + dataDirectory + "/support/logcat.txt", false);
                target.attachments.add(dataDirectory + "/support/logcat.txt");
                return;
            }
        }
    }

    @Override
    public void onPostExecute(final Void v) {
        switch (mode) {
            case 0: {
                // The base class does its post-processing first. Calling getClass on the owner
                // throws NullPointerException if the owner is null, before MigrateTask starts.
                super.onPostExecute(v);
                final battery_migrate owner = (battery_migrate) target;
                owner.getClass();
                new MigrateTask(owner).execute(new Void[0]);
                return;
            }
            default: {
                super.onPostExecute(v);
                final SupportFileWriter supportFileWriter = (SupportFileWriter) target;
                final StringBuilder sb = new StringBuilder();
                sb.append("Support Request - ");
                sb.append(Build.MODEL);
                // extra is null in this mode, so the subject is "Support Request - " plus the
                // device model, for example "Support Request - M1".
                final String extraText = (String) extra;
                sb.append((extraText != null) ? (" - " + extraText) : "");
                supportFileWriter.subject = sb.toString();
                supportFileWriter.recipient = "support@app.example";
                supportFileWriter.setMessage(context.getString(R.string.text_request_support));
                return;
            }
        }
    }

    @Override
    public void deliverResult(final Object o) {
        // Both modes forward to onPostExecute. The cast accepts null, but a non-Void object throws
        // ClassCastException.
        switch (mode) {
            case 0:
                onPostExecute((Void) o);
                return;
            default:
                onPostExecute((Void) o);
        }
    }
}
