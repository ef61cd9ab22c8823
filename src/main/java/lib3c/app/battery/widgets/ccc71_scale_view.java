/*
 * An ImageView that draws one line of text right-aligned, 5 pixels in from the right edge. Text
 * wider than the view is squeezed horizontally instead, and an optional underline runs along the
 * bottom. Text size and metrics come from a static Paint shared by every instance and built by
 * setFontSize. onMeasure uses the text width plus 5 and one line height whenever the parent does
 * not fix the size.
 */
package lib3c.app.battery.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.support.AppState;

@SuppressLint("AppCompatCustomView")
public class ccc71_scale_view extends ImageView {
	
	/**
	 * All instances share this static Paint. The first measure or draw before any setFontSize call
	 * sets it up at size 1.
	 */
	public static Paint paint;
	public static float lineHeight;
	public static float ascent;
	public int color = 0;
	public String text = null;
	public boolean underline = false;
	
	/**
	 * Sets the text size to 10 * size and measures the line height at that size. It then scales
	 * that height by display density and uses the result as the final text size, recording
	 * lineHeight and ascent there. For example, size 1 gives 10; a line height of 12 at density 2
	 * then gives 24.
	 */
	public static void setFontSize(Context context, float size) {
		Context app_ctx = context.getApplicationContext();
		if (app_ctx != null) {
			paint = new Paint();
			paint.setTextSize(10f * size);
			paint.setAntiAlias(true);
			Paint.FontMetrics fm = new Paint.FontMetrics();
			paint.getFontMetrics(fm);
			float one = fm.leading + fm.bottom - fm.top;
			one *=app_ctx.getResources().getDisplayMetrics().density;
			paint.setTextSize(one);
			paint.getFontMetrics(fm);
			lineHeight = fm.leading + fm.bottom - fm.top;
			ascent = -fm.top;
		}
	}

	public ccc71_scale_view(Context context) {
		super(context);
		
		if (AppState.isLightTheme())
			color = getResources().getColor(android.R.color.primary_text_light);
		else
			color = getResources().getColor(android.R.color.primary_text_dark);
	}

	public ccc71_scale_view(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (AppState.isLightTheme())
			color = getResources().getColor(android.R.color.primary_text_light);
		else
			color = getResources().getColor(android.R.color.primary_text_dark);		
	}

	public void setText(String _text) {
		text = _text;
		invalidate();
	}
	
	public String getText() {
		return text;
	}
	
	public void setUnderline(boolean _underline) {
		underline = _underline;
	}
	
	public void setTextColor(int color) {
		this.color = color;
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		if (paint == null)
			setFontSize(getContext(), 1.0f);
		// The Paint is shared, so its color is saved here and restored after drawing.
		int ocolor = paint.getColor();
		if (color != 0)
			paint.setColor(color);
		
		// This replaces a null text field for good, so getText returns "X" afterwards.
		if (text == null) text = "X";
		
		int width = getWidth();
		float tw = paint.measureText(text);
		if (tw > width) {
			// For example, a width of 100 and text 125 wide give a scale of 0.8, drawn from x = 0.
			float scalex = width / tw;
			paint.setTextScaleX(scalex);
			canvas.drawText(text, 0, ascent, paint);
			paint.setTextScaleX(1);
		} else {
			canvas.drawText(text, width - tw - 5, ascent, paint);
		}

		if (underline)
			canvas.drawLine(
					0, 
					canvas.getHeight() - 1, 
					canvas.getWidth(), 
					canvas.getHeight() - 1, 
					paint);
		
		if (color != 0)
			paint.setColor(ocolor);
	} 
	
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Before any Paint exists, the width from the spec is kept unchanged.
        if (text != null && paint != null) {
        	int wspec = MeasureSpec.getMode(widthMeasureSpec);
        	if (wspec == MeasureSpec.AT_MOST || wspec == MeasureSpec.UNSPECIFIED) {
        		w = (int) (5f + paint.measureText(text));
        	}
        }
        int hspec = MeasureSpec.getMode(heightMeasureSpec);
    	if (hspec == MeasureSpec.AT_MOST || hspec == MeasureSpec.UNSPECIFIED) {
    		// Builds the Paint at size 1 if needed, so that lineHeight is set before it is read.
    		if (paint == null)
    			setFontSize(getContext(), 1.0f);
    		h = (int) lineHeight;
    	}
        setMeasuredDimension(w,h);
    }
}
