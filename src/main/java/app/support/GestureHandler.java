/*
 * Feeds every touch event to a pinch detector, then tracks a one-finger drag by hand. Pinches are
 * reported to the graph as zoom factors and drags as x deltas. handleTouch stores the graph it is
 * given so the detector callbacks can reach it. dragging and scaling last from a down event to its
 * up or cancel, and tell which events are consumed.
 */
package app.support;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns touch events on a graph into scrolling (one finger drag) and zooming (two finger pinch).
 * Taps and long presses are left to the view, so clicks and context menus still work.
 */
public final class GestureHandler implements ScaleGestureDetector.OnScaleGestureListener {
    public final ScaleGestureDetector scaleDetector;
    /**
     * Distance in pixels a finger may move before it counts as a drag.
     */
    public final int touchSlop;
    public GraphView graph;
    public float lastX;
    public float downX;
    public boolean dragging;
    public boolean scaling;

    public GestureHandler(Context context) {
        scaleDetector = new ScaleGestureDetector(context, this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Returns true while the event belongs to a drag or a pinch.
     */
    public boolean handleTouch(View view, MotionEvent event, GraphView graph) {
        this.graph = graph;
        // The detector sees the event before the switch, so onScaleBegin can set scaling before a
        // move is judged.
        scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                scaling = false;
                // Down is not consumed, so the view can still detect a click or long press.
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch, so a pending long press is cancelled.
                view.cancelLongPress();
                return true;
            case MotionEvent.ACTION_MOVE:
                // While two fingers are down lastX is still updated, so a drag that follows does
                // not jump by the distance moved during the pinch.
                if (scaling || event.getPointerCount() > 1) {
                    lastX = event.getX();
                    return true;
                }
                // A drag starts only past the slop. With a slop of 16 px a 10 px move stays a tap,
                // and lastX is reset at 17 px so the first shift is not the whole 17.
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = event.getX();
                    view.cancelLongPress();
                }
                if (dragging) {
                    // Dragging to the right shows older records.
                    graph.xToShift(event.getX() - lastX);
                    lastX = event.getX();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag or pinch consumes its up event, so it does not end as a click.
                boolean handled = dragging || scaling;
                dragging = false;
                scaling = false;
                return handled;
            default:
                return dragging || scaling;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (graph != null)
            graph.zoomBy(detector.getScaleFactor());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Stays true until up or cancel, so moves after the pinch ends do not start a drag.
        scaling = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
