/*
 * Runs one of five background jobs chosen by the mode field: sending stored watches to connected
 * wearable nodes (0), loading an activity icon (1) or label (2), preparing a file move (3), and
 * loading translation keys with saved and English texts (4). doInBackground does the slow work,
 * through work() for modes 0 to 3, and onPostExecute passes to finish(), which applies the outcome
 * to views or starts follow-up work. The four untyped fields buffer, context, pending and result
 * carry each mode's inputs and outputs between these steps. Their runtime type depends on the mode
 * and on which constructor set them.
 */
package app.support;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ccc71.bw.R;
import ccc71.bw.bw_application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import lib3c.lib3c_root;
import lib3c.ui.settings.activities.lib3c_translate;
import lib3c.ui.settings.activities.lib3c_versioning;
import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.ui.widgets.lib3c_image_view;

public final class TranslationTask extends HueTask {
    /**
     * Fixed by the constructor; values 0 to 3 follow their own branches, and any other value takes
     * the translation path in every switch.
     */
    public final int mode;

    /**
     * StringBuilder of joined watches for mode 0, the ActivityEntry for modes 1 and 2, the listed
     * BrowseEntry array for mode 3, and saved texts per key after translations load.
     */
    public Object buffer;
    /**
     * Context for modes 0 to 2, the entry whose files are listed for mode 3, and the display order
     * int[] after translations load.
     */
    public Object context;
    /**
     * Connected node set for mode 0, target view for modes 1 and 2, the entry refreshed for mode
     * 3, or English defaults per key for translations.
     */
    public Object pending;
    /**
     * Watch list, drawable, label, items to move, or the filtered translation keys, depending on
     * mode.
     */
    public Object result;
    /**
     * The object that started the task, cast per mode to the fragment, icon request, settings
     * activity or translation activity.
     */
    public final Object host;
    public static final int TYPE_NONE = 0;

    /**
     * Watch-sync constructor for mode 0; buffer starts empty so work() can append watches to it.
     */
    public TranslationTask(WatchListFragment watchList) {
        this.mode = TYPE_NONE;
        this.host = watchList;
        this.buffer = new StringBuilder();
        this.context = watchList.getHostContext();
    }

    @Override
    public final void doInBackground(Object[] os) {
        Void[] argv;
        switch (this.mode) {
            case 0:
                argv = (Void[]) os;
                work();
                return;
            case 1:
                argv = (Void[]) os;
                work();
                return;
            case 2:
                argv = (Void[]) os;
                work();
                return;
            case 3:
                argv = (Void[]) os;
                work();
                return;
            default:
                lib3c_translate[] translates = (lib3c_translate[]) os;
                lib3c_translate host = (lib3c_translate) this.host;
                String path = host.getApplicationInfo().dataDir + "/translations.txt";
                // Copies the bundled key list from assets into the app data directory before it is
                // read.
                Lib3cUtils.installAssetBinary(host, "translations.txt", path);

                // Saved translations live in a file named after the key file plus the activity
                // locale's language and country.
                String localePath = Strings.newBuilder(path, ".").append(host.locale.getLanguage()).append("-").append(host.locale.getCountry()).append(".txt").toString();
                int  charCount = 0;
                // A missing key file gives an empty key list, so every array built later has
                // length zero.
                if (!lib3c_root.exists(path)) {
                    this.result = new String[0];
                } else {
                    // Files outside /proc are chmodded to 666 when root is available, before
                    // reading.
                    if (!path.startsWith("/proc")) {
                        if (lib3c_root.hasRoot()) {
                            lib3c_root.chmod("666", path, lib3c_root.session, false);
                        }
                    }

                    ArrayList<String> rawLines;
                    // Falls back to the second readLines variant when the first yields null or no
                    // lines.
                    if ((rawLines = lib3c_root.readLines(path, false)) == null || rawLines.isEmpty()) {
                        rawLines = lib3c_root.readLines(path, true);
                    }

                    if (rawLines == null || rawLines.isEmpty()) {
                        this.result = new String[0];
                    } else {
                        // Blank lines are dropped so each remaining entry is a candidate key.
                        ArrayList<Object> nonEmpty = new ArrayList<>();
                        for (String line : rawLines) {
                            if (!line.isEmpty()) {
                                nonEmpty.add(line);
                            }
                        }
                        this.result = (String[]) nonEmpty.toArray(new String[0]);
                    }
                }
                // Keep only the keys that exist as string resources
                ArrayList<String> knownKeys = new ArrayList<>();
                Context appContext = host.getApplicationContext();
                String packageName = appContext.getPackageName();
                for (String id : (String[]) this.result) {
                    // getIdentifier returns 0 for names with no string resource, so only positive
                    // ids are kept, in key-file order.
                    int identifier = appContext.getResources().getIdentifier(id, "string", packageName);
                    if (identifier > 0) {
                        knownKeys.add(id);
                    }
                }

                this.result = (String[]) knownKeys.toArray(new String[0]);

                String[] array = null;
                File file = new File(localePath);

                BufferedReader reader = null;
                try {
                    // Reads the saved translation file line by line; a missing or unreadable file
                    // is logged and treated as empty.
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8), 20);
                    ArrayList<String> lines = new ArrayList<>();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        lines.add(line);
                    }
                    array = lines.toArray(new String[0]);
                } catch (IOException e) {
                    Log.e("3c.files", "Cannot load array from file " + file.getPath());
                    array = new String[0];
                } finally {
                    // Close errors are ignored because the lines have already been read.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                        }
                    }
                }
                // Saved translations are only used when made for the installed version
                int i = -1;
                String header = null;
                if (array.length > 0) {
                    header = array[0];
                }
                // The header must be "version:" followed by exactly the installed version;
                // substring(8) skips that eight-character prefix. A mismatch or an empty file sets
                // array to null, discarding all saved texts.
                if (header != null && header.startsWith("version:") && header.substring(8).equals(lib3c_versioning.getInstalledVersion())) {
                    i = 1;
                }

                if (i == -1) {
                    array = null;
                }

                int j = ((String[]) this.result).length;
                // One slot per key, pre-filled with empty strings so keys without a saved text
                // compare as empty below.
                this.buffer = new String[j];
                for (i = 0; i < j; i++) {
                    ((String[]) this.buffer)[i] = "";
                }
                if (array != null) {
                    int k = array.length;
                    // Starts at 1 to skip the header. Each line splits at its first colon, e.g.
                    // "title:Hello: there" gives key "title" and value "Hello: there"; lines with
                    // no colon or an unknown key are skipped, and a repeated key keeps its last
                    // value.
                    for (i = 1; i < k; i++) {
                        charCount = array[i].indexOf(':');
                        if (charCount != -1) {
                            String key = array[i].substring(0, charCount);
                            String value = array[i].substring(charCount + 1);
                            // Linear search for the key's index; charCount reaching j means the
                            // key was not found.
                            for (charCount = 0; charCount < j; charCount++) {
                                if (((String[]) this.result)[charCount].equals(key)) {
                                    break;
                                }
                            }
                            // Escaped \n sequences in saved text become real line breaks.
                            if (charCount < j) {
                                ((String[]) this.buffer)[charCount] = value.replace("\\n", "\n");
                            }
                        }
                    }
                }

                // Read the English strings
                Resources resources=translates[0].getResources();
                // A copy of the configuration forced to Locale.US builds a separate Resources
                // object, so English defaults are read without changing the activity's own
                // resources.
                Configuration configuration = new Configuration(resources.getConfiguration());
                configuration.locale = Locale.US;
                resources = new Resources(resources.getAssets(), resources.getDisplayMetrics(), configuration);
                j = ((String[]) this.result).length;
                this.pending = new String[j];
                for (i = 0; i < j; i++) {
                    // Keys whose id is 0 leave their slot null; a failing getString stores an
                    // empty string.
                    charCount =  resources.getIdentifier(((String[]) this.result)[i], "string", translates[0].getPackageName());
                    if (charCount != 0) {
                        try {
                            ((String[]) this.pending)[i] = resources.getString(charCount);
                        } catch (Exception e) {
                            ((String[]) this.pending)[i] = "";
                        }
                    }
                }

                // Restore the selected locale
                configuration.locale = translates[0].locale;
                resources = new Resources(resources.getAssets(), resources.getDisplayMetrics(), configuration);

                ArrayList<Integer> untranslatedItems = new ArrayList<>();
                ArrayList<Integer> editedItems = new ArrayList<>();
                ArrayList<Integer> translatedItems = new ArrayList<>();

                for (i = 0; i < j; i++) {
                    // Current text comes from the activity's resources in its own locale; a failed
                    // lookup leaves it empty.
                    charCount = translates[0].getResources().getIdentifier(((String[]) this.result)[i], "string", translates[0].getPackageName());
                    String current = "";
                    if (charCount != 0) {
                        try {
                            current = translates[0].getString(charCount);
                        } catch (Exception e) {
                        }
                    }

                    String translation = ((String[]) this.buffer)[i];
                    // A saved text that is non-empty and differs from the current string counts as
                    // edited. Otherwise the key is untranslated when its English default is
                    // missing or equals the current string, and translated when they differ.
                    // Example: English "Save", current "Save", nothing saved gives untranslated;
                    // current "Speichern" gives translated; saved "Sichern" gives edited.
                    if (translation == null || translation.isEmpty() || translation.equals(current)) {
                        String original = ((String[]) this.pending)[i];
                        if (original == null || original.equals(current)) {
                            untranslatedItems.add(i);
                        } else {
                            translatedItems.add(i);
                        }
                    } else {
                        editedItems.add(i);
                    }
                }

                // Display order puts untranslated indexes first, then edited, then translated; the
                // three lists partition 0 to j-1, so exactly j slots are filled.
                this.context = new int[j];
                charCount = 0;
                for (Integer index : untranslatedItems) {
                    ((int[]) this.context)[charCount++] = index;
                }
                for (Integer index : editedItems) {
                    ((int[]) this.context)[charCount++] = index;
                }
                for (Integer index : translatedItems) {
                    ((int[]) this.context)[charCount++] = index;
                }
                return;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        // Every mode hands over to finish(), which switches on mode again.
        switch (this.mode) {
            case 0:
                finish((Void) result);
                return;
            case 1:
                finish((Void) result);
                return;
            case 2:
                finish((Void) result);
                return;
            case 3:
                finish((Void) result);
                return;
            default:
                finish((Void) result);
                return;
        }
    }


    /**
     * Used with the given mode; for 1 and 2 the entry sits in buffer, the activity in context and
     * the target view in pending.
     */
    public TranslationTask(IconRequest request, ActivityEntry entry, Activity activity, View view, int mode) {
        this.mode=mode;
        this.host=request;
        this.buffer = entry;
        this.context=activity;
        this.pending=view;
    }

    /**
     * Translation constructor; mode 4 reaches the default branch of every switch, and the other
     * fields stay unset until doInBackground fills them.
     */
    public TranslationTask(lib3c_translate activity) {
        this.mode=4;
        this.host=activity;
    }

    /**
     * Move constructor for mode 3: pending holds the group entry, context the target entry, and
     * result starts as an empty list of items to move.
     */
    public TranslationTask(lib3c_ui_settings settings, BrowseEntry group,BrowseEntry target) {
        this.mode=3;
        this.pending=group;
        this.context=target;
        this.host=settings;
        this.result=new ArrayList<>();
    }

    public final void finish(Void unused) {
        switch (this.mode) {
            case 0:
                // Send the watch list to every connected node
                for (Node node : (Set<Node>) this.pending) {
                    // Each node gets one message whose path carries the "~"-joined watch list and
                    // no payload; a WatchSyncListener built on the fragment receives each send's
                    // completion.
                    Task task = Wearable.getMessageClient((Context) this.context).sendMessage(node.getId(), "/ccc-bw-watch/" + this.buffer.toString(), null);
                    WatchListFragment fragment=(WatchListFragment)host;
                    task.addOnCompleteListener(new WatchSyncListener(fragment));
                }

                break;
            // The view's tag is compared by identity with the entry, so a view rebound to another
            // entry while loading keeps its newer content.
            case 1:
                // Update icon
                if (((lib3c_image_view) this.pending).getTag() == ((ActivityEntry) this.buffer)) {
                    ((lib3c_image_view) this.pending).setImageDrawable((Drawable) this.result);
                }
                break;
            // Same identity check on the tag as the icon case before the label is set.
            case 2:
                // Update name
                if (((TextView) this.pending).getTag() == ((ActivityEntry) this.buffer)) {
                    ((TextView) this.pending).setText((String) this.result);
                }
                break;
            case 3:
                // Start move operation
                if (((BrowseEntry[]) this.buffer) != null) {
                    ((ArrayList) this.result).addAll(Arrays.asList((BrowseEntry[]) this.buffer));
                    Activity activity = (Activity) this.host;
                    ArrayList items=(ArrayList)this.result;
                    BrowseEntry target=(BrowseEntry)this.pending;

                    lib3c_root.rootChecked = false;
                    lib3c_root.rootAvailable = false;
                    new   ItemMoveTask(activity,activity.getString(R.string.text_moving), items, target).execute(new Void[0]);
                }
                break;
            default:
                // Translations loaded
                lib3c_translate host = (lib3c_translate) this.host;
                // Fills the translation table with keys, saved texts, English defaults and display
                // order through a TranslationAdapter holding the activity weakly, then hides the
                // progress indicator.
                ListView listView = (ListView) host.findViewById(R.id.translation_table);

                listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                TranslationAdapter adapter=new TranslationAdapter();
                adapter.activity=new WeakReference<>(host);
                adapter.keys=(String[])this.result;
                adapter.translations=(String[])this.buffer;
                adapter.defaults=(String[])this.pending;
                adapter.order = (int[])this.context;
                listView.setAdapter(adapter);
                host.findViewById(R.id.progress_indicator).setVisibility(View.GONE);
                break;
        }
    }

   /**
    * Background step for modes 0 to 3; it always returns null and leaves its output in the fields.
    */
   public final Void work() {
        switch (this.mode) {
            case 0:
                // Collect the connected nodes and the stored watches
                Set<Node> nodes=bw_application.getConnectedWatches((Context) this.context);
                this.pending = nodes;
                // With no connected watches the task is cancelled, but the watch list is still
                // built below.
                if (((Set<Node>) this.pending).isEmpty()) {
                    cancel(true);
                }

                BatteryStore batteryStore = new BatteryStore((Context) this.context, 5);
                ArrayList<Watch> watches=batteryStore.getWatches();
                this.result = watches;
                watches.size();
                batteryStore.close2();

                // Joins the stored watches' string forms with "~", e.g. two watches A and B give
                // "A~B".
                for (Watch watch : (ArrayList<Watch>) this.result) {
                    if (((StringBuilder) this.buffer).length() != 0) {
                        ((StringBuilder) this.buffer).append("~");
                    }
                    ((StringBuilder) this.buffer).append(watch.toString());
                }
                break;
            case 1:
                // Update icon
                Object iconRequest=this.host;
                ContextHolder holder=(IconRequest)iconRequest;
                Context context = holder.context;
                IconCache iconCache = new IconCache(context);
                // Icons are cached under "hue." plus the component string; a cache hit skips the
                // package manager.
                this.result = iconCache.getIcon("hue." + ((ActivityEntry) this.buffer).component);
                if (this.result == null) {
                    // component is split at its first "/", e.g. "pkg/pkg.Main" gives package "pkg"
                    // and class "pkg.Main"; without a slash nothing is loaded.
                    int slash = ((ActivityEntry) this.buffer).component.indexOf('/');
                    if (slash != -1) {
                        String packageName = ((ActivityEntry) this.buffer).component.substring(0, slash);
                        String componentName = ((ActivityEntry) this.buffer).component.substring(slash + 1);
                        try {
                            Drawable activityIconDrawable = ((Context) this.context).getPackageManager().getActivityIcon(new ComponentName(packageName, componentName));
                            this.result = activityIconDrawable;
                            // Styles 3 and above tint the icon with the request's hue.
                            if (((IconRequest) iconRequest).style >= 3) {
                                this.result =HueDrawables.tintDrawable((Context) this.context, activityIconDrawable, ((IconRequest) iconRequest).hue, this);
                            }
                        } catch (PackageManager.NameNotFoundException ignored) {
                        }
                    }
                    // Only a found icon is cached, at its intrinsic size; when none is found
                    // result stays null and finish sets a null drawable.
                    if (this.result != null) {
                        iconCache.storeIcon("hue." + ((ActivityEntry) this.buffer).component, (Drawable) this.result, ((Drawable) this.result).getIntrinsicWidth(), ((Drawable) this.result).getIntrinsicHeight());
                    }
                }
                iconCache.close2();
                break;
            case 2:
                // Update name
                int slash = ((ActivityEntry) this.buffer).component.indexOf('/');
                if (slash != -1) {
                    String packageName = ((ActivityEntry) this.buffer).component.substring(0, slash);
                    String componentName = ((ActivityEntry) this.buffer).component.substring(slash + 1);
                    try {
                        PackageItemInfo packageInfo = ((Context) this.context).getPackageManager().getActivityInfo(new ComponentName(packageName, componentName), 0);
                        if (packageInfo != null) {
                            ActivityEntry entry=(ActivityEntry) this.buffer;
                            String appName = (String) packageInfo.loadLabel(((Context) this.context).getPackageManager());
                            // Every "3C - " and then every "3C " occurrence is removed from the
                            // label, which is stored as both label and name of the entry and
                            // returned through result.
                            appName = appName.replace("3C - ", "");
                            appName = appName.replace("3C ", "");
                            this.result = appName;
                            entry.label = appName;
                            entry.name =  appName;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // A missing activity is logged and result stays null, so finish sets a
                        // null text.
                        Log.e("3c.ui", "Failed to get name for " + packageName + " / " + componentName, e);
                    }
                }
                break;
            // Refreshes the pending entry, then lists the context entry's files into buffer for
            // finish().
            default:
                // Prepare move operation
                ((FileEntry)this.pending).refresh();
                // get files list
                BrowseEntry[] files=((FileEntry)this.context).listFiles();
                this.buffer=files;
                break;
        }
        return null;
    }
}
