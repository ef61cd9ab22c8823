/*
 * Lets a gesture handler read and change a graph's shift and zoom, and reach its event listener.
 */
package app.support;

/**
 * A time graph that GestureHandler can scroll and zoom.
 */
public interface GraphView {
    float getShift();

    float getZoomFactor();

    void zoomBy(float factor);

    /**
     * Moves the graph back in time by x pixels (forward when negative) and returns the new shift.
     */
    float xToShift(float x);

    GraphEventListener getOnEvent();
}
