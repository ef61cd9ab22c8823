// Stand-in for Material's MaskableFrameLayout (a carousel item clipped to a mask). a gives the
// corner size of the mask: the shape's own, never more than half the shorter side of the bounds.
package com.google.android.material.carousel;

import android.content.Context;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.google.android.material.shape.CornerSize;

public class MaskableFrameLayout extends FrameLayout {
    public MaskableFrameLayout(Context context) {
        super(context);
    }

    public static CornerSize a(final CornerSize cornerSize) {
        return new CornerSize() {
            @Override
            public float getCornerSize(RectF bounds) {
                return Math.min(cornerSize.getCornerSize(bounds), Math.min(bounds.width(), bounds.height()) / 2f);
            }
        };
    }
}
