// Stand-in for Material's CornerSize: the size of a rounded corner for the bounds of a shape.
package com.google.android.material.shape;

import android.graphics.RectF;

public interface CornerSize {
    float getCornerSize(RectF bounds);
}
