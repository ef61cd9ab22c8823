/*
 * Draws a framed time graph on an Android view: an axis box, a vertical time grid, ten horizontal
 * rows, a centred title, min and max Y labels with units, and start and end timestamps under the
 * plot. onSizeChanged sets the geometry (pads, plot width and the pixels-per-sample scale),
 * setData sets the timing (seconds per sample and seconds shown), and onDraw reads both. Touch
 * events go to a GestureHandler with this view as its GraphView; xToShift and zoomBy move and
 * scale the window through setShift and setZoomFactor, which clamp the value and redraw. Shift
 * counts samples back from the newest end and moves the bottom timestamps by shift × refreshRate
 * seconds.
 */
package lib3c.ui.graphs.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import app.support.AppState;
import app.support.DateFormats;
import app.support.DeviceUtil;
import app.support.GestureHandler;
import app.support.GraphEventListener;
import app.support.GraphView;
import app.support.NullChecks;
import app.support.ProcessStats;
import app.support.WatchHistoryFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class lib3c_multi_graph_view extends View implements GraphView
{
    public GestureHandler gestureHandler;
    public int leftPad, rightX, topPad, bottomY;
    /**
     * scale is pixels per sample at zoom 1, zoomFactor is held between 1 and 10 by setZoomFactor,
     * and shift counts samples back from the newest end.
     */
    public float scale = 1.0f, zoomFactor = 1.0f, shift = 0.0f;

    public Date anchorDate = null;

    /**
     * Static, so every instance's init replaces the formatters that all instances share.
     */
    public static SimpleDateFormat timeFormat;
    public static SimpleDateFormat dateFormat;

    public final Paint paint = new Paint();

    public SparseArray<ProcessStats> processData = null;

    /**
     * refreshRate is seconds per sample and spanSeconds is the seconds shown at zoom 1; both come
     * from the six-argument setData.
     */
    public int refreshRate;
    public int spanSeconds;

    public GraphEventListener eventListener = null;
    public String title;

    public int gridColor = 0x40FFFFFF;
    public int axisColor = 0x60FFFFFF;
    public int textColor = 0xFFFFFFFF;
    public boolean dmyMode;
    public int graphMode = 0;
    public int selectedProcess = 0;
    public float hideLevel = 0.0f;
    /**
     * A min and max of zero together mean no fixed range was set in setMinMax.
     */
    public int maxValue;
    public int minValue;
    /**
     * Cleared on each frame in stack mode.
     */
    public final ArrayList stackedValues;
    public final ArrayList stackedTotals;
    public boolean frequencyMode;
    public boolean percentMode;
    public boolean temperatureMode;
    public boolean unitKB;
    public boolean stackMode;

    public int graphWidth;

    public int margin;

    public int height;

    public int minHeight;

    public lib3c_multi_graph_view(Context context)
    {
        super(context);
        new ArrayList<>();
        graphMode = 0;
        new Path();
        stackedValues = new ArrayList<>();
        stackedTotals = new ArrayList<>();
        init(context);
    }

    public lib3c_multi_graph_view(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        new ArrayList<>();
        graphMode = 0;
        new Path();
        stackedValues = new ArrayList<>();
        stackedTotals = new ArrayList<>();
        init(context);
    }

    /**
     * Builds the text from the smallest unit up and pads each part to two digits. Example: 3725
     * gives "05", then 62 minutes gives "2:05", padded to "02:05", then 1 hour gives "01:02:05",
     * and no day part. Values under a minute stay bare, so 59 gives "59", and days wrap at 30.
     */
    public static String formatDuration(int seconds)
    {
        String val = "" + (seconds % 60);
        if (val.length() == 1) val = "0" + val;
        int minutes = seconds / 60;
        if (minutes > 0) {
            val = (minutes % 60) + ":" + val;
            if (val.length() == 4) val = "0" + val;
            int hours = minutes / 60;
            if (hours > 0) {
                val = (hours % 24) + ":" + val;
                if (val.length() == 7) val = "0" + val;
                int days = hours / 24;
                if (days > 0) val = (days % 30) + "d " + val;
            }
        }
        return val;
    }

    /**
     * Maps seconds per sample to seconds between vertical grid lines. For example, a refreshRate
     * of 120 falls in the second band and gives 1800, one line per half hour.
     */
    private int getGridLength()
    {
        if (refreshRate <= 60) {
            return 300; // 5 min
        } else if (refreshRate <= 300) {
            return 1800; // 30 min
        } else if (refreshRate < 3600) {
            return 3600; // 1hr
        } else if (refreshRate < 86400) {
            return 24 * 3600; // 24hr
        } else {
            return 7 * 24 * 3600; // 7d
        }
    }

    /**
     * Turns a drag of x pixels into samples by dividing by the zoomed pixels per sample. For
     * example, graphWidth 600, refreshRate 1 and spanSeconds 300 give scale 2, so at zoom 1 a 40
     * px drag adds 20 samples.
     */
    @Override
    public final float xToShift(float x)
    {
        return setShift(shift + x / (scale * zoomFactor));
    }

    @Override
    public final void zoomBy(float factor) {
        setZoomFactor(zoomFactor * factor);
    }

    public boolean largeScreen;

    /**
     * Must run before the first onSizeChanged, because topPad and bottomY are derived from margin.
     * margin is 12 dp and leftPad is 40 dp, or 56 dp on large screens.
     */
    public final void init(Context context) {
        gestureHandler = new GestureHandler(context);
        float dens = context.getResources().getDisplayMetrics().density;
        largeScreen = DeviceUtil.isLargeScreen(getContext());
        margin  = (int) (12 * dens);
        leftPad = (int) (40 * dens * (largeScreen ? 1.4f : 1.0f));
        if (!isInEditMode() && AppState.isLightTheme()) {
            axisColor = 0x60000000;
            textColor = 0xFF000000;
            gridColor = 0x40000000;
        }
        minHeight = 2 * margin;
        setMinimumHeight(minHeight);
        // Locale.US keeps digits and month names the same whatever the device language.
        timeFormat = new SimpleDateFormat("dd|HH:mm:ss", Locale.US);
        dateFormat = new SimpleDateFormat("dd-MMM-yy", Locale.US);
    }

    /**
     * Returns the clamped value so the caller sees the shift that was kept.
     */
    public final float setShift(float value) {
        shift = value;
        if (processData != null && processData.size() != 0) {
            // ProcessStats keeps no samples, so the history length is 0 in every mode and the
            // clamp below keeps the window at the newest end.
            NullChecks.check(processData.valueAt(0));
        }
        // back is the visible window in samples. With graphWidth 600, scale 2 and zoom 1, back is
        // 300, so a requested shift of 50 becomes -300 and then 0.
        int back = (int) (graphWidth / (scale * zoomFactor));
        if (shift > 0-back) {
            shift = 0-back;
        }
        if (shift < 0.0f) shift = 0.0f;
        invalidate();
        return shift;
    }

    public String getGridLengthString() {
        return formatDuration(getGridLength());
    }

    public String getLengthString() {
        // graphWidth × refreshRate / scale equals spanSeconds, so this is the span divided by
        // zoom. For example, 300 s at zoom 2 gives 150, shown as "02:30".
        return formatDuration((int) ((float) graphWidth * refreshRate / (scale * zoomFactor)));
    }

    @Override
    public GraphEventListener getOnEvent()
    {
        return eventListener;
    }

    /**
     * processData is null until a setData overload has run.
     */
    public int getProcessCount()
    {
        return processData.size();
    }

    public int getRangeBegin()
    {
        return 0;
    }

    public int getRangeEnd()
    {
        return 0;
    }

    public int getRefreshRate()
    {
        return refreshRate;
    }

    @Override
    public float getShift()
    {
        return shift;
    }

    @Override
    public float getZoomFactor()
    {
        return zoomFactor;
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The colours are chosen again on each frame, so a theme change shows on the next redraw
        // without calling init again.
        if (!isInEditMode() && AppState.isLightTheme()) {
            axisColor = 0x60000000;
            textColor = 0xFF000000;
            gridColor = 0x40000000;
        } else {
            axisColor = 0x60FFFFFF;
            textColor = 0xFFFFFFFF;
            gridColor = 0x40FFFFFF;
        }

        // Any exception while drawing is logged, and the frame keeps whatever was drawn before it.
        try {
            // A view shorter than one margin draws nothing.
            if (getHeight() < minHeight / 2)
                return;

            if (processData == null) return;

            if (processData.size() >= 1) {
                NullChecks.check(processData.valueAt(0));
            }
            processData.size();
            // look for the first key outside the -48..-16 range
            if (processData.size() > 1) {
                for (int i = 0; i < processData.size(); i++) {
                    if (processData.keyAt(i) > -16 || processData.keyAt(i) < -(16 + 32)) {
                        break;
                    }
                }
            }

            // draw axis lines
            paint.setDither(true);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(1.5F);
            paint.setColor(axisColor);
            canvas.drawLine(leftPad, topPad, leftPad, bottomY, paint); // left
            canvas.drawLine(rightX, topPad, rightX, bottomY, paint);   // right
            canvas.drawLine(leftPad, bottomY, rightX, bottomY, paint);  // bottom
            canvas.drawLine(leftPad, topPad, rightX, topPad, paint);  // top

            // draw grid
            float gridWidth = getGridLength() * zoomFactor * (rightX - leftPad) / spanSeconds;
            paint.setColor(gridColor);
            if (gridWidth >= 0 && spanSeconds != 0) {
                // The lines are laid out from the right edge, the newest time, leftward, so one
                // line always sits on rightX.
                for (float i = rightX; i > leftPad; i -= gridWidth) {
                    canvas.drawLine(i, topPad, i, bottomY, paint);
                }
            }
            int count = 10;
            float step = (bottomY - topPad) / (float) count;
            if (step > 0) {
                // Ten rows: a 200 px tall plot gives lines every 20 px from topPad. The bottom row
                // is left to the axis line.
                for (float i = topPad; i < bottomY; i += step) {
                    canvas.drawLine(leftPad, i, rightX, i, paint);
                }
            }

            if (title == null) {
                title = "";
            }

            // draw title
            paint.setTextSize(largeScreen ? margin : 0.75f * margin);
            float wt = paint.measureText(title);
            paint.setColor(textColor);
            paint.setFakeBoldText(true);
            canvas.drawText(title, 0, title.length(), (leftPad + rightX - wt) / 2.0f, bottomY + margin + 2, paint);
            paint.setFakeBoldText(false);

            // width is the visible window in samples and is used below to date the left edge.
            int width = (int) (graphWidth / (scale * zoomFactor));

            int length = processData.size();
            int min;
            int max;

            // get min and max
            if (minValue != 0 || maxValue != 0) {
                min = minValue;
                max = maxValue;
            } else {
                if (stackMode && processData.size() != 0) {
                    NullChecks.check(processData.valueAt(0));
                    if (graphMode == 1) {
                        throw null;
                    }
                    if (graphMode != 2 && graphMode != 3) {
                        throw null;
                    }
                    throw null;
                }
                for (int i = 0; i < length; i++) {
                    NullChecks.check(processData.valueAt(i));
                }
                min = Integer.MAX_VALUE;
                max = 0;
            }

            // draw scale values (Y)
            String scaleText;
            String minText;
            String unit = "KB";
            String minUnitLabel = "MB";
            // The tenth values feed the label branches. In mode 0, a max of 999 gives tMax 100 and
            // "10.0". In modes 2 and 3, a max of 50000 gives 5000 and "50.0", and a max above
            // 1,000,001 switches to the next unit (3,000,000 gives "3.0"). In other modes, a max
            // of 500 gives 50 × 10.0, which is "500.0".
            int tMax = (max + 1) / 10;
            int tMin = min / 10;

            int maxUnit;
            switch (graphMode) {
                case 0:
                    maxUnit = 0;
                    scaleText = String.valueOf(tMax / 10.0f);
                    break;
                case 2:
                case 3:
                    if (tMax <= 100000) {
                        maxUnit = 0;
                        scaleText = String.valueOf(tMax / 10 / 10.0f);
                    } else {
                        maxUnit = 1;
                        scaleText = String.valueOf(tMax / 10000 / 10.0f);
                    }
                    break;
                default:
                    if (tMax <= 100) {
                        maxUnit = 0;
                        scaleText = String.valueOf(tMax * 10.0f);
                    } else {
                        maxUnit = 1;
                        scaleText = String.valueOf(tMax / 10 / 10.0f);
                    }
                    break;
            }

            int minUnit;
            switch (graphMode) {
                case 0:
                    minUnit = 0;
                    minText = String.valueOf(tMin / 10.0f);
                    break;
                case 2:
                case 3:
                    if (tMin <= 100000) {
                        minUnit = 0;
                        minText = String.valueOf(tMin / 10 / 10.0f);
                    } else {
                        minUnit = 1;
                        minText = String.valueOf(tMin / 10000 / 10.0f);
                    }
                    break;
                default:
                    if (tMin <= 100) {
                        minUnit = 0;
                        minText = String.valueOf(tMin * 10.0f);
                    } else {
                        minUnit = 1;
                        minText = String.valueOf(tMin / 10 / 10.0f);
                    }
                    break;
            }

            // Removes ".0" so that whole values print as integers, for example "50.0" becomes
            // "50".
            String maxScale = scaleText.replace(".0", "");
            String minScale = minText.replace(".0", "");
            // Only one suffix applies, checked in the order temperature, frequency, percent; the
            // mode setters also make these flags exclusive.
            if (temperatureMode) {
                minScale += AppState.getTemperatureUnit(getContext());
                maxScale += AppState.getTemperatureUnit(getContext());
            } else if (frequencyMode) {
                minScale = DateFormats.formatFrequency(tMin * 10);
                maxScale = DateFormats.formatFrequency(tMax * 10);
            } else if (percentMode) {
                minScale += "%";
                maxScale += "%";
            }

            // unitKB moves each unit one step up (data in KB shows as MB or GB); otherwise the
            // labels are KB or MB, and mode 3 adds "/s".
            if (unitKB) {
                if (maxUnit != 0) {
                    unit = "GB";
                } else {
                    unit = "MB";
                }
            } else {
                if (maxUnit != 0) {
                    unit = "MB";
                } else {
                    unit = "KB";
                }
            }
            if (graphMode == 3) {
                unit += "/s";
            }

            paint.setColor(textColor);
            wt = paint.measureText(maxScale);
            // The max label is centred in the left pad at the top, with its unit one margin below;
            // mode 0 shows no unit.
            canvas.drawText(maxScale, 0, maxScale.length(), (leftPad - wt) / 2.0f, topPad + (margin >> 1), paint);
            if (graphMode != 0) {
                wt = paint.measureText(unit);
                canvas.drawText(unit, 0, unit.length(), (leftPad - wt) / 2.0f, topPad + (margin >> 1) + margin, paint);
            }

            // The min labels and unit only appear when the view is taller than two margins.
            if (height > margin << 1) {
                if (unitKB) {
                    if (minUnit != 0) minUnitLabel = "GB";
                } else {
                    if (minUnit == 0) minUnitLabel = "KB";
                }
                if (graphMode == 3) minUnitLabel += "/s";
                wt = paint.measureText(minScale);
                canvas.drawText(minScale, 0, minScale.length(), (leftPad - wt) / 2.0f, bottomY + 5, paint);
                if (graphMode != 0) {
                    wt = paint.measureText(minUnitLabel);
                    canvas.drawText(minUnitLabel, 0, minUnitLabel.length(), (leftPad - wt) / 2.0f, bottomY + 5 + margin, paint);
                }
            }

            if (stackMode) {
                stackedValues.clear();
                stackedTotals.clear();
            }
            for (int i = 0; i < length; i++) {
                NullChecks.check(processData.valueAt(i));
            }

            // draw scale legend (X)
            Calendar printTime = Calendar.getInstance();
            // The right edge is dated anchorDate plus spanSeconds when there is an anchor, and the
            // current time when there is not.
            if (anchorDate != null) {
                printTime.setTime(anchorDate);
                printTime.add(Calendar.SECOND, spanSeconds);
            } else {
                printTime.setTime(new Date());
            }

            // add eventual shift
            printTime.add(Calendar.SECOND, (int) (-shift * refreshRate));

            // start date
            Date startDate = printTime.getTime();
            // dmyMode shows dates as day-month-year; otherwise the day is shown with the time.
            String startString = (dmyMode ? dateFormat : timeFormat).format(startDate);

            // end date relative
            printTime.setTime(startDate);
            // The left edge lies width samples before the right edge, each sample being
            // refreshRate seconds.
            printTime.add(Calendar.SECOND, -width * refreshRate);
            Date endDate = printTime.getTime();
            String endString = (dmyMode ? dateFormat : timeFormat).format(endDate);

            paint.setColor(textColor);
            paint.setTextSize(largeScreen ? margin : 0.75f * margin);
            wt = paint.measureText(startString);
            // The newest time is right-aligned at rightX and the oldest starts at leftPad.
            canvas.drawText(startString, 0, startString.length(), rightX - wt, bottomY + margin + 2, paint);
            if (height > margin << 1) {
                canvas.drawText(endString, 0, endString.length(), leftPad, bottomY + margin + 2, paint);
            }


        } catch (Exception e) {
            Log.e("3c.ui", "Failed to draw frame", e);
        }

    }

    @Override
    public final void onSizeChanged(int width, int height, int oldw, int oldh)
    {
        // height is kept for the label checks in onDraw.
        this.height = height;
        // Example: width 720, height 400 and density 2 give margin 24, topPad 12, rightX 708 and
        // bottomY 364, which leaves margin + topPad below the plot for the text; with leftPad 80,
        // graphWidth is 628.
        topPad = margin >> 1;
        rightX = width - topPad;
        bottomY = height - margin - topPad;
        graphWidth = rightX - leftPad;
        scale = (float) graphWidth * refreshRate / spanSeconds;
        // A zero scale, for example from a zero graphWidth, is replaced by 1 so that later
        // divisions by scale × zoomFactor do not divide by zero.
        if (scale == 0.0f) scale = 1.0f;
        if (eventListener != null) {
            // Any listener that is set must be a WatchHistoryFragment, or this cast throws. The
            // zoom is saved, and a stored "since" view is reset.
            WatchHistoryFragment fragment = (WatchHistoryFragment) eventListener;
            AppState.setGraphZoom(zoomFactor);
            if (AppState.getPrefs().getInt("graphSinceView", 0) != 0) {
                fragment.sinceMode = 0;
                AppState.setGraphSinceView(0);
            }
        }
        super.onSizeChanged(width, height, oldw, oldh);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        // When the handler consumes the event, the parent is told not to intercept, so a scrolling
        // container does not take over the drag.
        if (gestureHandler.handleTouch(this, event, this)) {
            // disable parent view scrolling
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setDMYMode(boolean toggle) {
        dmyMode = toggle;
    }

    /**
     * The single-series overloads wrap the stats under key 0 and forward to the matching
     * SparseArray overload.
     */
    public void setData(ProcessStats history, boolean avoidClone, int refresh, int width, String title,
                        Date anchorDate) {
        processData = new SparseArray();
        processData.put(0, history);
        setData(processData, avoidClone, refresh, width, title, anchorDate);
    }

    public void setData(ProcessStats history, boolean avoidClone, String title) {
        processData = new SparseArray();
        processData.put(0, history);
        setData(processData, avoidClone, title);
    }

    public void setData(ProcessStats history, boolean avoidClone) {
        processData = new SparseArray();
        processData.put(0, history);
        setData(processData, avoidClone);
    }

    /**
     * Only this overload sets the timing. The scale is recomputed the way onSizeChanged does it,
     * so it is right whether or not the view was already laid out. For example, graphWidth 600,
     * refresh 5 and width 3000 give 1 px per sample. The pan is reset to the newest end.
     */
    public void setData(SparseArray<ProcessStats> history, boolean avoidClone, int refresh, int width, String title,
                        Date anchorDate) {
        processData = history;
        refreshRate = refresh;
        spanSeconds = width;
        this.title = title;
        this.anchorDate = anchorDate;
        scale = (float) graphWidth * refresh / width;
        if (scale == 0.0f) scale = 1.0f;
        setShift(0.0f);
        invalidate();
    }

    /**
     * The shorter overloads keep the refresh rate, span, scale and shift from before.
     */
    public void setData(SparseArray<ProcessStats> history, boolean avoidClone, String title) {
        this.processData = history;
        this.title = title;
        invalidate();
    }

    public void setData(SparseArray<ProcessStats> history, boolean avoidClone) {
        this.processData = history;
        invalidate();
    }

    /**
     * The three mode setters each clear the other two flags.
     */
    public void setFrequencyMode() {
        percentMode = false;
        frequencyMode = true;
        temperatureMode = false;
    }

    public void setGraph(int graph)
    {
        // An unchanged mode returns early, so it causes no redraw.
        if (this.graphMode == graph) return;
        this.graphMode = graph;
        invalidate();
    }

    public void setHiddenProcesses(ArrayList<Integer> processes)
    {
        invalidate();
    }

    public void setHideLevel(float level)
    {
        if (hideLevel != level) {
            hideLevel = level;
            invalidate();
        }
    }

    /**
     * Nothing is redrawn here; the range applies on the next onDraw. Passing 0 and 0 brings back
     * the automatic range.
     */
    public void setMinMax(int min, int max) {
        maxValue = max;
        minValue = min;
    }

    public void setOnEvent(GraphEventListener eventListener)
    {
        this.eventListener = eventListener;
    }

    public void setPercentMode() {
        percentMode = true;
        frequencyMode = false;
        temperatureMode = false;
    }

    public void setSelectedProcess(int process) {
        setSelectedProcess(process, AppState.getSelectionMode());
    }

    public void setStackMode(boolean toggle) {
        stackMode = toggle;
    }

    public void setTemperatureMode() {
        temperatureMode = true;
        frequencyMode = false;
        percentMode = false;
    }

    public void setUnitKB(boolean toggle) {
        unitKB = toggle;
    }

    /**
     * The comparison uses the requested factor before clamping, so asking for 12 at zoom 10 still
     * runs, leaves the zoom at 10 and moves the window by 0.
     */
    public void setZoomFactor(float factor) {
        if (zoomFactor != factor) {
            float oldLength = graphWidth / zoomFactor;
            zoomFactor = factor;
            if (factor < 1.0f) zoomFactor = 1.0f;
            else if (factor > 10.0f) zoomFactor = 10.0f;
            // The window is moved by half the change in visible pixels, and xToShift converts that
            // using the new zoom. For example, going from zoom 1 to 2 on a 600 px plot passes 150.
            xToShift((oldLength - (int) (graphWidth / zoomFactor)) / 2.0f);
            invalidate();
        }
    }

    public void setSelectedProcess(int process, int mode) {
        // Redraws only when the selection changes.
        if (selectedProcess != process) {
            selectedProcess = process;
            invalidate();
        }
    }
}
