// Stand-in for Material's Slider: only its touch listener, told when the user starts and stops
// dragging the thumb.
package com.google.android.material.slider;

import android.content.Context;
import android.view.View;

public class Slider extends View {
    public Slider(Context context) {
        super(context);
    }

    public interface OnSliderTouchListener {
        void onStartTrackingTouch(Slider slider);

        void onStopTrackingTouch(Slider slider);
    }
}
