/*
 * Adds no behaviour: both constructors pass straight to AppCompatImageView, so it draws and scales
 * its image exactly as that class does.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view of the toolbox screens (icons, list previews).
 */
public class lib3c_image_view extends AppCompatImageView {
    public lib3c_image_view(Context context) {
        super(context);
    }

    public lib3c_image_view(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
