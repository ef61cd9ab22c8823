/*
 * Builds one horizontal row of a battery history table, either from a BatteryRecord through
 * setHistory or from a pipe-separated string through setText. Both methods clear the row and
 * rebuild its children. setHistory lays out two thin colored strips, then the date, time, current,
 * optional rate, level, optional second-battery, voltage and temperature cells, and fills them
 * from the record. setText parses markers into a divider, a single label or per-column cells.
 * Clicks on current or rate cells reach the view switch listener through onClick. The layout
 * parameter objects and the hour-format and temperature-unit flags are static, so all rows share
 * them and each construction overwrites the flags.
 */
package lib3c.app.battery.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.BatteryManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.support.AppState;
import app.support.BatteryRecord;
import app.support.DateFormats;
import app.support.DeviceUtil;
import app.support.GraphHighlightListener;

import ccc71.bw.R;

import lib3c.ui.widgets.lib3c_text_view;

public class ccc71_history_row extends LinearLayout implements View.OnClickListener {
	public final Context context;
	public final AttributeSet attributes;
	public final boolean lightTheme;
	public String text = null;
	public static final LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	public static final LayoutParams weightParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
	/**
	 * Width is replaced in each constructor with 4 dp in pixels, for example 8 px at density 2.0.
	 * Because the object is static, the most recently constructed row sets the strip width for all
	 * rows.
	 */
	public static final LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	/**
	 * Fixed 25 pixel width for image cells in setText, not scaled by density.
	 */
	public static final LayoutParams imageParams = new LayoutParams(25, LayoutParams.MATCH_PARENT);
	/**
	 * Two pixel high line used when setText receives a lone underscore.
	 */
	public static final LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
	/**
	 * Stored by setHistory and handed to the listener by onClick.
	 */
	public boolean showPercent = false;
	/**
	 * When true, setHistory adds the second-battery columns and drops the rate column unless on a
	 * tablet. setText also makes the fifth cell of the last row clickable.
	 */
	public boolean extendedLayout = false;
	/**
	 * Chooses raw current, or current times voltage divided by 1000, for the current columns.
	 */
	public boolean showMA = true;
	/**
	 * Static and rewritten from the context by every constructor, so all rows format with the
	 * values of the latest one.
	 */
	public static boolean is24Hour = false;
	public static int scaleMode = -1;
	public GraphHighlightListener viewSwitchListener = null;
	
	public ccc71_history_row(Context context) {
		this(context, null);
	}

	/**
	 * Drops the text and detaches the children when the row is garbage collected.
	 */
	@Override
	public final void finalize() throws Throwable {
		super.finalize();
		text = null;
		removeAllViews();
	}
	
	public ccc71_history_row(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attributes = attrs;
		float factor = getResources().getDisplayMetrics().density;
		// The cast truncates, so density 1.5 gives exactly 6 px and density 1.33 gives 5 px.
		iconParams.width = (int) (4.0f * factor);
		is24Hour = DateFormat.is24HourFormat(context);
		scaleMode = AppState.getTemperatureUnit(context);
		lightTheme = AppState.isLightTheme();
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
		iconParams.leftMargin = 2;
		iconParams.rightMargin = 2;
	}

	public String getText() {
		return text;
	}
	
	/**
	 * Children are removed first, so the column set is rebuilt to match the current showMA,
	 * extendedLayout and device flags on every call.
	 */
	@SuppressLint("ResourceType")
	public void setHistory(BatteryRecord record, boolean showPercent) {
		// mark showing percent or raw
		this.showPercent = showPercent;
		
		// remove existing views
		removeAllViews();
		
		// check if we need to create the views or refresh them
		boolean isTablet = DeviceUtil.isTablet(context);
		ccc71_scale_view date = null;
		ccc71_scale_view time = null;
		ccc71_scale_view levelView = null;
		ccc71_scale_view secondLevelView = null;
		ccc71_scale_view secondMaView = null;
		ccc71_scale_view secondPercentView = null;
		ccc71_scale_view mv = null;
		ccc71_scale_view maView = null;
		ccc71_scale_view percentView = null;
		ccc71_scale_view temp = null;
		ImageView topIcon = null;
		ImageView bottomIcon = null;
		int count = getChildCount();
		if (count == 0) {
			// add date child view
			date = AppState.createScaleView(context, attributes);
			date.setId(R.id.hv_date);
			addView(date, textParams);
			
			// add time child view
			time = AppState.createScaleView(context, attributes);
			time.setId(R.id.hv_time);
			addView(time, textParams);
			
			// add mA child view
			maView = AppState.createScaleView(context, attributes);
			maView.setId(R.id.hv_ma);
			maView.setOnClickListener(this);
			maView.setLongClickable(true);
			if (lightTheme)
				maView.setBackgroundColor(0x0A000000);
			else
				maView.setBackgroundColor(0x0AFFFFFF);
			addView(maView, weightParams);
			
			// add mA child view (again)
			if ((isTablet) || (!extendedLayout && (((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) || (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)))) {
				percentView = AppState.createScaleView(context, attributes);
				percentView.setId(R.id.hv_percent_hour);
				percentView.setOnClickListener(this);
				percentView.setLongClickable(true);
				if (lightTheme)
					percentView.setBackgroundColor(0x0A000000);
				else
					percentView.setBackgroundColor(0x0AFFFFFF);
				addView(percentView, weightParams);
			}
			
			// add percent child view 
			levelView = AppState.createScaleView(context, attributes);
			levelView.setId(R.id.hv_percent);
			levelView.setText(String.valueOf(record.level));
			addView(levelView, weightParams);
			
			// add percent child view if extended
			if (extendedLayout) {
				secondMaView = AppState.createScaleView(context, attributes);
				secondMaView.setId(R.id.hv_ma2);
				secondMaView.setOnClickListener(this);
				secondMaView.setLongClickable(true);
				secondMaView.setBackgroundColor(0x0AFFFFFF);
				addView(secondMaView, weightParams);

				if (isTablet) {
					secondPercentView = AppState.createScaleView(context, attributes);
					secondPercentView.setId(R.id.hv_percent_hour2);
					secondPercentView.setOnClickListener(this);
					secondPercentView.setLongClickable(true);
					if (lightTheme)
						secondPercentView.setBackgroundColor(0x0A000000);
					else
						secondPercentView.setBackgroundColor(0x0AFFFFFF);
					addView(secondPercentView, weightParams);
				}
			
				// add percent child view
				secondLevelView = AppState.createScaleView(context, attributes);
				secondLevelView.setId(R.id.hv_percent2);
				addView(secondLevelView, weightParams);
			}
			
			// add mV child view
			mv = AppState.createScaleView(context, attributes);
			mv.setId(R.id.hv_mv);
			if (lightTheme)
				mv.setBackgroundColor(0x0A000000);
			else
				mv.setBackgroundColor(0x0AFFFFFF);
			addView(mv, weightParams);
			
			// add temp child view
			temp = AppState.createScaleView(context, attributes);
			temp.setId(R.id.hv_temp);
			addView(temp, weightParams);
			
			// add topIcon child view
			topIcon = new AppCompatImageView(context, attributes);
			// Index 0 places the strip before the date.
			addView(topIcon, 0, iconParams);
			
			// add bottomIcon child view
			bottomIcon = new AppCompatImageView(context, attributes);
			// Inserting at index 0 again pushes topIcon to position 1, so bottomIcon becomes the
			// leftmost child.
			addView(bottomIcon, 0, iconParams);
		}
		else {
			// all views are already created
			topIcon = (AppCompatImageView) getChildAt(0);
			bottomIcon = (AppCompatImageView) getChildAt(1);
			date = (ccc71_scale_view) getChildAt(2); 
			time = (ccc71_scale_view) getChildAt(3); 
			maView = (ccc71_scale_view) getChildAt(4); 
			levelView = (ccc71_scale_view) getChildAt(5); 

			if (extendedLayout) {
				secondMaView = (ccc71_scale_view) getChildAt(6);
				secondLevelView = (ccc71_scale_view) getChildAt(7); 
				mv = (ccc71_scale_view) getChildAt(8);
				temp = (ccc71_scale_view) getChildAt(9);
			}
			else {
				mv = (ccc71_scale_view) getChildAt(6); 
				temp = (ccc71_scale_view) getChildAt(7);
			}
		}
			
		@SuppressWarnings("deprecation")
		int year = 1900 + record.date.getYear();
		date.setText(year + "/" + DateFormats.twoDigits(record.date.getMonth() + 1) + "/" + DateFormats.twoDigits(record.date.getDate()));
		if (is24Hour) {
			time.setText(DateFormats.twoDigits(record.date.getHours()) + ":" + DateFormats.twoDigits(record.date.getMinutes()) + ":" + DateFormats.twoDigits(record.date.getSeconds()));
		} else {
			// Twelve-hour conversion: hour 0 shows as 12 am, hour 12 stays 12 pm, and hour 15
			// becomes 03 pm.
			int hour = record.date.getHours();
			String ext = "am";
			if (hour >= 12) {
				if (hour > 12) hour -= 12;
				ext = "pm";
			}
			else if (hour == 0)
				hour = 12;
			time.setText(DateFormats.twoDigits(hour) + ":" + DateFormats.twoDigits(record.date.getMinutes()) + ":" + DateFormats.twoDigits(record.date.getSeconds()) + " " + ext);
		}
		
		// With a separate rate column, the current cell always shows current or power. Without
		// one, showPercent puts the rate into the current cell instead. The percent sign from
		// DateFormats.percent is stripped so the cell holds just the number.
		if (percentView != null) {
			if (showMA) {
				maView.setText(String.valueOf(record.current));
			} else {
				// Power from current and voltage, for example 500 times 4000 divided by 1000 gives
				// 2000.
				maView.setText(String.valueOf(record.current * record.voltage / 1000));
			}
			percentView.setText(DateFormats.percent(record.averageRate).replace("%", ""));
		}
		else if (showPercent)
			maView.setText(DateFormats.percent(record.averageRate).replace("%", ""));
		else if (showMA)
			maView.setText(String.valueOf(record.current));
		else
			maView.setText(String.valueOf(record.current * record.voltage / 1000));
		
		levelView.setText(String.valueOf(record.level));
		
		// Second-battery cells follow the same rules as the first, with secondCharge as the rate
		// and altVoltage in place of current.
		if (secondMaView != null) {
			if (secondPercentView != null) {
				secondPercentView.setText(DateFormats.percent(record.secondCharge).replace("%", ""));
				if (showMA) {
					secondMaView.setText(String.valueOf(record.altVoltage));
				} else {
					secondMaView.setText(String.valueOf(record.altVoltage * record.voltage / 1000));
				}
			} else {
				if (showPercent)
					secondMaView.setText(DateFormats.percent(record.secondCharge).replace("%", ""));
				else if (showMA )
					secondMaView.setText(String.valueOf(record.altVoltage));
				else
					secondMaView.setText(String.valueOf(record.altVoltage * record.voltage / 1000));
			}
		}
		
		if (secondLevelView != null) { 
			secondLevelView.setText(String.valueOf(record.normalizedLevel));
		}
		
		mv.setText(String.valueOf(record.voltage));
		// Truncates the temperature to one decimal: 31.47 becomes 314.7, is cast to 314 and is
		// stored back into the record as 31.4.
		float rounded = record.temperature * 10.0f;
		if ((int) rounded != rounded)
			record.temperature = (int) rounded / 10.0f;
		// Converted to the unit chosen by the static scaleMode.
		temp.setText(String.valueOf(AppState.convertTemperature(scaleMode, record.temperature)));
		
		// The top strip is tinted only when the record has a top bar. Active uses alpha 0x70 and
		// inactive uses 0xB0. Because the strip is recreated on each call, it otherwise stays
		// uncolored.
		if (record.hasTopBar) {
			if (record.topBarActive) 
				topIcon.setBackgroundColor(0x70CCCC00);
			else 
				topIcon.setBackgroundColor(0xB0CCCC00);
		}
		
		// AC, USB and wireless tint the bottom strip green, blue and red. Any other status leaves it
		// untinted.
		if (record.plugged == BatteryManager.BATTERY_PLUGGED_AC) {
			// For each plug type, active records use alpha 0x60 and inactive records use 0xA0.
			if (record.bottomBarActive) 
				bottomIcon.setBackgroundColor(0x6020FF20); 
			else 
				bottomIcon.setBackgroundColor(0xA020FF20);
		} else if (record.plugged == BatteryManager.BATTERY_PLUGGED_USB) {
			if (record.bottomBarActive) 
				bottomIcon.setBackgroundColor(0x602020FF); 
			else 
				bottomIcon.setBackgroundColor(0xA02020FF);
		} else if (record.plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
			if (record.bottomBarActive) 
				bottomIcon.setBackgroundColor(0x60FF2020); 
			else 
				bottomIcon.setBackgroundColor(0xA0FF2020);
		}
	}

	/**
	 * Every clickable cell routes here. The clicked view is ignored, and the listener receives
	 * only showPercent.
	 */
	@Override
	public final void onClick(View v) {
		if (viewSwitchListener != null) {
			viewSwitchListener.toggleMaUnits(showPercent);
		}
	}

	public void setOnViewSwitch(GraphHighlightListener listener) {
		viewSwitchListener = listener;
	}

	public void setShowMA(boolean showMA) {
		this.showMA = showMA;
	}

	/**
	 * Clears the row, then parses the text. Empty text leaves the row empty, a leading underscore
	 * underlines the cells, and the rest is trimmed and split on '|'. For example, '_A|B|-1'
	 * yields sections A, B and -1, giving two underlined cells colored -1.
	 */
	@SuppressLint("ResourceType")
	public void setText(boolean last_row, String text) {
		this.text = text;
		removeAllViews();
		if (text.length() == 0)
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
			// One section: a centered label with the fixed id 1.
			if (sections.length == 1) {
				lib3c_text_view val = new lib3c_text_view(context, attributes);
				val.setText(sections[0]);
				val.setGravity(Gravity.CENTER);
				val.setId(1);
				addView(val, weightParams);
			}
			else if (sections.length == 2) {
				TextView title = new lib3c_text_view(context, attributes);
				title.setText(sections[0]);
				title.setGravity(Gravity.CENTER);
				// The color is parsed as a long and cast to int, so unsigned ARGB decimals fit.
				// For example, 4294901760 (0xFFFF0000) becomes -65536.
				title.setTextColor((int) Long.parseLong(sections[1]));
				addView(title, weightParams);
			}
			else {
				// Three or more sections: every section but the last becomes a cell, and the last
				// one is the default color. Empty sections are skipped but still use up an index,
				// so ids and column rules follow the section position.
				for (int i = 0; i < sections.length-1; i++) {
					if (sections[i].length() == 0) continue;
					int color = (int) Long.parseLong(sections[sections.length-1]);
					ccc71_scale_view val = AppState.createScaleView(context, null);
					val.setId(i);
					// 'R.' followed by a decimal resource id makes an image cell. An image at
					// position 0 sets hasIcon.
					if (sections[i].charAt(0) == 'R' && sections[i].charAt(1) == '.') {
						AppCompatImageView imgView = new AppCompatImageView(context, attributes);
						imgView.setImageResource(Integer.parseInt(sections[i].substring(2)));
						imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						imgView.setId(i);
						addView(imgView, imageParams);
						if (i == 0) hasIcon = true;
						continue;
					}
					if (sections[i].charAt(0) == '@') {
						// "@color@text" splits into an empty string, the color and the text. This
						// color is parsed as a long and cast, like the default color.
						String[] subsections = sections[i].split("@");
						if (subsections.length == 3) {
							color = (int) Long.parseLong(subsections[1]);
							val.setText(subsections[2]);
						}
						else val.setText(sections[i]);
					}
					else val.setText(sections[i]);
					// On the last row, the first two cells get alpha 1, which is nearly invisible,
					// and the others keep their default color. On other rows, any nonzero color is
					// applied.
					if (last_row && i <= 1) val.setTextColor(0x01000000);
					else if (!last_row && color != 0) val.setTextColor(color);
					// Clickable cells on the last row are index 2, plus index 4 with extended
					// layout. Their clicks go to onClick.
					if ((last_row) && ((i == 2) || ((i == 4) && (extendedLayout)))) {
						val.setOnClickListener(this);
						val.setLongClickable(true);
					}
					if (underlined) val.setUnderline(true);
					// Cells from index 2 on share the leftover width by weight. Indexes 0 and 1
					// wrap their content.
					if ((i > 1) && (!((hasIcon) && (i == 1))))
						addView(val, weightParams);
					else
						addView(val, textParams);
				}
			}
		}
	}
}
