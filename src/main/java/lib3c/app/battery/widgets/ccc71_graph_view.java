/*
 * Draws battery history as a time graph inside an Android view, with hour grid lines, value
 * labels, an optional second-battery curve, shading for changed levels, and screen and plug bars.
 * setData copies the records and picks a value range. onSizeChanged fixes the plot rectangle that
 * onDraw reads. onDraw turns each record's date and value into pixels within a window that ends at
 * anchorDate minus the shift. Touch events go to a GestureHandler that receives this view as the
 * GraphView, and xToShift and zoomBy are the entry points for moving and zooming that window;
 * setShift and setZoomFactor clamp the values and redraw. The constructor also writes shared
 * colors into AppState and into the static text colors.
 */
package lib3c.app.battery.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.support.AppState;
import app.support.BatteryHistoryDatabase;
import app.support.GraphEventListener;
import app.support.GestureHandler;
import app.support.GraphView;
import app.support.BatteryRecord;
import app.support.BatteryLimits;
import app.support.GraphMarker;
import app.support.GraphMode;
import app.support.DataAccess;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ccc71_graph_view extends View implements GraphView {
	/**
	 * Static, so every instance uses the color chosen by the theme check of the most recently
	 * constructed view.
	 */
	public static int textColor = Color.WHITE;
	public static int highlightColor = 0xA0F0F050;
	
    public String title;
    public String baseTitle;
    /**
     * Each shift unit moves the window scale * 120 / zoomFactor seconds, so at zoom 1 one unit is
     * 600 seconds.
     */
    public final float scale = 5;
    /**
     * setZoomFactor keeps this between 1 and 120. The window is 432000 / zoomFactor seconds long:
     * five days at 1 and one hour at 120.
     */
    public float zoomFactor = 1;
    /**
     * How far the window's right edge lies before anchorDate, in shift units. setShift keeps it at
     * or above 0.
     */
    public float shift = 0;
	public GraphMode graphType = GraphMode.Percent;
	/**
	 * Value range used when autoScale is off. setData refills it from BatteryHistoryDatabase.stats
	 * when those exist.
	 */
	public int maxValue = 1;
	public int minValue = 0;
	public Date anchorDate = new Date();
	public final Paint paint = new Paint();
	/**
	 * The view's own list of records. setShift bounds scrolling by the date at index 0, and the
	 * onDraw scan takes the first record past each window edge, so both rely on the list rising in
	 * date.
	 */
	public final ArrayList<BatteryRecord> data = new ArrayList<BatteryRecord>();
	public boolean secondBattery;
	public final int padding;
	public final int left;
	public boolean showMarkers = true;
	public GraphMarker[] markers = null;
	public boolean showLabels = false;
	public boolean autoScale = true;

	public boolean themeColor = true;
	public final Path primaryPath = new Path();
	public final Path secondaryPath = new Path();
	public final Context context;
	public final SimpleDateFormat dateFormat;
	/**
	 * Minimum pixels per hour needed for hourly grid lines; at or below it onDraw draws 12-hour
	 * lines. It also serves as the inset of the touch area.
	 */
	public final int tickThreshold;
	public GraphEventListener onEvent = null;
	/**
	 * Set to false when a press starts outside the plot, so the rest of that gesture bypasses the
	 * gesture handler.
	 */
	public boolean touchActive = true;
	public final int inset;
	/**
	 * Highlight bounds in epoch milliseconds. onDraw outlines the range only when both are
	 * nonzero.
	 */
	public long highlightStart;
	public long highlightEnd;
	/**
	 * Filled by onSizeChanged. Until then right and bottom are 0, so onDraw has no plot area.
	 */
	public int width;
	public int height;
	public int top;
	public int right;
	public int bottom;
	/**
	 * Changed-level shading is skipped for a record closer than this to the previous one; 0 turns
	 * the test off.
	 */
	public int minGapMillis;
	/**
	 * Segment colors for the plain curve: falling, rising while plugged is neither USB nor
	 * wireless, rising on USB, rising on wireless, and flat.
	 */
	public final int lowerColor;
	public final int defaultColor;
	public final int usbColor;
	public final int wirelessColor;
	public final int equalColor;

	public final GestureHandler touchHandler;
	public int temperatureUnit;
	public String temperatureUnitLabel;

	@Override
	public final float xToShift(float pixels) {
		// Adds the pixel delta straight to shift and returns the clamped value, so one pixel of
		// drag equals one shift unit (600 s at zoom 1).
		return setShift(shift+pixels);
	}

	@Override
	public final void zoomBy(float factor) {
		// Multiplies instead of setting, so repeated pinch steps compound. setZoomFactor clamps
		// the product to 1..120.
		setZoomFactor(zoomFactor*factor);
	}

	public final int getPlotValue(BatteryRecord item) {
		// The value is chosen by the mode's ordinal, not its constant, so reordering GraphMode
		// changes which field is plotted. Ordinal 2 stores the converted temperature times 10 as
		// an int to keep one decimal. Ordinal 4 multiplies voltage by current and divides by 1000,
		// for example 4000 * 500 / 1000 = 2000.
		switch (this.graphType.ordinal()) {
    		case 3:
    			return item.voltage;
    		case 2:
    			return (int) (10 * (AppState.convertTemperature(temperatureUnit, item.temperature)));
    		case 1:
    			return item.current;
    		case 4:
    			return item.voltage * item.current / 1000;
    		case 5:
    			return item.averageRate;
    		default:
    			return item.level;
		}
	}

	public final int getSecondaryPlotValue(BatteryRecord item) {
		// Uses the same ordinals as getPlotValue but reads the second-battery fields. Ordinals 1
		// and 2 return the same value as the main curve.
		switch (this.graphType.ordinal()) {
			case 3:
				return item.altVoltage;
			case 2:
				return (int) (10 * (AppState.convertTemperature(temperatureUnit, item.temperature)));
			case 1:
				return item.current;
			case 4:
				return item.altVoltage * item.current / 1000;
			case 5:
				return item.secondCharge;
			default:
				return item.normalizedLevel;
		}
	}
	
	public ccc71_graph_view(Context context) {
		this(context, null);
	}
	
	public ccc71_graph_view(Context context, AttributeSet attrs) {
		super(context, attrs);

		touchHandler = new GestureHandler(context);
		this.context  = context;
		
		// Day number and time are separated by '|'. A 12-hour clock with an AM/PM marker is used
		// unless the system uses 24-hour time, and Locale.US keeps the marker in English.
		boolean is24h = android.text.format.DateFormat.is24HourFormat(context);
		if (is24h) dateFormat = new SimpleDateFormat("dd|HH:mm", Locale.US);
		else dateFormat = new SimpleDateFormat("dd|hh:mm aa", Locale.US);
		
		// Sizes scale with screen density. At density 2, padding is 24 px, the left margin 80 px,
		// and both the tick threshold and the touch inset 10 px.
		float scaleFactor = context.getResources().getDisplayMetrics().density;
		padding = (int) (12 * scaleFactor);
		left = (int) (40 * scaleFactor);
		tickThreshold = (int) (5 * scaleFactor);
		inset = tickThreshold;
		
		// Edit-mode previews skip the theme lookup and get the dark colors. These writes go to
		// shared static state, so every view reading them uses the colors picked by the last view
		// constructed.
		if (!isInEditMode() && AppState.isLightTheme()) {
			AppState.borderColor = 0x60000000;
			AppState.gridColor = 0x30000000;
			textColor = Color.BLACK;
			AppState.dayLineColor = 0xD0000000;
			AppState.halfDayLineColor = 0x80000000;
			highlightColor = 0xF0F05050;
			lowerColor = 0xFFCC2020;
			defaultColor = 0xFF20CC20;
			usbColor = 0xFF2020CC;
			wirelessColor = 0xFFCC2020;
			equalColor = Color.BLACK;
		}
		else {
			AppState.borderColor = 0x60FFFFFF;
			AppState.gridColor = 0x30FFFFFF;
			textColor = Color.WHITE;
			highlightColor = 0xF0F0F050;
			lowerColor = 0xFFFF2020;
			defaultColor = 0xFF20FF20;
			usbColor = 0xFF2020FF;
			wirelessColor = 0xFFFF2020;
			equalColor = Color.WHITE;
			AppState.dayLineColor = 0x80A0A0FF;
			AppState.halfDayLineColor = 0x60FFFFA0;
		}

		// Render with a software layer
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Keeps the current anchorDate. The int form resolves a string resource for the title.
	 */
	public void setData(GraphMode type, ArrayList<BatteryRecord> history, int title) {
		this.setData(type, history, title, anchorDate);
	}

	public void setData(GraphMode type, ArrayList<BatteryRecord> history, String title) {
		this.setData(type, history, title, anchorDate);
	}
	
	@SuppressWarnings("deprecation")
	public void setData(GraphMode type, ArrayList<BatteryRecord> history, int title, java.util.Date anchor) {
		this.setData(type, history, context.getResources().getString(title), anchor);
	}
	
	@SuppressWarnings("deprecation")
	public void setData(GraphMode type, ArrayList<BatteryRecord> history, String title, java.util.Date anchor) {
		// A null history leaves the previous data, title and range untouched and does not redraw.
		if (history == null) return;
		
		this.graphType = type;
		this.title = title;
		this.baseTitle = title;

		// A null anchor keeps the current window end.
		if (anchor != null) {
			anchorDate = anchor;
		}
		
		// Copying into the field's own list means later changes to the history list itself do not
		// alter the graph.
		data.clear();
		data.addAll(history);
		// Monitoring interval times 2000, so an interval of 60 gives 120000. A negative result
		// becomes 0, which turns off the gap test in onDraw.
		minGapMillis = AppState.getBatteryMonitoringInterval(getContext()) * 2000;
		if (minGapMillis < 0) minGapMillis = 0;

		// Reset from baseTitle so the temperature suffix added below is not appended again on
		// every call.
		this.title = baseTitle;
		// Without stats, maxValue and minValue keep their earlier values. With autoScale on,
		// onDraw replaces them anyway.
		BatteryLimits stats = BatteryHistoryDatabase.stats;
		if (stats != null) {
			switch (this.graphType.ordinal()) {
    			case 0:
    				maxValue = 100;
    				minValue = 0;
    				break;
    			case 1:
    				maxValue = stats.minVoltage;
    				minValue = stats.maxVoltage;
    				break;
    			case 2:
    				// Reads temperatureUnitLabel and temperatureUnit, so setTemperatureUnit must
    				// be called before setData for the title and range to use the right unit.
    				this.title = DataAccess.appendAndBuild(new StringBuilder().append(this.title).append(" ("), temperatureUnitLabel, ")");
    				maxValue = (int) (10 * (AppState.convertTemperature(temperatureUnit, stats.minTemperature)));
    				minValue = (int) (10 * (AppState.convertTemperature(temperatureUnit, stats.maxTemperature)));
    				break;
    			case 3:
    				maxValue = stats.minCurrent;
    				minValue = stats.maxCurrent;
    				break;
    			case 4:
    				maxValue = stats.minVoltage * stats.minCurrent / 1000;
    				minValue = stats.maxVoltage * stats.minCurrent / 1000;
    				break;
    			case 5:
    				maxValue = (int) stats.minRate;
    				minValue = (int) stats.maxRate;
    				break;
			}
		}

		this.invalidate();
	}

	public void setSecondBattery(boolean second) {
		// Only these four modes can show the second curve; any other mode forces the flag off. The
		// view redraws only when the flag actually changes.
		if (graphType == GraphMode.Consumption || graphType == GraphMode.ConsumptionW || graphType == GraphMode.Percent || graphType == GraphMode.PercentHour) {
			if (secondBattery != second) {
				secondBattery = second;
				this.invalidate();
			}
		}
		else if (secondBattery) {
			secondBattery = false;
			this.invalidate();
		}
	}
	
	public void setMarkers(GraphMarker[] markers) {
		// Passes the current showMarkers, so that flag stays as it is.
		this.setMarkers(markers, showMarkers);
	}

	public void setMarkers(GraphMarker[] markers, boolean cascade) {
		// A null or empty array clears the markers but leaves showMarkers unchanged. A non-empty
		// one also sets showMarkers from cascade.
		if (markers == null || markers.length == 0) {
			this.markers = null;
		}
		else {
			this.markers = markers;
			this.showMarkers = cascade;
		}
		this.invalidate();
	}

	public boolean getAutoScale() {
		return autoScale;
	}
	
	public void setAutoScale(boolean scale) {
		autoScale = scale;
	}
	
	public final float setShift(float shift) {
		this.shift = shift;
		if (data != null && !data.isEmpty()) {
			// The upper bound puts the window's left edge at the first record, measured back from
			// now rather than from anchorDate. offset * 600 / zoomFactor seconds equals the
			// record's age minus the window length. Example: a record 864000 s old at zoom 1 gives
			// (7200 - 3600) / 5 = 720 units, which is 432000 s back.
			float offset = ((new Date().getTime() - data.get(0).date.getTime()) / 1000.0F * zoomFactor / 120 - 3600) / scale;
			if (this.shift > offset) this.shift = offset;		
		}
		else {
			this.shift = 0;
		}
		// A first record younger than the window length makes offset negative, and no data sets 0;
		// both end at 0 here.
		if (this.shift < 0) this.shift = 0;

		this.invalidate();
		return this.shift;
	}

	@Override
	public float getShift() {
    	return shift;
	}

	@Override
	public float getZoomFactor() {
    	return zoomFactor;
	}

	public void setZoomFactor(float factor) {
		if (zoomFactor != factor) {
			// orig is the window end's distance before anchorDate in seconds at the old zoom, and
			// oldLength is the old window length.
			float orig = shift * scale * 120 / zoomFactor;
			float oldLength = 60 * 60 * 120 / zoomFactor;
			zoomFactor = factor;
			if (zoomFactor < 1) zoomFactor = 1;
			else if (zoomFactor > 120) zoomFactor = 120;
			// Example: from zoom 1 to 2 at shift 0, orig=0, oldLength=432000, newLength=216000, so
			// newShift = 108000/300 = 360. The centre stays 216000 s before the anchor. setShift
			// then clamps the result.
			float newLength = 60 * 60 * 120 / zoomFactor;

			// Keep date centered or anchored to right border
			float newShift = (orig - (newLength - oldLength) / 2) / (scale * 120 / zoomFactor);
			
			// setShift also redraws, and it moves the window again if the new shift passes its
			// bounds.
			setShift(newShift);
			this.invalidate();
		}
	}

	public void setThemeColor(boolean theme) {
		if (theme != themeColor) {
			// While secondBattery is on, themeColor stays true even if false is passed. Passing
			// the current value does nothing.
			themeColor = theme || secondBattery;
			this.invalidate();
		}
	}

	/**
	 * Formats the window length as days then hh:mm:ss, padding each part to two digits once a
	 * higher part exists. Zoom 1 gives 432000 s, shown as 5d 00:00:00. Zoom 45 gives 9600 s, shown
	 * as 02:40:00. Zoom 120 gives 3600 s, shown as 01:00:00.
	 */
	public String getLengthString() {
		int seconds = (int) (getMaxVisibleLength() / zoomFactor);
		String text = seconds%60 + "";
		if (text.length() == 1) text = '0' + text;
		int minutes = seconds/60;
		if (minutes > 0) {
			text = minutes%60 + ":" + text;
			if (text.length() == 4) text = '0' + text;
			int hours = minutes/60;
			if (hours > 0) {
				text = hours%24 + ":" + text;
				if (text.length() == 7) text = '0' + text;
				int days = hours/24;
				if (days > 0) {
					text = days%30 + "d " + text;
				}
			}
		}
		return text;
	}

	public int getMaxVisibleLength() {
		// 432000 seconds, which is five days at zoom 1.
		return 60*60*120;
	}
	
	public String getGridLengthString() {
		return "1h";
	}
	
	public Date[] getDateRange() {
		// Same arithmetic as onDraw. end is anchorDate, or now when that is null, minus shift *
		// 600 / zoomFactor seconds; start is 432000 / zoomFactor seconds earlier. The int casts
		// drop fractional seconds.
		Calendar cal = Calendar.getInstance();
		if (anchorDate == null) cal.setTime(new Date());
		else cal.setTime(anchorDate);
		cal.add(Calendar.SECOND, (int) (-shift * scale * 120 / zoomFactor));
		Date end = cal.getTime();
		cal.add(Calendar.SECOND, (int) (-60 * 60 * 120 / zoomFactor));
		Date start = cal.getTime();
    	return new Date[] { start, end };
	}
	
	@Override
	public GraphEventListener getOnEvent() {
		return onEvent;
	}

	public void setOnEvent(GraphEventListener listener) {
		onEvent = listener;
	}

	@Override
	public final void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	try {
    		// With no records nothing is drawn at all, not even the border.
    		if (data.isEmpty()) return;
    		int cacheColor = getDrawingCacheBackgroundColor();
    		if (cacheColor != 0) { 
    			canvas.drawColor(cacheColor);
    		}
    		paint.setDither(true);
    		paint.setAntiAlias(true);
    		paint.setStrokeWidth(1);

			// Each bar row is padding - 2 high. With labels shown, two rows plus gaps (2 *
			// padding) come off the bottom of the plot.
			int usableHeight = padding - 2;
	    	int barsOffset = 0;
	    	if (showLabels) {
	    		barsOffset = 2 * (usableHeight + 2);
	    	}
	    	int markersOffset = 0;
	    	if (markers != null && showMarkers) {
	    		// Markers push the top of the plot down by half the padding.
	    		markersOffset = padding >> 1;
	    	}
	    	final int left = this.left;
	    	final int right = this.right;
	    	final int top = this.top + markersOffset;
	    	final int bottom = this.bottom - barsOffset;
	    	
	    	// Draw border lines
	    	paint.setColor(AppState.borderColor);
			canvas.drawLine(left, top, left, bottom, paint);
			canvas.drawLine(right, top, right, bottom, paint);
			canvas.drawLine(left, bottom, right, bottom, paint);
			canvas.drawLine(left, top, right, top, paint);
			
			// A single record gets only the frame, grid and text; the curve needs two.
			final boolean hasData = (data.size() >= 2);
			
	    	// Compute date range
	    	final Calendar cal = Calendar.getInstance();
	    	// A null anchor is replaced by the current time and kept, so later draws stay at that
	    	// time instead of following the clock.
	    	if (anchorDate == null) {
	    		anchorDate = new Date();
	    	}
	    	cal.setTime(anchorDate);
	    	cal.add(Calendar.SECOND, (int) (-shift * scale * 120 / zoomFactor));
	    	final Date max_date = cal.getTime();
	    	final String max_date_str = dateFormat.format(max_date);
	    	cal.setTime(max_date);
	    	cal.add(Calendar.SECOND, (int) (-60 * 60 * 120 / zoomFactor));
	    	final Date min_date = cal.getTime();
	    	final String min_date_str = dateFormat.format(min_date);
	    	final long min_time = min_date.getTime();
	    	final long max_time = max_date.getTime();
	    	
	    	// Compute max value
	    	int maxVal = maxValue;
	    	int minVal = minValue;
	    	// Avoids a zero range, which would divide by zero in the pixel scaling below.
	    	if (minVal == maxVal) maxVal++;
	    	
	    	// Scan for any out of range
	    	int min_record = -1;
	    	int max_record = -1;
	    	int sz = data.size();
	    	for (int i = 0; i < sz; ++i) {
	    		BatteryRecord item = data.get(i);
	    		// Null records or dates are skipped only in this scan.
	    		if (item == null || item.date == null) continue;
	    		long time = item.date.getTime();
	    		if (min_record == -1) {
	    			if (time > min_time) {
	    				min_record = i - 2;
	    			}
	    		}
	    		if (max_record == -1) {
	    			if (time >= max_time) {
	    				max_record = i + 1;
	    			}
	    		}
	    	}
	    	
	    	// limits
	    	if (min_record > sz) min_record = sz - 1;
	    	if (max_record > sz) max_record = sz - 1;
	    	// A window starting before the first or second record gives -2 or -1 here, which
	    	// becomes 0. When no record reaches the window start, min_record stays -1 and also
	    	// becomes 0.
	    	if (min_record < 0) min_record = 0;
	    	if (max_record < 0) max_record = sz;
	    	// When no record reaches the window end, max_record is still -1 and becomes sz here, so
	    	// the loops run up to the last record.
	    	if (max_record < min_record) max_record = sz - 1;

	    	// Scans only records min_record + 1 to max_record - 1, adding second-battery values
	    	// when that curve is on. The start record at min_record is not counted, so it can fall
	    	// outside the range.
	    	if (autoScale) {
	    		int min_v = Integer.MAX_VALUE;
	    		int max_v = Integer.MIN_VALUE;
	    		for (int i = min_record + 1; i < max_record; ++i) {
	    			BatteryRecord item = data.get(i);
	    			int value = getPlotValue(item);
	    			if (value > max_v) max_v = value;
	    			if (value < min_v) min_v = value;
	    			if (secondBattery) {
	    				value = getSecondaryPlotValue(item);
	    				if (value > max_v) max_v = value;
	    				if (value < min_v) min_v = value;
	    			}
	    		}
	    		// A flat series is widened by one before AppState rounds the ends outward. The
	    		// last check keeps maxVal above minVal so value_delta stays positive.
	    		if (max_v == min_v) max_v = min_v + 1;
	    		minVal = AppState.roundDown(min_v);
	    		maxVal = AppState.roundUp(max_v);
	    		if (minVal >= maxVal) maxVal = minVal + 1;
	    	}
	    	
	    	canvas.clipRect(0, 0, this.width, this.height);
	    	
	    	final int div;
	    	// Labels are divided by div and a trailing .0 is dropped. With div 10, a value of 250
	    	// prints as 25 and 255 as 25.5.
	    	if (this.graphType == GraphMode.Temperature) {
	    		div = 10;
	    	}
	    	else if (this.graphType == GraphMode.PercentHour) {
	    		div = 100;
	    	}
	    	else div = 1;
	    	
	    	final String max_value_str;
	    	if (div != 1) max_value_str = ((float) maxVal / div + "").replace(".0", "");
	    	else max_value_str = maxVal + "";
	    	final String min_value_str;
	    	if (div != 1) min_value_str = ((float) minVal / div + "").replace(".0", "");
	    	else min_value_str = minVal + "";
	    	
	    	// Draw max and min text
	    	paint.setTextSize(padding);
	    	paint.setColor(textColor);
			float text_width = paint.measureText(max_value_str);
			// Right-aligned 2 px left of the plot. The +5 moves the baseline down so the text sits
			// roughly centered on the edge line.
			canvas.drawText(max_value_str, 0, max_value_str.length(), left - text_width - 2, top + 5, paint);
			text_width = paint.measureText(min_value_str);
			canvas.drawText(min_value_str, 0, min_value_str.length(), left - text_width - 2, bottom + 5, paint);
			
			// Baseline of the title and of the date range
			final int label_y = this.bottom + padding;
			text_width = paint.measureText(title);
			canvas.drawText(title, 0, title.length(), (left + right - text_width) / 2, label_y + 5, paint); 
			
			// Compute graph scale
			final int width = right - left;
			// Pixels per hour, since the window spans 120 / zoomFactor hours. A width of 600 gives
			// 5 at zoom 1 and 10 at zoom 2.
			final double timeFactor = width * zoomFactor / 120.0F;
			paint.setColor(AppState.gridColor);
			
			// With a tick threshold of 5 px, the 600 px example at zoom 1 gives 5, which is not
			// above it, so 12-hour lines are drawn.
			if (timeFactor > tickThreshold) {
				// one line per hour
				int seconds = max_date.getMinutes() * 60;
				seconds += max_date.getSeconds();
				int hour = max_date.getHours();
				float seconds_offset = (float) ((seconds * timeFactor) / 3600.0);
				for (float x = right; x - seconds_offset > left; x -= timeFactor) {
					// hour is the clock hour of the current line. Midnight (hour 24) gets the day
					// color and noon the half-day color.
					if (hour%24 == 0) {
						paint.setColor(AppState.dayLineColor);
						canvas.drawLine(x - seconds_offset, top, x - seconds_offset, bottom, paint);
					}
					else if (hour%12 == 0) {
						paint.setColor(AppState.halfDayLineColor);
						canvas.drawLine(x - seconds_offset, top, x - seconds_offset, bottom, paint);
					}
					else {
						paint.setColor(AppState.gridColor);
						canvas.drawLine(x - seconds_offset, top, x - seconds_offset, bottom, paint);
					}
					// Counting down, hour 0 is stored as 24 so the midnight test hour%24 == 0
					// matches.
					if (--hour == 0) hour = 24;
				}
			}
			else {
				// one line every 12 hours
				int hrs = max_date.getHours()%12;
				int seconds = hrs * 3600;
				seconds += max_date.getMinutes()*60;
				seconds += max_date.getSeconds();
				float seconds_offset = (float) (seconds * timeFactor / 3600);
				int hour = max_date.getHours();
				hour -= hour%12;
				for (float x = right; x - seconds_offset > left; x -= timeFactor * 12) {
					if (hour%24 == 0) {
						paint.setColor(AppState.dayLineColor);
					}
					else {
						paint.setColor(AppState.halfDayLineColor);
					}
					canvas.drawLine(x - seconds_offset, top, x - seconds_offset, bottom, paint);
					// hour alternates between 12 and 24 going left, so midnight lines keep the day
					// color.
					if (hour-12 <= 0) hour += 12;
					else hour -= 12;
				}
			}
			
			// Compute value scale
			final int valueHeight = bottom - top;
			final int value_delta = maxVal - minVal;
			
			// Position of the zero value
			float centerline = (float) bottom + ((float) valueHeight * minVal) / value_delta;
			if (centerline > bottom) centerline = bottom;
			if (centerline > this.top && centerline < bottom) {
				// Draw centerline
				paint.setColor(AppState.halfDayLineColor);
				canvas.drawLine(left, centerline, right, centerline, paint);
				text_width = paint.measureText("0");
				paint.setColor(textColor);
				canvas.drawText("0", 0, 1, left - text_width - 2, centerline + 5, paint);
				
				paint.setColor(AppState.gridColor);
				// Grid lines every tenth of the height, stepping outward from the zero line so one
				// line lands on 0.
				float sep = (float) valueHeight / 10;
				for (float offset = centerline + sep; offset < bottom; offset += sep) {
					canvas.drawLine(left, offset, right, offset, paint);
				}
				for (float offset = centerline - sep; offset > top; offset -= sep) {
					canvas.drawLine(left, offset, right, offset, paint);
				}
				
				// show grid numbers
				if (hasData && value_delta > 1) {
					// When lines are padding or less apart, labels go on every second line so the
					// text does not overlap. Example: valueHeight 200 gives sep 20, and with
					// padding 24 the step becomes 40.
					float step = sep <= padding ? sep * 2 : sep;
					paint.setColor(textColor);
					String prev = "";
					for (float offset = centerline + step; offset < bottom - padding; offset += step) {
						// Converts the line's pixel height back to a value; below the zero line
						// one more is subtracted. Labels equal to the previous one, to 0 or to the
						// min label are skipped.
						int curr = (int) ((bottom - offset) * value_delta / valueHeight + minVal - 1);
						String str = null;
						if (div != 1) str = ((float) curr / div + "").replace(".0", "");
						else str = curr + "";
						if (!str.equals(prev) && !str.equals("0") && !str.equals(min_value_str)) {
							text_width = paint.measureText(str);
							canvas.drawText(str, 0, str.length(), left - text_width - 2, offset + 5, paint);
							prev = str;
						}
					}
					for (float offset = centerline - step; offset > top + padding; offset -= step) {
						int curr = (int) ((bottom - offset) * value_delta / valueHeight + minVal);
						String str = null;
						if (div != 1) str = ((float) curr / div + "").replace(".0", "");
						else str = curr + "";
						if (!str.equals(prev) && !str.equals("0") && !str.equals(min_value_str)) {
							text_width = paint.measureText(str);
							canvas.drawText(str, 0, str.length(), left - text_width - 2, offset + 5, paint);
							prev = str;
						}
					}
				}
			}
			else {
				// With no zero line inside the plot, grid lines run every tenth of the height from
				// the top down.
				paint.setColor(AppState.gridColor);
				float sep = (float) valueHeight / 10;
				float offset = this.top + sep + markersOffset;
				
				while (offset < bottom) {
					canvas.drawLine(left, offset, right, offset, paint);
					offset += sep;
				}

				// show grid numbers
				if (hasData && value_delta > 1) {
					// For a range under 10 units, labels are spaced one unit apart; a range of 4
					// over 200 px gives 50 px steps.
					if (value_delta < 10) {
						sep = (float)valueHeight / value_delta;
					}
					float step = sep <= padding ? sep * 2 : sep;
					paint.setColor(textColor);
					String prev = "";
					offset = step + this.top + markersOffset;
					while (offset < bottom - padding) {
						// Counts one extra pixel before converting. An offset at bottom - 49, with
						// a range of 4 over 200 px, gives 50 * 4 / 200 + minVal = minVal + 1.
						int curr = (int) ((bottom - offset + 1) * value_delta / valueHeight + minVal);
						String str = null;
						if (div != 1) str = ((float) curr / div + "").replace(".0", "");
						else str = curr + "";
						if (!str.equals(prev) && !str.equals(min_value_str)) {
							text_width = paint.measureText(str);
							canvas.drawText(str, 0, str.length(), left - text_width - 2, offset + 5, paint);
							prev = str;
						}
						offset += step;
					}
				}
			}
			paint.setStrokeWidth(2);
			
			// Draw value curve
			if (hasData) {
				if (markers != null) {
					// A GraphMarker carries no position to draw, so markers only thin the curve.
					paint.setStrokeWidth(1.5f);
				}

				// Clip to restrict markers
				canvas.save();

				// Sets how far below the field bottom the clip reaches. At padding 24,
				// usableHeight - 0.575 * padding - 8 is 0.2. Without labels barsOffset - 2 is -2,
				// so the clip reaches 2 px below the plot. With labels it is 46, so the clip ends
				// at the field bottom and includes the bar rows.
				int clip_offset = (int) Math.min(usableHeight - 0.575f*padding - 8, barsOffset - 2);
				canvas.clipRect(left, top - 2, right, this.bottom - clip_offset);

				// Curve color
				int graphColor = AppState.getGraphColor();
				// Second-battery color is the graph color with blue and green swapped and full
				// alpha. Red 0x10, green 0x80, blue 0xF0 becomes green 0xF0 and blue 0x80.
				int secondColor = Color.argb(0xff, Color.red(graphColor), Color.blue(graphColor), Color.green(graphColor));
				
				// Draw highlighted interval
				if (highlightStart != 0 && highlightEnd != 0) {
		    		paint.setColor(highlightColor);
		    		// Times map linearly onto the width, so a highlight starting halfway through
		    		// the window starts at left + width / 2. The outline sits one pixel outside
		    		// the top and bottom of the plot.
		    		int offset = (int) ((highlightStart - min_time)*width/(max_time-min_time));
		    		int length = (int) ((highlightEnd - min_time)*width/(max_time-min_time));
		    		canvas.drawLine(offset+left, top-1, length+left, top-1, paint);
		    		canvas.drawLine(offset+left, bottom+1, length+left, bottom+1, paint);
		    		canvas.drawLine(offset+left, top-1, offset+left, bottom+1, paint);
		    		canvas.drawLine(length+left, top-1, length+left, bottom+1, paint);
				}

				// Both paths start on the zero line under the first point and follow every point.
				// They return to the zero line at the right edge and again under the last point,
				// so each can be stroked and then filled.
				if (secondBattery) {
					primaryPath.reset();
					secondaryPath.reset();
					paint.setColor(graphColor);
					BatteryRecord item = data.get(min_record);
					final long offset = item.date.getTime() - min_time;
					int prev_x_val = (int) (offset * width / (max_time - min_time));
					int y_val = getPlotValue(item);
					y_val = (y_val - minVal) * valueHeight / value_delta;
					int second_y_val = getSecondaryPlotValue(item);
					second_y_val = (second_y_val - minVal) * valueHeight / value_delta;
					primaryPath.moveTo(prev_x_val + left, centerline);
					secondaryPath.moveTo(prev_x_val + left, centerline);
					primaryPath.lineTo(prev_x_val + left, top + valueHeight - y_val);
					secondaryPath.lineTo(prev_x_val + left, top + valueHeight - second_y_val);
					BatteryRecord prev_item = null;
					for (int i = min_record + 1; i < max_record; ++i) {
						item = data.get(i);
						int x_val = (int) ((item.date.getTime() - min_time) * width /
								(max_time - min_time));
						y_val = getPlotValue(item);
						y_val = (y_val - minVal) * valueHeight / value_delta;
						second_y_val = getSecondaryPlotValue(item);
						second_y_val = (second_y_val - minVal) * valueHeight / value_delta;
						// A record counts as changed when marked, or when x has moved and its
						// level or normalizedLevel jumped by more than 1. Its interval back to the
						// previous x gets a faint red band, unless minGapMillis is positive and
						// the records are closer than that.
						boolean changed = item.marked;
						changed = changed || (item.changedLevel && x_val - prev_x_val > 0 && prev_item != null
								&& (Math.abs(prev_item.level - item.level) > 1 || Math.abs(prev_item.normalizedLevel - item.normalizedLevel) > 1));
						if (!changed || minGapMillis <= 0 || prev_item == null || item.date.getTime() - prev_item.date.getTime() >= minGapMillis) {
							if (changed) {
								paint.setColor(0x18FF0000);
								if (x_val <= 0) {
									canvas.drawRect(prev_x_val + left, this.top, left, bottom, paint);
								}
								else {
									canvas.drawRect(prev_x_val + left, this.top, x_val + left, bottom, paint);
								}
							}
						}
						primaryPath.lineTo(x_val + left, top + valueHeight - y_val);
						secondaryPath.lineTo(x_val + left, top + valueHeight - second_y_val);
						prev_item = item;
						prev_x_val = x_val;
					}
					primaryPath.lineTo((float) left + width, centerline);
					secondaryPath.lineTo((float) left + width, centerline);
					primaryPath.lineTo((float) left + prev_x_val, centerline);
					secondaryPath.lineTo((float) left + prev_x_val, centerline);
					paint.setColor(graphColor);
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawPath(primaryPath, paint);
					paint.setStyle(Paint.Style.FILL);
					// The path is stroked at full alpha, then filled at alpha 128 so the area
					// under the curve is translucent. Alpha is reset afterwards for the next
					// drawing.
					paint.setAlpha(128);
					canvas.drawPath(primaryPath, paint);
					paint.setAlpha(255);
					paint.setColor(secondColor);
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawPath(secondaryPath, paint);
					paint.setStyle(Paint.Style.FILL);
					paint.setAlpha(128);
					canvas.drawPath(secondaryPath, paint);
					paint.setAlpha(255);
				}
				else if (themeColor) {
					// A single filled curve. Here the band also needs x to have moved forward and
					// the record to differ from the previous one by equals. The path closes along
					// the zero line back to the left edge.
					primaryPath.reset();
					paint.setColor(graphColor);
					BatteryRecord item = data.get(min_record);
					final long offset = item.date.getTime() - min_time;
					int prev_x_val = (int) (offset * width / (max_time - min_time));
					int y_val = getPlotValue(item);
					y_val = (y_val - minVal) * valueHeight / value_delta;
					primaryPath.moveTo(prev_x_val + left, centerline);
					primaryPath.lineTo(prev_x_val + left, top + valueHeight - y_val);
					BatteryRecord prev_item = null;
					for (int i = min_record + 1; i < max_record; ++i) {
						item = data.get(i);
						final int x_val = (int) ((item.date.getTime() - min_time) * width / (max_time - min_time));
						y_val = getPlotValue(item);
						y_val = (y_val - minVal) * valueHeight / value_delta;

						boolean changed = item.marked;
						changed = changed || (item.changedLevel && x_val - prev_x_val > 0 && prev_item != null && Math.abs(prev_item.level - item.level) > 1);
						if (!changed || minGapMillis <= 0 || prev_item == null || item.date.getTime() - prev_item.date.getTime() >= minGapMillis) {
							if (changed && x_val - prev_x_val > 0 && !item.equals(prev_item)) {
								paint.setColor(0x18FF0000);
								canvas.drawRect(prev_x_val + left, this.top, x_val + left, bottom, paint);
							}
						}

						primaryPath.lineTo(x_val + left, top + valueHeight - y_val);
						prev_item = item;
						prev_x_val = x_val;
					}
					primaryPath.lineTo((float) left + width, centerline);
					primaryPath.lineTo(left, centerline);
					paint.setColor(graphColor);
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawPath(primaryPath, paint);
					paint.setStyle(Paint.Style.FILL);
					paint.setAlpha(128);
					canvas.drawPath(primaryPath, paint);
					paint.setAlpha(255);
				}
				else {
					// Draws separate segments colored by direction instead of a filled path.
					// Direction is compared after scaling to pixels, so a change smaller than one
					// pixel counts as flat.
					BatteryRecord item = data.get(min_record);
					final long offset = item.date.getTime() - min_time;
					int prev_x_val = (int) (offset * width / (max_time - min_time));
					int y_val = getPlotValue(item);
					y_val = (y_val - minVal) * valueHeight / value_delta;
					int prev_y_val = y_val;
					primaryPath.moveTo(prev_x_val + left, centerline);
					primaryPath.lineTo(prev_x_val + left, top + valueHeight - prev_y_val);
					BatteryRecord prev_item = null;
					for (int i = min_record + 1; i < max_record; ++i) {
						item = data.get(i);
						final int x_val = (int) ((item.date.getTime() - min_time) * width / (max_time - min_time));
						y_val = getPlotValue(item);
						y_val = (y_val - minVal) * valueHeight / value_delta;
			
						// draw line
						if (y_val == prev_y_val) paint.setColor(equalColor);
						else if (y_val > prev_y_val) {
							// Rising segments are colored by plugged (wireless, USB, else default). Flat
							// and falling segments get their own colors.
							if (item.plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS)
								paint.setColor(wirelessColor);
							else if (item.plugged == BatteryManager.BATTERY_PLUGGED_USB)
								paint.setColor(usbColor);
							else
								paint.setColor(defaultColor);
						} else paint.setColor(lowerColor);
						
						boolean changed = item.marked;
						changed = changed || (item.changedLevel && x_val - prev_x_val > 0 && prev_item != null && Math.abs(prev_item.level - item.level) > 1);
						// Here a change closer than minGapMillis just loses its changed state.
						if (changed && minGapMillis > 0 && prev_item != null && item.date.getTime() - prev_item.date.getTime() < minGapMillis) {
							changed = false;
						}
						if (changed) {
							// Dims changed segments by masking: 0xFF20FF20 becomes 0xAA20FF00,
							// which lowers alpha and clears the blue bits outside 0x88.
							paint.setColor(paint.getColor() & 0xAAFFFF88);
						}
						
						canvas.drawLine(prev_x_val + left, top + valueHeight - prev_y_val, x_val + left, top + valueHeight - y_val, paint);
						prev_y_val = y_val;
						prev_x_val = x_val;
						prev_item = item;
					}
				}

				// Draw screen_on and charging bars
	    		if (showLabels) {
					// Each bar segment runs from the last drawn x to this record's x and takes the
					// previous record's state. Records landing on the same pixel draw nothing,
					// though prev_item still moves on to them.
					BatteryRecord prev_item = data.get(min_record);
					final long offset = prev_item.date.getTime() - min_time;
					int prev_x_val = (int) (offset * width / (max_time - min_time));
		    		int offset_height = padding >> 1;
	    			for (int i = min_record + 1; i < max_record; ++i) {
	    				BatteryRecord item = data.get(i);
						final int x_val = (int) ((item.date.getTime() - min_time) * width / (max_time - min_time));
	    				if (x_val != prev_x_val) {
	    					boolean changed = item.marked;
	    					changed = changed || (item.changedLevel && x_val - prev_x_val > 0 && Math.abs(prev_item.level - item.level) > 1);
							if (changed && minGapMillis > 0 && item.date.getTime() - prev_item.date.getTime() < minGapMillis) {
	    						changed = false;
	    					}
	    					if (changed) {
			    				paint.setColor(0x18FF0000);
			    				paint.setStrokeWidth(0.275F * padding);
	    					}
	    					else {
	    						// Screen row: yellow where the previous record is highlighted,
	    						// transparent otherwise. Changed intervals use faint red and a
	    						// thinner stroke in both rows.
	    						paint.setColor(prev_item.highlighted ? 0xA0CCCC00 : 0x00000000);
	    						paint.setStrokeWidth(0.375F * padding);
	    					}
	    					
	    					// First bar is for screen state
		    				canvas.drawLine(prev_x_val + left, this.bottom + offset_height - usableHeight + 4, x_val + left, this.bottom + offset_height - usableHeight + 4, paint);

	    					// Second bar is for plug type
	    					if (changed) {
	    						paint.setColor(0x18FF0000);
	    					}
	    					else {
		    					// Plug row: USB blue, AC green, wireless red, and any other value
		    					// transparent.
		    					if (prev_item.plugged == BatteryManager.BATTERY_PLUGGED_USB) {
		    						paint.setColor(0xA02020FF);
		    					}
		    					else if (prev_item.plugged == BatteryManager.BATTERY_PLUGGED_AC) {
		    						paint.setColor(0xA020FF20);
		    					}
		    					else if (prev_item.plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
		    						paint.setColor(0xA0FF2020);
		    					}
		    					else paint.setColor(0x00000000);
	    					}

	    					canvas.drawLine(prev_x_val + left, this.bottom - usableHeight + 4 - offset_height, x_val + left, this.bottom - usableHeight + 4 - offset_height, paint);
		    				prev_x_val = x_val;
	    				}
	    				prev_item = item;
	    			}
	    			
	    			// Draw labels
					final String screen_on = context.getString(ccc71.bw.R.string.text_screen);
					final String plugged_in = context.getString(ccc71.bw.R.string.text_marker_plugged);
					
					// Drops the plot clip and limits drawing to the left margin so the labels can
					// sit beside the bars.
					canvas.restore();
					canvas.save();
					canvas.clipRect(0, 0, left, this.height);
					
					paint.setTextSize(padding * 0.8f);
					paint.setColor(textColor);
					float label_shift = padding >> 2;
					text_width = paint.measureText(screen_on);
					canvas.drawText(screen_on, 0, screen_on.length(), left - text_width - 2, (int) (label_y - usableHeight - label_shift + 2), paint);

					text_width = paint.measureText(plugged_in);
					canvas.drawText(plugged_in, 0, plugged_in.length(), left - text_width - 2, (int) (this.bottom - usableHeight - label_shift + 2), paint);

					// Back to the full view, saved again for the restore below.
					canvas.restore();
					canvas.save();
	    		}

				// Balances the save made before the curve, then sets the full-view clip again for
				// the date text.
				canvas.restore();
				canvas.clipRect(0, 0, this.width, this.height);
				
			} // if hasData
			
			// Draw date range
			paint.setColor(textColor);
			paint.setTextSize(padding);
			text_width = paint.measureText(max_date_str);
			// Newest date right-aligned at the plot's right edge and oldest at its left, on the
			// same baseline as the title.
			canvas.drawText(max_date_str, 0, max_date_str.length(), right - text_width, label_y + 5,  paint);
			canvas.drawText(min_date_str, 0, min_date_str.length(), left, label_y + 5,  paint);
    	}
		catch (Exception e) {
			// Any failure during drawing is logged and the rest of the frame is skipped.
			Log.e("3c.app.battery", "Failed to render graph " + hashCode(), e);
		}
    }
	
   	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// Plot rectangle: one padding at the top and right, the left margin for value labels, and
    	// two paddings at the bottom for the title and dates. A 400 x 300 view at padding 24 gives
    	// right 376 and bottom 252.
    	width = w;
    	height = h;
		top = padding;
		right = w - padding;
		bottom = h - padding * 2;
    	super.onSizeChanged(w, h, oldw, oldh);
    }
    
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// The touch area is the plot inset by the tick threshold, minus the two bar rows when
		// labels show.
		final Rect rect = new Rect(left+inset, top+inset, right-inset, bottom - inset - (showLabels ? padding << 1 : 0));
		
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		// A press decides whether the gesture belongs to the graph; later moves follow that
		// decision until release.
		if (action == MotionEvent.ACTION_DOWN) {
			touchActive = rect.contains(x, y);
		}
		
		// Give priority to gesture handler
		if (!touchActive || !touchHandler.handleTouch(this, event, this)) {
			if (action == MotionEvent.ACTION_UP) {
				// don't lose tracking if we've left the hotspot
				touchActive = true;
			}
			
			// If gesture handler does not gobble the event, pass it to classic handlers
			return super.onTouchEvent(event);
		}

		// Once the handler consumes an event, the parent, such as a scroll container, is told not
		// to intercept, so it cannot take over the drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}

	public void setHighlight(long start, long end, boolean redraw) {
		// Redraws only when the range changes; 0 for both clears it. With redraw set and a range
		// lying wholly outside the window, the window is moved to show it.
		if (highlightStart != start || highlightEnd != end) {
			highlightStart = start;
			highlightEnd = end;
			
			if (highlightStart != 0 || highlightEnd != 0) {
				if (redraw) {
					// start_date here is the window's later edge (anchor minus shift), and
					// end_date the earlier one, 432000 / zoomFactor s before it.
					Calendar cal = Calendar.getInstance();
			    	cal.setTime(anchorDate);
			    	cal.add(Calendar.SECOND, (int) (-shift * scale * 120 / zoomFactor));
			    	Date start_date = cal.getTime();
			    	cal.add(Calendar.SECOND, (int) (-60 * 60 * 120 / zoomFactor));
			    	Date end_date = cal.getTime();
					Date new_anchor = null;
					
					if (highlightEnd < start_date.getTime() || highlightStart > end_date.getTime()) {
						// A range beyond the later edge moves that edge to highlightEnd. A range
						// before the earlier edge places the window so its earlier edge is at
						// highlightStart.
						if (highlightEnd > start_date.getTime()) {
							// Highlight is ahead of current view
							new_anchor = new Date(highlightEnd);
						}
						else if (highlightStart < end_date.getTime()) {
							// Highlight is behind current view
							new_anchor = new Date(highlightStart + (long) (60 * 60 * 120 * 1000F / zoomFactor));
						}
					}
					
					if (new_anchor != null) {
					   	// Converts the distance from anchorDate into shift units of 600000 /
					   	// zoomFactor ms, so a target one hour before anchorDate at zoom 1 gives
					   	// shift 6. setShift clamps a negative result to 0, so a highlight after
					   	// anchorDate cannot be scrolled to.
					   	setShift((anchorDate.getTime() - new_anchor.getTime()) / (scale * 1000F * 120F / zoomFactor));
					}
				}
			}
			invalidate();
		}
	}

	public void setTemperatureUnit(int mode, String label) {
		// Neither redraws nor rebuilds the title. getPlotValue reads the unit on the next draw,
		// while the title and stats range change only on the next setData.
		temperatureUnit = mode;
		temperatureUnitLabel = label;
	}
}
