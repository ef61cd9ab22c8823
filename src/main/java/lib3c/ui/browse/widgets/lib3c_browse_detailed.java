/*
 * A horizontal row for a detailed file listing, with setters for icon, owner, permissions, size,
 * date, name and text style. setUnit stores the base and decimal count that setSize passes to
 * DateFormats.formatSize, so setUnit must run before setSize for sizes to use the intended unit.
 */
package lib3c.ui.browse.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

import app.support.ActivityHelper;
import app.support.AppState;
import app.support.DateFormats;
import app.support.HueDrawables;

import java.util.Date;

public class lib3c_browse_detailed extends LinearLayout {
    public lib3c_browse_detailed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public lib3c_browse_detailed(Context context) {
        super(context);
    }

    public void setIcon(int icon) {
        if (!AppState.getUseTallIcon()) {
            throw null;
        }
        HueDrawables.applyHue(icon, 0, getContext(), null);
    }

    public void setIcon(Bitmap icon) {
        SparseArray hueCache = HueDrawables.hueCache;
        throw null;
    }

    public void setOwner(String owner) {
        throw null;
    }

    public void setPermissions(String perms) {
        throw null;
    }

    /**
     * The values -3, -2 and -1 are each handled as their own case before any formatting. Every
     * other value, including other negatives, goes to formatSize with the stored base and
     * decimals.
     */
    public void setSize(long size) {
        if (size == -3)
            throw null;
        if (size == -2)
            throw null;
        if (size == -1)
            throw null;

        DateFormats.formatSize(size, base, decimals);
        throw null;
    }

    /**
     * A value of 0 is a separate case and is never turned into a date. Any other value is read as
     * epoch milliseconds.
     */
    public void setModified(long millis) {
        if (millis == 0)
            throw null;
        DateFormats.formatDate(getContext(), new Date(millis));
        throw null;
    }

    public void setFileName(String name) {
        throw null;
    }

    public void setTextSize(float size) {
        throw null;
    }

    public void setTextColor(int color) {
        throw null;
    }

    public void setDefaultTextColor() {
        throw null;
    }

    @Override
    public void setBackgroundColor(int bg_color) {
        throw null;
    }

    public void setTextItalic(boolean italic) {
        ActivityHelper.setItalic(null, italic);
        throw null;
    }

    /**
     * Both fields stay 0 until setUnit is called, and setSize reads them.
     */
    public int decimals;
    public int base;

    public void setUnit(int base, int decimals) {
        this.base = base;
        this.decimals = decimals;
    }
}
