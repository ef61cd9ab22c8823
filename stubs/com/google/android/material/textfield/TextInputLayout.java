// Stand-in for Material's TextInputLayout: only its character counter. b is the default count,
// the length of the text (0 without text).
package com.google.android.material.textfield;

import android.content.Context;
import android.text.Editable;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {
    public TextInputLayout(Context context) {
        super(context);
    }

    public static int b(Editable text) {
        return text != null ? text.length() : 0;
    }

    public interface LengthCounter {
        int countLength(Editable text);
    }
}
