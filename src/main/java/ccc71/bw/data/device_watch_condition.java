/*
 * One row of the watch condition editor. With no condition it shows a drop-down to pick a
 * condition type. With a condition it shows a remove button, the condition name and an editor
 * fitted to the type: a plug drop-down, a temperature picker or a value seek bar. Picking a type
 * creates the condition, has the owning device_watch append a new empty row and register the
 * condition, then redraws this row. The remove button takes the row and its condition out of
 * device_watch. Both paths cast changeListener to device_watch.
 */
package ccc71.bw.data;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support.ActivityHelper;
import app.support.AppState;
import app.support.ConditionChangeListener;
import app.support.DropDownListener;
import app.support.DropDownSelectListener;
import app.support.TemperatureListener;
import app.support.ValueChangedListener;

import ccc71.bw.R;
import ccc71.bw.activities.device_watch;
import ccc71.bw.data.conditions.at_condition_battery_mA_high;
import ccc71.bw.data.conditions.at_condition_battery_mA_low;
import ccc71.bw.data.conditions.at_condition_battery_percent_high;
import ccc71.bw.data.conditions.at_condition_battery_percent_low;
import ccc71.bw.data.conditions.at_condition_battery_plug;
import ccc71.bw.data.conditions.at_condition_battery_temperature_high;

import java.lang.ref.WeakReference;

import lib3c.service.watcher.data.conditions.lib3c_condition;
import lib3c.service.watcher.data.conditions.lib3c_condition_app;
import lib3c.service.watcher.data.conditions.lib3c_condition_int;
import lib3c.ui.widgets.lib3c_drop_down;
import lib3c.ui.widgets.lib3c_image_button;
import lib3c.ui.widgets.lib3c_seek_value_bar;
import lib3c.ui.widgets.lib3c_temperature;
import lib3c.ui.widgets.lib3c_text_view;

public class device_watch_condition extends LinearLayout implements DropDownSelectListener, View.OnClickListener, TemperatureListener, ValueChangedListener {
    public lib3c_condition condition;
    /**
     * Five density-independent pixels in device pixels, e.g. 10 at density 2.0. Half of it pads
     * the row on every side, and ten times it is the remove button height.
     */
    public final int padding;
    public ConditionChangeListener changeListener;
    /**
     * Set only when the row is built from an Activity; it is used to give the seek bar a dialog
     * context without a strong reference.
     */
    public WeakReference contextRef;

    public device_watch_condition(final Context ctx) {
        // A row built without a condition shows the add drop-down.
        this(ctx, null);
    }

    public device_watch_condition(final Context ctx, final lib3c_condition condition) {
        super(ctx);

        if (ctx instanceof Activity) {
            contextRef = new WeakReference(ctx);
        }

        float density = ctx.getResources().getDisplayMetrics().density;
        padding = (int) (5 * density);
        setPadding(padding / 2, padding / 2, padding / 2, padding / 2);

        // display condition
        setCondition(condition, true);
    }

    public final void setCondition(final lib3c_condition c, final boolean force) {
        // Setting the same condition again without force returns before any views are rebuilt.
        if (condition != c || force) {
            condition = c;
        } else {
            return;
        }
        // Every redraw rebuilds all child views from scratch.
        removeAllViews();

        final Context ctx = getContext();

        if (condition != null) {
            // removal button on left side
            lib3c_image_button action = new lib3c_image_button(ctx);
            if (AppState.isLightTheme()) {
                action.setImageResource(R.drawable.navigation_cancel_light);
            } else {
                action.setImageResource(R.drawable.navigation_cancel);
            }
            action.setOnClickListener(this);
            action.setBackground(null);
            addView(action, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 10 * padding));

            // in the middle, put the text
            TextView text = new lib3c_text_view(ctx);
            text.setText(condition.getName(ctx));
            text.setGravity(Gravity.CENTER);
            addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

            // on the right hand side, put a drop down or a seeker corresponding to the data type
            if (condition instanceof at_condition_battery_plug) {
                lib3c_drop_down drop = new lib3c_drop_down(ctx);
                drop.setEntries(R.array.array_condition_plug);
                drop.setOnItemSelectedListener(new DropDownListener(this, 1));
                // Relies on the condition being a lib3c_condition_int; its data is used as the
                // selected index.
                drop.setSelected(((lib3c_condition_int) condition).data);
                addView(drop, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            else if (condition instanceof at_condition_battery_temperature_high) {
                lib3c_temperature temp = new lib3c_temperature(ctx);
                // The picker is limited to the range 30 to 60 and starts at the condition's stored
                // data.
                temp.setRange(30, 60);
                temp.setTemperature(((lib3c_condition_int) condition).data);
                temp.setOnTemperatureChanged(this);
                addView(temp, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            else {
                // Every remaining type gets a seek bar. Only the percent and mA types get a range,
                // step and unit here; other types keep the seek bar's own settings but still go
                // through the int cast below.
                lib3c_seek_value_bar seeker = new lib3c_seek_value_bar(ctx);
                if (condition instanceof at_condition_battery_percent_high || condition instanceof at_condition_battery_percent_low) {
                    seeker.setValueRange(0, 100);
                    seeker.setStep(1);
                    seeker.setUnit("%");
                }
                else if (condition instanceof at_condition_battery_mA_high || condition instanceof at_condition_battery_mA_low) {
                    // The range is symmetric around zero, so negative mA values can be chosen, in
                    // steps of 100.
                    seeker.setValueRange(-5000, 5000);
                    seeker.setStep(100);
                    seeker.setUnit("mA");
                }
                seeker.percentView.setVisibility(View.GONE);
                seeker.valueView.setVisibility(View.VISIBLE);
                seeker.setValue(((lib3c_condition_int) condition).data);
                if (contextRef != null) {
                    // get() can return null once the activity is gone, and that null is what the
                    // seek bar then receives.
                    seeker.setDialogContext((Activity) contextRef.get());
                }
                seeker.setOnValueChangedBackground(this);
                addView(seeker, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        } else {
            // drop down to select a condition
            lib3c_drop_down drop = new lib3c_drop_down(ctx);
            // The positions of these entries are the ones mapped to condition types in
            // onItemSelected.
            drop.setEntries(R.array.array_conditions_no_app);
            drop.setText(R.string.text_add_condition);
            drop.setOnItemSelectedListener(this);
            addView(drop, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        ActivityHelper.refreshViews(ctx, this);
    }

    @Override
    public final void onItemSelected(lib3c_drop_down dropDown, int position) {
        // create a new condition
        if (condition == null) {
            lib3c_condition newCondition;
            // Positions 0 to 6 map to fixed types; any other position returns and leaves the row
            // empty.
            switch (position) {
                case 0:
                    newCondition = new at_condition_battery_percent_high();
                    break;
                case 1:
                    newCondition = new at_condition_battery_percent_low();
                    break;
                case 2:
                    newCondition = new at_condition_battery_mA_high();
                    break;
                case 3:
                    newCondition = new at_condition_battery_mA_low();
                    break;
                case 4:
                    newCondition = new at_condition_battery_temperature_high();
                    break;
                case 5:
                    newCondition = new at_condition_battery_plug();
                    break;
                case 6:
                    newCondition =  new lib3c_condition_app();
                    break;
                default:
                    return;
            }

            // add a new empty row to the main view and register the new condition
            if (changeListener != null) {
                // addConditionView(null) does not register anything, and this row was never
                // registered either, so the condition is added to rowConditions by hand. The new
                // empty row is appended first, so it stays last. updateCondition then rebuilds the
                // watch condition and enables OK.
                device_watch editor = (device_watch) changeListener;
                editor.addConditionView(null);
                editor.rowConditions.add(newCondition);
                editor.updateCondition();
            }

            // display the new condition
            setCondition(newCondition, false);
        }
    }

    // click on the X to remove the condition
    @Override
    public final void onClick(View view) {
        // remove this row and its condition from the main view
        if (changeListener != null) {
            device_watch editor = (device_watch) changeListener;
            editor.conditionsLayout.removeView(this);
            // Removes the first element equal to this condition, which keeps rowConditions
            // matched to the remaining rows.
            editor.rowConditions.remove(condition);
            // Rebuilds the watch condition without this row; if it was the last one, OK is
            // disabled.
            editor.updateCondition();
        }

        // nullify our condition
        setCondition(null, false);
    }

    /**
     * With a null listener, adding or removing a condition changes only this row and never reaches
     * the editor.
     */
    public void setOnConditionChange(ConditionChangeListener listener) {
        changeListener = listener;
    }
}
