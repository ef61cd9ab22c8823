/*
 * Adds no behaviour of its own: both constructors pass straight to lib3c_button, so it lays out
 * and reacts as that class does.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Button that opens a settings fragment by name; its clicks go through ClickDispatcher with the
 * fragment class name.
 */
public class lib3c_easy_button extends lib3c_button {
    public lib3c_easy_button(Context context) {
        super(context);
    }

    public lib3c_easy_button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
