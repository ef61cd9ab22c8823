/*
 * Replaces the stock list dialog with an AlertDialog backed by ListDialogAdapter, which gets the
 * entries, the icons array and the current entry. The persistence overrides make an all-number
 * list store and read an int under the key, while the preference itself keeps working with
 * strings. Code elsewhere can then read the value with getInt. A tap on a row goes through the
 * change listener before setValue stores it, and the dialog closes on every tap.
 */
package lib3c.ui.settings.prefs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;

import app.support.ListDialogAdapter;

/**
 * List preference picked in a dialog of radio rows (ListDialogAdapter). When every entry value is
 * a number, the value is stored as an int.
 */
public class lib3c_list_preference extends ListPreference implements DialogInterface.OnClickListener {
    /**
     * Holds the last dialog shown; each open replaces it.
     */
    public DialogInterface dialog;
    /**
     * Per-row icons passed to ListDialogAdapter. The field is never set in this class and stays
     * null unless assigned from outside.
     */
    public int[] icons;

    public lib3c_list_preference(Context context) {
        super(context);
    }

    public lib3c_list_preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isIntList() {
        // This is checked on every read and write, so changing the entry values also changes the
        // stored type. For example, {"0","5","10"} gives true and {"0","auto"} gives false. An
        // empty array gives true.
        CharSequence[] values = getEntryValues();
        if (values == null) {
            return false;
        }
        for (CharSequence value : values) {
            try {
                Integer.parseInt(value.toString());
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected boolean persistString(String value) {
        // A null value takes the string path. In an int list, "10" is stored as the int 10.
        if (value != null && isIntList()) {
            return persistInt(Integer.parseInt(value));
        }
        return super.persistString(value);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        SharedPreferences prefs = getSharedPreferences();
        // Without the contains check a missing key would read as "0" instead of falling back to
        // the default. A stored int 10 reads back as "10".
        if (isIntList() && prefs != null && prefs.contains(getKey())) {
            return String.valueOf(prefs.getInt(getKey(), 0));
        }
        return super.getPersistedString(defaultReturnValue);
    }

    @Override
    protected void onClick() {
        ListDialogAdapter adapter = new ListDialogAdapter(this, getEntries(), icons, getEntry());
        dialog = new AlertDialog.Builder(getContext())
                .setTitle(getDialogTitle())
                .setAdapter(adapter, this)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * A row was picked: its value is stored unless the change listener refuses it.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        CharSequence[] values = getEntryValues();
        // An index outside the values range stores nothing, but the dialog still closes.
        if (which >= 0 && which < values.length) {
            String value = values[which].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
        dialog.dismiss();
    }
}
