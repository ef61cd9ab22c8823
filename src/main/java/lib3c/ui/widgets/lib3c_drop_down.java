/*
 * Shows one string of entries as the button text and lets the user change it through a modal popup
 * list anchored under the button. A click builds the popup from the current entries. A row pick
 * dismisses the popup, stores the index through setSelected and only then calls the listener, so
 * the listener can already read getSelectedValue. popupWindow is the shared state that keeps a
 * second popup from opening.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.ListPopupWindow;

import app.support.DropDownSelectListener;
import app.support.DropdownDismissListener;

/**
 * Button showing the selected entry of a string array; a click opens the entries in a popup list
 * and a pick selects it and tells the listener. An entry's text is also its value.
 */
public class lib3c_drop_down extends AppCompatButton implements View.OnClickListener, AdapterView.OnItemClickListener {
    public String[] entries = new String[0];
    /**
     * -1 means nothing is chosen; getSelectedValue then returns null and the text stays as it was
     * set elsewhere.
     */
    public int selected = -1;
    public DropDownSelectListener listener;
    /**
     * The popup while it shows; DropdownDismissListener clears it when the popup closes.
     */
    public ListPopupWindow popupWindow;

    public lib3c_drop_down(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public lib3c_drop_down(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * Replaces the list only; selected and the shown text are left as they were, so call
     * setSelected afterwards.
     */
    public void setEntries(int arrayRes) {
        entries = getResources().getStringArray(arrayRes);
    }

    /**
     * Shows the entry at index; an index outside the entries keeps the current text.
     */
    public void setSelected(int index) {
        selected = index;
        if (index >= 0 && index < entries.length) {
            setText(entries[index]);
        }
    }

    public String getSelectedValue() {
        if (selected >= 0 && selected < entries.length) {
            return entries[selected];
        }
        return null;
    }

    public void setOnItemSelectedListener(DropDownSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // A popup that is already showing, or an empty list, makes the click do nothing.
        if (popupWindow != null || entries.length == 0) {
            return;
        }
        ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, entries));
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener(this);
        popup.setOnDismissListener(new DropdownDismissListener(this, 1));
        // Stored before show, so a click that arrives while the popup is open is ignored.
        popupWindow = popup;
        popup.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListPopupWindow popup = popupWindow;
        if (popup != null) {
            popup.dismiss();
        }
        setSelected(position);
        if (listener != null) {
            listener.onItemSelected(this, position);
        }
    }
}
