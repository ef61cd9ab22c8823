// Stand-in for Material's ShapeAppearanceModel: only its corner size operator, which turns each
// corner size of a shape into another.
package com.google.android.material.shape;

public class ShapeAppearanceModel {
    public interface CornerSizeUnaryOperator {
        CornerSize apply(CornerSize cornerSize);
    }
}
