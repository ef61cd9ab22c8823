/*
 * Adds nothing to lib3c_text_view; both constructors pass straight through, so it gets any styling
 * that class gives.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text cell label of the toolbox tables (history text rows).
 */
public class lib3c_label extends lib3c_text_view {
    public lib3c_label(Context context) {
        super(context);
    }

    public lib3c_label(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
