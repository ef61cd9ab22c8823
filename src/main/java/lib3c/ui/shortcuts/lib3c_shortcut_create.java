/*
 * Lists the labels of the app's shortcuts that have a label and whose requirement is met. entries
 * and labels are filled in the same order, so a tapped position indexes entries directly. The
 * tapped entry becomes the result intent: the launch intent from ActivityHelper.shortcutToIntent,
 * its label as the name and its icon resource. It is returned with RESULT_OK before the screen
 * closes. Leaving without a tap sets no result, so the caller gets the default cancelled result.
 */
package lib3c.ui.shortcuts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.support.ActivityEntry;
import app.support.ActivityHelper;
import app.support.ShortcutProvider;

import java.util.ArrayList;

/**
 * Picks one of the app's shortcuts and returns it as a launcher shortcut (ACTION_CREATE_SHORTCUT
 * result).
 */
public class lib3c_shortcut_create extends Activity implements AdapterView.OnItemClickListener {
    public View shortcutList;
    /**
     * Parallel to the adapter's labels: entries.get(position) must be the row shown at that
     * position.
     */
    public final ArrayList<ActivityEntry> entries = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShortcutProvider provider = ActivityHelper.getInstance();
        ArrayList<String> labels = new ArrayList<>();
        for (ActivityEntry entry : provider.getAllShortcuts()) {
            // other apps' entries get their label only once resolved
            if (entry.label != null && provider.isRequirementFullfilled(this, entry)) {
                entries.add(entry);
                labels.add(entry.label);
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(this);
        shortcutList = list;
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActivityEntry entry = entries.get(position);
        Intent result = new Intent();
        result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, ActivityHelper.shortcutToIntent(entry.id));
        result.putExtra(Intent.EXTRA_SHORTCUT_NAME, entry.label);
        // The icon is a resource of this app, given together with this context's package so the
        // receiver can resolve it.
        result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, entry.icon));
        setResult(RESULT_OK, result);
        finish();
    }
}
