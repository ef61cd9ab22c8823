/*
 * Maps an integer value range onto seek bar positions, with position = (value - minValue) / step
 * and value = minValue + position * step, so every kept value is a whole number of steps from the
 * minimum. setValue is the one path that clamps, snaps and refreshes both texts; the range and
 * step setters recompute the bar length and then run it again. User moves and the OK of the number
 * dialog queue the value to the listener, while programmatic setProgress calls are not reported.
 */
package lib3c.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.support.ValueChangedListener;

/**
 * Seek bar over a value range in steps, with the position as a percentage (percentView) and the
 * value with its unit (valueView). With a dialog context, a tap on the value asks for a number.
 * A change made by the user reaches the listener on a background thread, in order.
 */
public class lib3c_seek_value_bar extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, DialogInterface.OnClickListener {
    public final AppCompatSeekBar seekBar;
    public final lib3c_text_view percentView;
    public final lib3c_text_view valueView;
    /**
     * step is a divisor in setMax and setValue, so it must not be 0.
     */
    public int minValue = 0;
    public int maxValue = 100;
    public int step = 1;
    public int value;
    public String unit = "";
    public Activity dialogContext;
    public EditText dialogInput;
    public ValueChangedListener listener;

    public lib3c_seek_value_bar(Context context) {
        this(context, null);
    }

    public lib3c_seek_value_bar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        seekBar = new AppCompatSeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        percentView = new lib3c_text_view(context);
        addView(percentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        valueView = new lib3c_text_view(context);
        valueView.setOnClickListener(this);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar.setMax((maxValue - minValue) / step);
        updateText();
    }

    public void setValueRange(int min, int max) {
        minValue = min;
        maxValue = max;
        // Integer division: -5000..5000 in steps of 100 gives 100 positions, and a range that is
        // not a whole number of steps loses the remainder at the top.
        seekBar.setMax((maxValue - minValue) / step);
        setValue(value);
    }

    public void setStep(int step) {
        this.step = step;
        seekBar.setMax((maxValue - minValue) / step);
        setValue(value);
    }

    public void setUnit(String unit) {
        this.unit = unit;
        updateText();
    }

    /**
     * Keeps the value inside the range, on a step from the minimum: with -5000..5000 in steps of
     * 100, 1234 becomes 1200.
     */
    public void setValue(int value) {
        value = Math.max(minValue, Math.min(maxValue, value));
        // The offset from the minimum is never negative, so truncation rounds down toward the
        // minimum: -1234 gives 3766 / 100 = 37, and -5000 + 3700 = -1300.
        int position = (value - minValue) / step;
        this.value = minValue + position * step;
        // setProgress reports fromUser as false, so this path never calls notifyChanged.
        seekBar.setProgress(position);
        updateText();
    }

    public void setDialogContext(Activity activity) {
        dialogContext = activity;
    }

    public void setOnValueChangedBackground(ValueChangedListener listener) {
        this.listener = listener;
    }

    public void updateText() {
        int range = maxValue - minValue;
        // Shows the integer percent of the way through the range, e.g. -1300 in -5000..5000 gives
        // 3700 * 100 / 10000 = 37%. An empty range shows 0% instead of dividing by zero.
        percentView.setText((range == 0 ? 0 : (value - minValue) * 100 / range) + "%");
        valueView.setText(value + unit);
    }

    public void notifyChanged() {
        // The listener and value are read now, so each queued call carries the value of its own
        // change even if more changes follow.
        final ValueChangedListener l = listener;
        if (l != null) {
            final int changed = value;
            // The serial executor runs one task at a time, in submission order, off the main
            // thread.
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    l.onValueChanged(changed);
                }
            });
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only touch or key changes are taken here; after setValue the position already matches
        // value.
        if (fromUser) {
            value = minValue + progress * step;
            updateText();
            notifyChanged();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    // tap on the value: ask for a number
    @Override
    public void onClick(View view) {
        if (dialogContext == null || dialogContext.isFinishing()) {
            return;
        }
        dialogInput = new EditText(dialogContext);
        dialogInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        dialogInput.setText(String.valueOf(value));
        new AlertDialog.Builder(dialogContext)
                .setView(dialogInput)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // OK in the value dialog; a text that is no number leaves the value as it is
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Typed values are clamped and snapped like any others. Text too large for an int also
            // throws NumberFormatException and is dropped.
            setValue(Integer.parseInt(dialogInput.getText().toString().trim()));
        } catch (NumberFormatException e) {
            return;
        }
        notifyChanged();
    }
}
