/*
 * Editor for one watch. It loads a Watch for the id in the intent and lays out one
 * device_watch_condition row per stored condition, plus a trailing empty row for adding. The rows
 * call back into addConditionView, rowConditions and updateCondition as conditions are added or
 * removed. That keeps the row views, rowConditions and watchConfig.condition in step, and
 * updateCondition also decides whether OK is enabled. OK starts a BatteryTask of type
 * TYPE_SAVE_WATCH; Cancel sets RESULT_CANCELED and finishes.
 */
package ccc71.bw.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.support.AlertSettings;
import app.support.BatteryTask;
import app.support.ConditionChangeListener;
import app.support.DropDownSelectListener;
import app.support.HelpActivity;
import app.support.Lib3cUtils;
import app.support.Watch;

import ccc71.bw.R;
import ccc71.bw.data.device_watch_condition;

import java.util.ArrayList;

import lib3c.service.watcher.data.conditions.lib3c_condition;
import lib3c.service.watcher.data.conditions.multi.lib3c_and_conditions;
import lib3c.service.watcher.data.conditions.multi.lib3c_multi_conditions;
import lib3c.ui.widgets.lib3c_button;
import lib3c.ui.widgets.lib3c_drop_down;

public class device_watch extends HelpActivity implements View.OnClickListener, DropDownSelectListener, ConditionChangeListener {
    public LinearLayout conditionsLayout;
    /**
     * Conditions of the filled rows, in the order they were added. The row views edit this list
     * directly, and its order becomes the order of the combined condition in updateCondition.
     */
    public final ArrayList<lib3c_condition> rowConditions = new ArrayList<>();
    public lib3c_button okButton;
    public String watchId;
    public Watch watchConfig;

    @Override
    public final String getHelpUrl() {
        return "https://3c71.com/wp/?page_id=345";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get (if set) a watch ID
        final Intent intent = getIntent();
        // Null when the extra is absent; the Watch is then built from a null id.
        watchId = intent.getStringExtra("ccc71.at.watch");

        // get watch config
        watchConfig = new Watch(watchId);

        // Inflate our UI from its XML layout description.
        setContentView(R.layout.device_watch);

        if (watchConfig.alert == null) {
            // Gives the watch default alert settings when it has none.
            watchConfig.alert = new AlertSettings(null);
        }

        conditionsLayout = findViewById(R.id.ll_conditions);
        conditionsLayout.removeAllViews();
        if (watchConfig.condition != null) {
            // A multi condition is expanded into one row per sub-condition, and a null
            // sub-condition array yields no rows. Any other condition gets a single row.
            if (watchConfig.condition instanceof lib3c_multi_conditions) {
                lib3c_multi_conditions conditions = (lib3c_multi_conditions) watchConfig.condition;

                if (conditions.conditions != null) {
                    for (lib3c_condition condition : conditions.conditions) {
                        addConditionView(condition);
                    }
                }
            } else {
                addConditionView(watchConfig.condition);
            }
        }
        // add a default empty condition
        addConditionView(null);

        okButton = findViewById(R.id.button_ok);
        okButton.setOnClickListener(this);
        // OK starts enabled only when a condition was loaded; updateCondition sets it from then
        // on.
        okButton.setEnabled(watchConfig.condition != null);

        Button cancelButton = findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_ok) {
            // Only the task type and the application context are passed here; nothing is saved in
            // this method itself.
            new BatteryTask(this, BatteryTask.TYPE_SAVE_WATCH).startOnParallel(getApplicationContext());
        } else if (id == R.id.button_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Null builds the "add condition" row, which is not registered; only real conditions go into
     * rowConditions, in row order.
     */
    public final void addConditionView(lib3c_condition condition) {
        device_watch_condition view = new device_watch_condition(this, condition);
        view.setOnConditionChange(this);
        conditionsLayout.addView(view);
        conditionsLayout.requestLayout();

        if (condition != null) {
            rowConditions.add(condition);
        }
    }

    /**
     * Rebuilds the watch condition from rowConditions: none gives null, one is used as is,
     * several are AND-combined in row order.
     */
    public final void updateCondition() {
        if (watchConfig.condition != null) {
            // drop the notification channel of the previous condition
            Context ctx = getApplicationContext();
            lib3c_condition previous = watchConfig.condition;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id is the string form of the hash code of the old condition's
                // summary. For example, a summary whose hashCode is -12345 deletes channel
                // "-12345". Notification channels exist only from API 26 (O), so older versions
                // skip this.
                NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    manager.deleteNotificationChannel(String.valueOf(previous.getSummary(ctx).hashCode()));
                }
            }
        }

        // Example: rows for percent high and plug give count 2, so the condition becomes an AND of
        // those two, in that order.
        int count = rowConditions.size();
        if (count == 0) {
            watchConfig.condition = null;
            okButton.setEnabled(false);
        } else if (count == 1) {
            watchConfig.condition = rowConditions.get(0);
            okButton.setEnabled(true);
        } else {
            lib3c_multi_conditions multi = new lib3c_and_conditions(); // default
            watchConfig.condition = multi;
            // A fresh array is filled by index each time, so removed rows leave no stale entries.
            multi.conditions = new lib3c_condition[count];
            for (int i = 0; i < count; i++) {
                multi.conditions[i] = rowConditions.get(i);
            }
            okButton.setEnabled(true);
        }
    }

    @Override
    public final void onItemSelected(lib3c_drop_down dropDown, int position) {
        // Position 0 means no profile and stores -1. Other positions parse the selected value as a
        // long, with -1 as the fallback.
        if (position != 0) {
            watchConfig.profileId = Lib3cUtils.parseLongOr(dropDown.getSelectedValue(), -1L);
        } else {
            watchConfig.profileId = -1L;
        }
    }

}
