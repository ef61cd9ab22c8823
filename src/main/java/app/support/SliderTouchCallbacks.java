/*
 * Forwards slider touch start and stop to a listener, after casting the untyped slider argument to
 * Slider. Any other type throws ClassCastException before the listener is called.
 */
package app.support;

import com.google.android.material.slider.Slider;

public abstract class SliderTouchCallbacks {

    public static void notifyStartTracking(final Slider.OnSliderTouchListener l,
                                           final Object slider) {

        l.onStartTrackingTouch((Slider) slider);
    }

    public static void notifyStopTracking(final Slider.OnSliderTouchListener l,
                                          final Object slider) {

        l.onStopTrackingTouch((Slider) slider);
    }
}
