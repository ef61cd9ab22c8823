/*
 * Tab screen for one watch node. It reads the node id and name from the intent, adds a single
 * capacity tab that gets both in its arguments, then reselects the last tab id saved under
 * watchLast. Each pause stores the current tab id back under that key for the next start.
 */
package ccc71.bw.activities;

import android.content.Intent;
import android.os.Bundle;

import app.support.AppState;
import app.support.CapacityFragment;
import app.support.TabbedActivity;

import ccc71.bw.R;

import lib3c.ui.widgets.lib3c_pager_tab_strip;

public class watch_tabs extends TabbedActivity {

    public String nodeId;
    public String nodeName;

    @Override
    public final String getHiddenTabsKey() {
        return "ui.hidden.tabs.watch";
    }

    @Override
    public final String getHelpUrl() {
        return "https://3c71.com/wp/?page_id=979";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        nodeId = intent.getStringExtra("node_id");
        nodeName = intent.getStringExtra("node_name");
        // The title is set before super.onCreate and again after the content view is set, both
        // times from the intent's node name.
        setTitle(nodeName);

        super.onCreate(savedInstanceState);

        // Inflate our UI from its XML layout description.
        setContentView(R.layout.at_fragment_tabs);
        setTitle(nodeName);

        // init tabs definitions
        Bundle nodeBundle = new Bundle();
        nodeBundle.putString("node_id", nodeId);
        nodeBundle.putString("node_name", nodeName);
        // The tab id joins the prefix and node id with no separator; node id "n1" gives
        // "watch_capacityn1". A saved id for another node therefore matches no tab here.
        addTab("watch_capacity" + nodeId, nodeName, CapacityFragment.class, nodeBundle);

        // initialize pager
        setupPager();

        String lastId = AppState.stringPref("watchLast", null);
        hideTab(lastId);

        // select tab if specified
        selectTab(lastId);

        // let the tab strip update itself once laid out
        lib3c_pager_tab_strip strip = tabStrip;
        // The strip is itself the global layout listener on its tabs layout, and layoutPending
        // marks that an update is due. With no strip this is skipped.
        if (strip != null) {
            strip.layoutPending = true;
            strip.tabsLayout.getViewTreeObserver().addOnGlobalLayoutListener(strip);
        }
    }

    @Override
    public final void onResume() {
    	super.onResume();
    }

    @Override
    public final void onPause() {
    	super.onPause();
    	AppState.putStringPref("watchLast", currentTabId());
    }
    
    @Override
    public final void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
    
}
