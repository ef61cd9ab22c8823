/*
 * Builds a horizontal row from a pipe-separated string, turning each section into a label, scaled
 * text cell or image. A lone underscore draws a divider, one or two sections give a centered
 * label, and three or more give per-column cells whose last section is the default color. Only the
 * third cell of the last row gets a click handler, the ActionClickListener held by the row. The
 * layout parameter objects are static and shared by all rows.
 */
package lib3c.app.battery.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.support.ActionClickListener;
import app.support.AppState;
import app.support.GraphHighlightListener;

import lib3c.ui.widgets.lib3c_label;

public class ccc71_history_text_row extends LinearLayout {
	/**
	 * Built once per row and attached to the clickable cell in setText.
	 */
	public final ActionClickListener clickListener = new ActionClickListener(this, 4);
	public final Context context;
	public final AttributeSet attributes;
	public String text = null;
	public static final LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	public static final LayoutParams weightParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
	/**
	 * Fixed 25 pixel image width, not scaled by density.
	 */
	public static final LayoutParams imageParams = new LayoutParams(25, LayoutParams.MATCH_PARENT);
	public static final LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
	public GraphHighlightListener viewSwitchListener = null;
	
	public ccc71_history_text_row(Context context) {
		this(context, null);
	}

	@Override
	public final void finalize() throws Throwable {
		super.finalize();
		text = null;
		removeAllViews();
	}
	
	public ccc71_history_text_row(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attributes = attrs;
	}
	
	static {
		textParams.leftMargin = 5;
		textParams.rightMargin = 5;
		textParams.gravity = Gravity.CENTER;
		imageParams.leftMargin = 2;
		imageParams.rightMargin = 2;
		imageParams.gravity = Gravity.CENTER;
		weightParams.leftMargin = 5;
		weightParams.rightMargin = 5;
		weightParams.gravity = Gravity.CENTER;
	}

	public String getText() {
		return text;
	}
	

	public void setOnViewSwitch(GraphHighlightListener listener) {
		viewSwitchListener = listener;
	}

	/**
	 * Clears the row before parsing, so each call replaces the previous content. Empty text leaves
	 * the row empty. A leading underscore underlines all cells, and a lone underscore draws a 2
	 * pixel divider in the usage color.
	 */
	@SuppressLint("ResourceType")
	public void setText(boolean last_row, String text) {
		this.text = text;
		removeAllViews();
		if (text.isEmpty())
			return;
		boolean hasIcon = false;
		boolean underlined = false;
		if (text.charAt(0) == '_') 
			underlined = true;
		if ((underlined) && (text.length() == 1)) {
			View divider = new View(context, attributes);
			ShapeDrawable myShape = new ShapeDrawable(new RectShape());
			myShape.getPaint().setColor(AppState.getUsageColor());
			divider.setBackground(myShape);
			addView(divider, dividerParams);
			return;
		}
		else {
			String[] sections;
			if (underlined)
				sections = text.substring(1).trim().split("\\|");
			else
				sections = text.trim().split("\\|");
			if (sections.length == 1) {
				lib3c_label val = new lib3c_label(context, attributes);
				val.setText(sections[0]);
				val.setGravity(Gravity.CENTER);
				val.setId(1);
				addView(val, weightParams);
			}
			else if (sections.length == 2) {
				TextView title = new lib3c_label(context, attributes);
				title.setText(sections[0]);
				title.setGravity(Gravity.CENTER);
				// Parsed as a long and cast, so 4294901760 (0xFFFF0000) becomes -65536.
				title.setTextColor((int) Long.parseLong(sections[1]));
				addView(title, weightParams);
			}
			else {
				// Every section but the last becomes a cell. Empty sections are skipped but keep
				// their index, so ids and column rules follow the section position.
				for (int i = 0; i < sections.length-1; i++) {
					if (sections[i].isEmpty()) continue;
					int color = (int) Long.parseLong(sections[sections.length-1]);
					ccc71_scale_view val = AppState.createScaleView(context, attributes);
					
					val.setId(i);
					if (sections[i].charAt(0) == 'R' && sections[i].charAt(1) == '.') {
						// A resource id of 0 leaves the image empty, but the 25 pixel slot is
						// still added.
						int resId = Integer.parseInt(sections[i].substring(2));
						AppCompatImageView imgView = new AppCompatImageView(context, attributes);
						if (resId != 0) imgView.setImageResource(resId);
						imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						imgView.setId(i);
						addView(imgView, imageParams);
						if (i == 0) hasIcon = true;
						continue;
					}
					if (sections[i].charAt(0) == '@') {
						// '@color@text' splits into an empty first string, the color and the text.
						// Any other shape is shown verbatim.
						String[] subsections = sections[i].split("@");
						if (subsections.length == 3) {
							color = (int) Long.parseLong(subsections[1]);
							val.setText(subsections[2]);
						}
						else val.setText(sections[i]);
					}
					else val.setText(sections[i]);
					// On the last row, the first two cells are drawn with alpha 1, which is nearly
					// invisible.
					if (last_row && i <= 1)
						val.setTextColor(0x01000000);
					else if (!last_row && color != 0)
						val.setTextColor(color);
					// Only index 2 of the last row is clickable in this row type.
					if ((last_row) && (i == 2)) {
						val.setOnClickListener(clickListener);
					}
					if (underlined) val.setUnderline(true);
					// Cells from index 2 on stretch by weight, while indexes 0 and 1 wrap their
					// content.
					if ((i > 1) && (!((hasIcon) && (i == 1))))
						addView(val, weightParams);
					else
						addView(val, textParams);
				}
			}
		}
	}
}
