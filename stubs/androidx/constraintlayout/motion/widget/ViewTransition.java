// Stand-in for androidx.constraintlayout's ViewTransition: a transition applied to some views of
// a MotionLayout. a is run when it ends: the views are laid out again in their end state.
package androidx.constraintlayout.motion.widget;

import android.view.View;

public class ViewTransition {
    public static void a(ViewTransition transition, View[] views) {
        for (View view : views) {
            view.requestLayout();
        }
    }
}
