/*
 * Keeps the chosen days as a 7-bit mask and edits it through a popup of check boxes built on each
 * click. Each box carries its bit index as its tag. onCheckedChanged uses that tag to set or clear
 * the bit, then rewrites the button text as the checked short day names joined by commas.
 * popupWindow is non-null while the popup shows, which blocks opening a second one.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatButton;

import app.support.DropdownDismissListener;

import java.text.DateFormatSymbols;

/**
 * Button showing a set of week days; a click opens one check box per day in a popup. Bit 0 of
 * days is Sunday, bit 6 Saturday.
 */
public class lib3c_drop_days extends AppCompatButton implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * For example, Monday (bit 1) and Friday (bit 5) give 2 | 32 = 34.
     */
    public int days;
    /**
     * The popup while it shows; DropdownDismissListener clears it when the popup closes.
     */
    public PopupWindow popupWindow;

    public lib3c_drop_days(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public lib3c_drop_days(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A click while the popup is already showing is ignored.
        if (popupWindow != null) {
            return;
        }
        Context context = getContext();
        // short day names, index 1 is Sunday
        String[] names = new DateFormatSymbols().getShortWeekdays();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 7; i++) {
            lib3c_check_box box = new lib3c_check_box(context);
            // Box i takes entry i + 1 of the array, which lines the box index up with bit i of
            // days.
            box.setText(names[i + 1]);
            // setChecked runs before the listener is attached, so building the popup does not fire
            // onCheckedChanged.
            box.setChecked((days & (1 << i)) != 0);
            box.setTag(i);
            box.setOnCheckedChangeListener(this);
            layout.addView(box);
        }
        // The last argument makes the popup focusable.
        PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // a background lets a touch outside close the popup
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.background_light)));
        popup.setOnDismissListener(new DropdownDismissListener(this, 0));
        popupWindow = popup;
        popup.showAsDropDown(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton box, boolean checked) {
        int bit = 1 << (Integer) box.getTag();
        // Starting from 34, checking Sunday (bit value 1) gives 35; then unchecking Friday (bit
        // value 32) gives 3.
        days = checked ? days | bit : days & ~bit;
        String[] names = new DateFormatSymbols().getShortWeekdays();
        StringBuilder text = new StringBuilder();
        // The text is rebuilt from the whole mask in week order starting at Sunday, not in click
        // order. With no day checked the text is empty.
        for (int i = 0; i < 7; i++) {
            if ((days & (1 << i)) != 0) {
                if (text.length() != 0) {
                    text.append(", ");
                }
                text.append(names[i + 1]);
            }
        }
        setText(text);
    }
}
