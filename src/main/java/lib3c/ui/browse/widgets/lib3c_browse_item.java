/*
 * A horizontal list row built in code, with an icon followed by a single-line file name. The
 * three-argument constructor lays out a 42dp square image with 5dp padding, then a text view
 * filling the rest. It records the text view's starting colour so setDefaultTextColor can restore
 * it. The other constructors create neither view, so the setters assume the three-argument
 * constructor was used.
 */
package lib3c.ui.browse.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.support.ActivityHelper;
import app.support.AppState;
import app.support.HueDrawables;

import ccc71.bw.R;

import lib3c.ui.widgets.lib3c_text_view;

public class lib3c_browse_item extends LinearLayout {
    public lib3c_text_view textView;
    public AppCompatImageView imageView;
    public int defaultTextColor;

    public lib3c_browse_item(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public lib3c_browse_item(Activity context, int icon, String fname) {
        super(context);
        // density converts dp to pixels, so 5 * scale is 5dp. At density 2.0 each padding side is
        // 10 px.
        float scale = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        imageView = new AppCompatImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // With the tall-icon setting on, the icon goes through HueDrawables.applyHue with 0
        // instead of being set directly. setIcon(int) makes the same choice.
        if (AppState.getUseTallIcon()) {
            HueDrawables.applyHue(icon, 0, context, imageView);
        } else {
            imageView.setImageResource(icon);
        }
        imageView.setPadding((int) (5 * scale),(int) (5 * scale),
                      (int) (5 * scale),(int) (5 * scale));
        // 42dp becomes pixels, truncated to int. For example, density 2.625 gives 110.25, which
        // becomes 110 px.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        ((LinearLayout.LayoutParams) imageView.getLayoutParams()).gravity = Gravity.CENTER;
        addView(imageView);
        textView = new lib3c_text_view(context);
        textView.setSingleLine();
        // Long names are cut in the middle, so both the start and the end (such as an extension)
        // stay visible.
        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        textView.setText(fname);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This is read before any setTextColor call, so it holds the text view's initial default
        // colour.
        defaultTextColor = textView.getTextColors().getDefaultColor();
    }

    public lib3c_browse_item(Context context) {
        super(context);
    }

    public void setIcon(int res) {
        Context context = getContext();
        if (AppState.getUseTallIcon())
            HueDrawables.applyHue(res, 0, context, imageView);
        else
            imageView.setImageResource(res);
    }

    public void setIcon(Bitmap icon) {
        SparseArray hueCache = HueDrawables.hueCache;
        // remove hue
        imageView.setTag(R.id.tag_hue, null);
        imageView.setImageBitmap(icon);
    }

    public void setFileName(String name) {
        textView.setText(name);
    }

    public void setTextSize(float size) {
        textView.setTextSize(size);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setDefaultTextColor() {
        textView.setTextColor(defaultTextColor);
    }

    public void setTextItalic(boolean italic) {
        ActivityHelper.setItalic(textView, italic);
    }
}
