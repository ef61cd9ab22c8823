/*
 * Draws a battery level chart with projected lines for remaining battery time in a custom View.
 * Callers feed it through setEstimates, setData and setBatteryData, and each setter except
 * setBatteryData triggers a redraw. onSizeChanged computes the plot rectangle that onDraw relies
 * on. onDraw builds a time window ending at now plus the longest estimate, draws axes, hour grid
 * lines and percent labels, then the recorded levels clipped to the plot, either as filled paths
 * in dark mode or as segments coloured by direction, and finally one line per estimate running
 * from the last point to the top or bottom edge.
 */
package lib3c.app.battery.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import app.support.AppState;
import app.support.BatteryRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ccc71_ge_view extends View {
    public Context context = null;
    public int width;
    public int height;
    public int maxIndex;
    /**
     * Each row is {color, seconds}: onDraw uses the first as the paint colour and the second as a
     * duration in seconds; onDraw may overwrite a zero duration.
     */
    public int[][] estimates = null;
    public long startTime;

    public boolean batteryEnabled;
    public int batteryLevel;
    public int batteryDirection;

    public final Paint paint = new Paint();
    public ArrayList dataPoints = null;
    public String label;
    public Rect boundsRect;

    /**
     * Static, so every instance shares the pattern chosen by the most recently constructed view.
     */
    public static SimpleDateFormat timeFormat;

    public boolean darkTheme = true;

    public int plotBottom;

    public final int textSize;
    public final int minTickSpacing;
    public Rect plotRect;

    public int plotTop;
    public int plotWidth;
    public int plotRight;
    public final int plotLeft;

    public final Path primaryPath = new Path();
    public final Path secondaryPath = new Path();

    public final int axisColor;
    public final int textColor;
    public final int gridColor;
    public final int decreaseColor;
    public final int increaseColor;
    public final int neutralColor;

    /**
     * @param context
     *            The activity context
     */
    public ccc71_ge_view(Context context) {
        this(context, null);
    }

    public int getMaxIndex(){
        return maxIndex;
    }

    /**
     * Precondition: estimates must be set before dataPoints is non-null, because the maxIndex scan
     * and the estimate loops read it outside the try block.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataPoints == null)
            return;
        paint.setDither(true);
        paint.setAntiAlias(true);

        // Draw axis lines
        paint.setColor(axisColor);
        canvas.drawLine(plotLeft, plotTop, plotLeft, plotBottom, paint);
        canvas.drawLine(plotRight, plotTop, plotRight, plotBottom, paint);
        canvas.drawLine(plotLeft, plotBottom, plotRight, plotBottom, paint);
        canvas.drawLine(plotLeft, plotTop, plotRight, plotTop, paint);

        // Seconds elapsed since the start time
        Date currentTime = new Date();
        // Seconds since startTime; with fewer than two records it is forced to 0, so the window
        // then depends only on the estimates.
        int estimate = (int) ((currentTime.getTime() - startTime) / 1000);
        if (dataPoints.size() < 2) estimate = 0;

        int maxEstimate;
        // A maxIndex of -1 asks for a scan for the largest estimate; the index found is stored, so
        // later draws reuse it until setEstimates resets it.
        if (maxIndex == -1) {
            maxEstimate = 0;
            for (int i = 0, estimatesLength = estimates.length; i < estimatesLength; i++) {
                int time = estimates[i][1];
                if (maxEstimate < time) {
                    maxIndex = i;
                    maxEstimate = time;
                }
            }
        }
        else {
            maxEstimate = estimates[maxIndex][1];
        }

        if (maxEstimate == 0)
            maxEstimate = 60 * 60; // 1 hour

        // estimate total battery time
        int totalTime = estimate + maxEstimate;
        // Example with two or more records: elapsed 7200 s and maxEstimate 10800 s give totalTime
        // 18000 and displayTime 9000, so the window ends 3 h from now and spans 18000 s back to 2
        // h ago; with fewer records the span is only displayTime, half of maxEstimate.
        int displayTime = totalTime / 2;

        // build end and start labels
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        cal.add(Calendar.SECOND, maxEstimate);
        Date endDate = cal.getTime();
        String endLabel = timeFormat.format(endDate);
        cal.setTime(endDate);
        cal.add(Calendar.SECOND, -(dataPoints.size() >= 2 ? displayTime * 2 : displayTime));
        Date startDate = cal.getTime();
        String startLabel = timeFormat.format(startDate);

        // display vertical labels
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        String sl = "100";
        canvas.drawText(sl, 0, sl.length(), plotLeft - paint.measureText(sl) - 2, plotTop + 5, paint);
        sl = "0";
        canvas.drawText(sl, 0, sl.length(), plotLeft - paint.measureText(sl) - 2, plotBottom + 5, paint);
        sl = label;
        float twidth = paint.measureText(sl);
        canvas.drawText(sl, 0, sl.length(), (plotRight + plotLeft - twidth) / 2, plotBottom + textSize + 2, paint);

        // display time grid
        double xdelta = ((float) (plotWidth * 3600) / (dataPoints.size() >= 2 ? displayTime * 2 : displayTime));
        paint.setColor(gridColor);
        // Hourly lines are drawn only when they are more than minTickSpacing apart; otherwise
        // 12-hour lines are tried, and if those are still too close no time grid is drawn.
        if (xdelta > minTickSpacing) {
            // one line per hour
            int startSeconds = (endDate.getMinutes() * 60) + endDate.getSeconds();
            float xstart = (float) (xdelta * startSeconds / 3600);
            float curx = plotRight - xstart;
            int hour = (endDate.getHours());
            while (curx > plotLeft) {
                // Midnight lines take keyStampA, noon lines keyStampB and other hours keyStampD;
                // the hour counter wraps from 0 to 24 while stepping back.
                if ((hour % 24) == 0)
                    paint.setColor(AppState.keyStampA);
                else if ((hour % 12) == 0)
                    paint.setColor(AppState.keyStampB);
                else
                    paint.setColor(AppState.keyStampD);
                canvas.drawLine(curx, plotTop, curx, plotBottom, paint);
                curx -= xdelta;
                hour -= 1;
                if (hour == 0)
                    hour = 24;
            }
        } else {
            // try 12 hours mode
            int delta12 = 12;
            if ((xdelta * delta12) >= minTickSpacing) {
                // one line every 12 hours
                int startSeconds = ((endDate.getHours() % 12) * 3600)
                        + (endDate.getMinutes() * 60) + endDate.getSeconds();
                float xstart = (float) (xdelta * startSeconds / 3600);
                if (xstart > 0) {
                    float curx = plotRight - xstart;
                    int hour = (endDate.getHours());
                    // Rounds the hour down to a multiple of 12 so the counter matches the line at
                    // xstart.
                    hour -= (hour % 12);
                    while (curx > plotLeft) {
                        if ((hour % 24) == 0)
                            paint.setColor(AppState.keyStampA);
                        else
                            paint.setColor(AppState.keyStampB);
                        canvas.drawLine(curx, plotTop, curx, plotBottom, paint);
                        curx -= xdelta * delta12;
                        hour -= delta12;
                        if (hour <= 0)
                            // includes midnight
                            hour += 2 * delta12;
                    }
                }
            }
        }
        // compute Y grid size
        paint.setColor(gridColor);
        // Ten horizontal grid lines split the plot height; labels use every line, or every other
        // line when a step is no taller than the text, for example 20 px steps with 31 px text
        // become 40 px.
        float ydelta = (float) (plotBottom - plotTop) / 10;
        for (float curY = plotTop + ydelta; curY < plotBottom; curY += ydelta)
            canvas.drawLine(plotLeft, curY, plotRight, curY, paint);
        if (ydelta <= textSize)
            ydelta *= 2;
        paint.setColor(textColor);
        for (float curY = plotTop + ydelta; curY < plotBottom - (textSize); curY += ydelta) {
            float cy = plotBottom - curY + 1;
            // The label is the percentage of plot height above curY, so it matches the fixed 0 and
            // 100 labels at the edges.
            float cp = (float) 100 * cy / (float) (plotBottom - plotTop);
            sl = String.valueOf((int) cp);
            twidth = paint.measureText(sl);
            canvas.drawText(sl, 0, sl.length(), plotLeft - twidth - 2, curY + 5, paint);
        }

        // clip drawing to the plot area
        // The clip is saved so it can be lifted again for the time labels below the plot.
        canvas.save();
        canvas.clipRect(plotRect);
        paint.setStrokeWidth(1.5f);
        try {
            // With fewer than two records only the estimates are drawn, starting at the left edge
            // at the current battery level.
            if (dataPoints.size() < 2) {
                int y = (plotBottom - plotTop) * batteryLevel / 100;
                int endY = batteryDirection != 0 ? plotTop: plotBottom;
                for (int[] entry : estimates) {
                    // Converts seconds to pixels over the window length in ms; durations that
                    // round to 0 px or less are skipped.
                    int time = (int) (entry[1] * 1000.0f * plotWidth / (endDate.getTime()
                            - startDate.getTime()));
                    if (time > 0) {
                        paint.setColor(entry[0]);
                        canvas.drawLine(plotLeft, plotBottom - y, time + plotLeft, endY, paint);
                    }
                }
            } else {
                int usageColor = AppState.getUsageColor();
                // The second series colour is the usage colour with its blue and green channels
                // swapped, fully opaque.
                int secondColor = Color.argb(255, Color.red(usageColor), Color.blue(usageColor), Color.green(usageColor));
                // Keeps listIndex at least 1 so record listIndex - 1 can serve as the starting
                // point; with 500 records and totalTime 18000 it becomes 1.
                int listIndex = dataPoints.size() - totalTime;
                if (listIndex < 1)
                    listIndex = 1;
                else if (listIndex > dataPoints.size())
                    listIndex = dataPoints.size() - 2;
                int listMax = dataPoints.size();
                BatteryRecord lastPt = (BatteryRecord) dataPoints.get(listIndex - 1);
                // X position within the window: elapsed ms from startDate scaled by plotWidth over
                // the window length in ms, relative to plotLeft.
                int lastX = (int) ((lastPt.date.getTime() - startDate.getTime())
                        * plotWidth / (endDate.getTime() - startDate.getTime()));
                int lastY = lastPt.level;
                // Levels are percentages of plot height, so 50 on a 200 px plot is 100 px above
                // plotBottom.
                lastY = (plotBottom - plotTop) * lastY / 100;
                // In dark mode the level line becomes a closed area starting at the bottom left
                // corner; with battery enabled a second area is built from normalizedLevel.
                if (darkTheme) {
                    primaryPath.reset();
                    primaryPath.moveTo(plotLeft, plotBottom);
                    primaryPath.lineTo(plotLeft, plotBottom - lastY);

                    if (batteryEnabled) {
                        int compY = lastPt.normalizedLevel;
                        compY = (plotBottom - plotTop) * compY / 100;
                        secondaryPath.reset();
                        secondaryPath.moveTo(plotLeft, plotBottom);
                        secondaryPath.lineTo(plotLeft, plotBottom - compY);
                    }
                }

                for (int curIndex = listIndex; curIndex < listMax; curIndex++) {
                    BatteryRecord curPt = (BatteryRecord) dataPoints.get(curIndex);

                    int curX = (int) ((curPt.date.getTime() - startDate.getTime())
                            * plotWidth / (endDate.getTime() - startDate.getTime()));
                    int curY = curPt.level;
                    curY = (plotBottom - plotTop) * curY / 100;
                    // Records that map to the same pixel as the previous point are skipped, which
                    // keeps the path and segment count down for dense data.
                    if (curX == lastX && curY == lastY)
                        continue;

                    // draw to proper color
                    if (darkTheme) {
                        primaryPath.lineTo(curX + plotLeft, plotBottom - curY);
                        lastX = curX;
                        if (batteryEnabled) {
                            curX = curPt.normalizedLevel;
                            curX = (plotBottom - plotTop) * curX / 100;
                            secondaryPath.lineTo(lastX + plotLeft, plotBottom - curX);
                        }
                    } else {
                        // Light mode draws each segment on its own, coloured by whether the level
                        // rose, fell or stayed equal.
                        if (curY == lastY)
                            paint.setColor(neutralColor);
                        else if (curY > lastY)
                            paint.setColor(increaseColor);
                        else
                            paint.setColor(decreaseColor);
                        canvas.drawLine(lastX + plotLeft, plotBottom - lastY, curX + plotLeft, plotBottom - curY, paint);
                        lastX = curX;
                    }
                    lastY = curY;
                }
                if (darkTheme) {
                    // Closing the path back to the baseline lets it be stroked at full opacity and
                    // then filled at alpha 128.
                    primaryPath.lineTo(lastX + plotLeft, plotBottom);
                    primaryPath.lineTo(plotLeft, plotBottom);
                    paint.setColor(usageColor);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(1.5f);
                    canvas.drawPath(primaryPath, paint);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(128);
                    canvas.drawPath(primaryPath, paint);
                    paint.setAlpha(255);
                    if (batteryEnabled) {
                        secondaryPath.lineTo(lastX + plotLeft, plotBottom);
                        secondaryPath.lineTo(plotLeft, plotBottom);
                        paint.setColor(secondColor);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(1.5f);
                        canvas.drawPath(secondaryPath, paint);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setAlpha(128);
                        canvas.drawPath(secondaryPath, paint);
                        paint.setAlpha(255);
                    }
                }
                // Every estimate line ends on the top edge when batteryDirection is nonzero and on
                // the bottom edge when it is 0.
                int endY = batteryDirection != 0 ? plotTop: plotBottom;
                boolean drewHilite = false;
                for (int i = 0, estimatesLength = estimates.length; i < estimatesLength; i++) {
                    int time = (int) (estimates[i][1] * 1000.0f * plotWidth / (endDate.getTime()
                            - startDate.getTime()));
                    // A duration too short to reach one pixel is stretched to the right edge and
                    // the shared estimates row is overwritten with maxEstimate, so later draws
                    // treat it as the longest estimate.
                    if (time == 0) {
                        time = plotRight - plotLeft - lastX;
                        estimates[i][1] = maxEstimate;
                    }
                    if (time > 0) {
                        // In dark mode only the first estimate equal to maxEstimate gets a
                        // translucent filled area under its line.
                        if (estimates[i][1] == maxEstimate && !drewHilite && darkTheme) {
                            drewHilite = true;
                            primaryPath.reset();
                            primaryPath.moveTo(lastX + plotLeft, plotBottom - lastY);
                            primaryPath.lineTo(lastX + time + plotLeft, endY);
                            primaryPath.lineTo(lastX + time + plotLeft, plotBottom);
                            primaryPath.lineTo(lastX + plotLeft, plotBottom);
                            primaryPath.lineTo(lastX + plotLeft, plotBottom - lastY);
                            paint.setColor(usageColor);
                            paint.setStyle(Paint.Style.FILL);
                            paint.setAlpha(128);
                            canvas.drawPath(primaryPath, paint);
                        }
                        paint.setColor(estimates[i][0]);
                        canvas.drawLine(lastX + plotLeft, plotBottom - lastY, time + lastX + plotLeft, endY, paint);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while drawing is only logged, and the restore below still lifts the
            // clip.
            Log.w("3c.app.battery", "onDraw failed - data being changed");
        }

        canvas.restore();
        canvas.clipRect(boundsRect);
        // draw time labels
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        float elen = paint.measureText(endLabel);
        canvas.drawText(endLabel, 0, endLabel.length(), plotRight - elen, plotBottom + textSize + 2, paint);
        canvas.drawText(startLabel, 0, startLabel.length(), plotLeft, plotBottom + textSize + 2, paint);
    }

    /**
     * The plot keeps plotLeft from the constructor for the percent labels, one text height at the
     * top and right, and two at the bottom for the axis label and time labels; at height 400 with
     * 31 px text plotBottom is 338.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;

        plotTop = textSize;
        plotRight = width - textSize;
        plotBottom = height - (textSize * 2);
        plotWidth = plotRight - plotLeft;

        boundsRect = new Rect(0, 0, width, height);
        plotRect = new Rect(plotLeft, plotTop, plotRight, plotBottom);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setBatteryData(boolean batteryEnabled, int batteryLevel, int batteryDirection) {
        this.batteryEnabled = batteryEnabled;
        this.batteryLevel = batteryLevel;
        this.batteryDirection = batteryDirection;
    }

    public void setData(ArrayList<BatteryRecord> data, int label) {
        setData(data, context.getResources().getString(label));
    }

    public void setData(ArrayList<BatteryRecord> data, String label) {
        this.label = label;
        this.dataPoints = data;
        invalidate();
    }

    public void setEstimates(long time, int maxIndex, int[][] estimates) {
        startTime = time;
        this.maxIndex = maxIndex;
        this.estimates = estimates;
        invalidate();
    }

    /**
     * Battery enabled forces the dark, path-based drawing even when a light theme is asked for;
     * the colours themselves are fixed in the constructor.
     */
    public void setThemeColor(boolean isDarkTheme) {
        if (isDarkTheme != darkTheme) {
            darkTheme = isDarkTheme || batteryEnabled;
            invalidate();
        }
    }

    /**
     * @param context
     * 		The activity context
     * @param attrs
     * 		The attributes for the view
     */
    public ccc71_ge_view(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        timeFormat = DateFormat.is24HourFormat(context)
                ? new SimpleDateFormat("dd|HH:mm", Locale.US)
                : new SimpleDateFormat("dd|hh:mm aa", Locale.US);

        Resources res = context.getResources();
        float scale = res.getDisplayMetrics().density;
        // Sizes are in dp scaled to pixels: at density 2.625 textSize is 31, plotLeft 105 and
        // minTickSpacing 13.
        textSize = (int) (12 * scale);
        plotLeft = (int) (40 * scale);
        minTickSpacing = (int) (5 * scale);
        // The grid stamp colours are written into shared AppState fields that onDraw reads, so the
        // most recently constructed view sets them for all instances.
        if (isInEditMode() || !AppState.isLightTheme()) {
            axisColor = 0x60ffffff;
            textColor = 0xffffffff;
            gridColor = 0x40ffffff;
            AppState.keyStampD = 0x30ffffff;
            AppState.keyStampA = 0x60a0a0ff;
            AppState.keyStampB = 0x60ffffa0;
            decreaseColor = 0xffff2020;
            increaseColor = 0xff20ff20;
            neutralColor = 0xffffffff;
        } else {
            axisColor = 0x60000000;
            textColor = 0xff000000;
            gridColor = 0x40000000;
            AppState.keyStampD = 0x30000000;
            AppState.keyStampA = 0xd0000000;
            AppState.keyStampB = 0x80000000;
            decreaseColor = 0xffcc2020;
            increaseColor = 0xff20cc20;
            neutralColor = 0xff000000;
        }
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    }
}
