/*
 * Adds no behaviour: both constructors pass straight to AppCompatRadioButton, so checking and its
 * tag work exactly as in that class.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * Radio button of the toolbox screens; list dialog rows use its tag for the row index.
 */
public class lib3c_radio_button extends AppCompatRadioButton {
    public lib3c_radio_button(Context context) {
        super(context);
    }

    public lib3c_radio_button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
