/*
 * Tab screen for batteries. On create it picks a battery id from the intent, or from the id saved
 * under battLast, and starts a LoadBatteryTask with both ids. Each pause saves the current tab id
 * back under battLast, so the next launch starts from it. A new intent just selects the tab for
 * its battery id.
 */
package ccc71.bw.activities;

import android.content.Intent;
import android.os.Bundle;

import app.support.AppState;
import app.support.LoadBatteryTask;
import app.support.TabbedActivity;

import java.util.Set;

public class battery_tabs extends TabbedActivity {

    public Set batteryIds;

    @Override
    public final String getHiddenTabsKey() {
        return "ui.hidden.tabs.battery";
    }

    @Override
    public final String getHelpUrl() {
        return "https://3c71.com/wp/?page_id=46";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Inflate our UI from its XML layout description.
        setContentView(ccc71.bw.R.layout.at_fragment_tabs);

        // check if a battery is specified in the intent
        final Intent intent = getIntent();
        final String lastId = AppState.stringPref("battLast", null);
        // With no intent the saved id is used. With an intent the extra is used even when it is
        // missing, and selId is then null. In that case hideTab gets lastId, while the task still
        // gets the null selId next to lastId.
        String selId = intent == null ? lastId : intent.getStringExtra("ccc71.at.batt_id");
        hideTab(selId != null ? selId : lastId);
        new LoadBatteryTask(this, selId, lastId).startOnParallel();
    }
    
    @Override
    public final void onResume() {
        super.onResume();
    }
    
    @Override
    public final void onPause() {
        super.onPause();
        // Writes the value that onCreate reads back as lastId on the next start.
        AppState.putStringPref("battLast", currentTabId());
    }
    
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        selectTab(intent.getStringExtra("ccc71.at.batt_id"));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
