// Stand-in for com.google.android.material.snackbar.Snackbar (Material components): a short
// message shown at the bottom of the screen. This one adds a text bar to the nearest content
// frame of the view and removes it when its duration ends (-2 stays until the frame goes), or
// when its action is clicked (a).
package com.google.android.material.snackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Snackbar {
    private static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    private static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final TextView view;
    private final int duration;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new TextView(parent.getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF323232);
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = null;
        View current = view;
        // the closest FrameLayout (the activity content at worst) holds the bar
        while (current != null) {
            if (current instanceof FrameLayout) {
                parent = (ViewGroup) current;
                if (current.getId() == android.R.id.content) {
                    break;
                }
            }
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        // Unlike Material, which throws when the walk up finds no suitable parent, this stub falls
        // back to the view itself or its direct ViewGroup parent, and throws only when neither is
        // a ViewGroup.
        if (parent == null) {
            if (view instanceof ViewGroup) {
                parent = (ViewGroup) view;
            } else if (view.getParent() instanceof ViewGroup) {
                parent = (ViewGroup) view.getParent();
            } else {
                throw new IllegalArgumentException("No suitable parent found from the given view");
            }
        }
        return new Snackbar(parent, text, duration);
    }

    public void show() {
        // Nothing is queued: Material's Snackbar shows one bar at a time with an animation, while
        // here each show adds its own bar at once, so bars can stack.
        if (parent instanceof FrameLayout) {
            parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        } else {
            parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (duration != LENGTH_INDEFINITE) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(view);
                }
            }, duration == LENGTH_SHORT ? 1500 : duration == LENGTH_LONG ? 2750 : duration);
        }
    }

    /**
     * The action of the bar was clicked: the action runs, then the bar goes.
     */
    public static void a(Snackbar snackbar, View.OnClickListener listener, View view) {
        listener.onClick(view);
        snackbar.parent.removeView(snackbar.view);
    }
}
