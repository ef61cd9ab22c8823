/*
 * Holds a float temperature clamped to an integer range and mirrors it on a seek bar whose
 * positions are step degrees apart, showing the text through AppState in the user's unit. A user
 * change updates the value and text at once, but it is stored only when no drag is in progress:
 * taps and key presses store right away, and a drag stores once on release. storeTemperature sets
 * busy before starting the task, so setTemperature calls from outside cannot move the bar
 * meanwhile.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.support.AppState;
import app.support.TemperatureListener;
import app.support.TemperatureTask;

/**
 * Temperature picker: a seek bar over a range in degrees Celsius, shown in the unit of the
 * temperature preference (°C, °F or K). A change made by the user is stored through a
 * TemperatureTask, which clears busy and shows the stored value when done.
 */
public class lib3c_temperature extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    public final AppCompatSeekBar seekBar;
    public final lib3c_text_view valueView;
    /**
     * Degrees Celsius per seek bar position.
     */
    public float step = 1.0f;
    public int minTemperature = 0;
    public int maxTemperature = 100;
    public float temperature;
    public boolean tracking;
    public TemperatureListener listener;
    /**
     * Set while a TemperatureTask stores a change; setTemperature does nothing meanwhile.
     */
    public boolean busy;

    public lib3c_temperature(Context context) {
        this(context, null);
    }

    public lib3c_temperature(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        seekBar = new AppCompatSeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        valueView = new lib3c_text_view(context);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setRange(minTemperature, maxTemperature);
    }

    public void setRange(int min, int max) {
        minTemperature = min;
        maxTemperature = max;
        // Truncated to int: 30..60 with a step of 1 gives 30 positions.
        seekBar.setMax((int) ((max - min) / step));
        setTemperature(temperature);
    }

    /**
     * Keeps the temperature inside the range and shows it.
     */
    public void setTemperature(float value) {
        // Returns before touching temperature, so a value set while a store runs is lost, not
        // queued.
        if (busy) {
            return;
        }
        // The value is only clamped, not snapped: on 30..60 with a step of 0.5, 42.3 stays 42.3
        // while the bar goes to round(24.6) = 25.
        temperature = Math.max(minTemperature, Math.min(maxTemperature, value));
        seekBar.setProgress(Math.round((temperature - minTemperature) / step));
        updateText();
    }

    public void setOnTemperatureChanged(TemperatureListener listener) {
        this.listener = listener;
    }

    public void updateText() {
        valueView.setText(AppState.formatTemperature(AppState.getTemperatureUnit(getContext()), temperature));
    }

    public void storeTemperature() {
        // Without a listener nothing is stored, and busy stays false.
        if (listener != null) {
            busy = true;
            new TemperatureTask(this, temperature).execute();
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) {
            // Converts the position to degrees, e.g. position 12 on 30..60 with a step of 1 gives
            // 42.
            temperature = minTemperature + progress * step;
            updateText();
            // a drag is stored when it ends
            if (!tracking) {
                storeTemperature();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        tracking = false;
        storeTemperature();
    }
}
