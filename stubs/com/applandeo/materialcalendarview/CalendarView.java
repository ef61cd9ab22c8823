// Stand-in for the applandeo material-calendar-view CalendarView (the real 1.9.2 artifact is final
// and its resources fail aapt v1). A month per page of a ViewPager, with previous/next buttons, the
// month name, event icons, highlighted and disabled days and minimum/maximum dates. The fields the
// app's copy of the page listener reads keep their shrunk names (a, e, f, g, h).
package com.applandeo.materialcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.applandeo.materialcalendarview.utils.CalendarProperties;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.support.CalendarPageListener;
import app.support.Lib3cUtils;

public class CalendarView extends LinearLayout {
    // months on each side of the current one
    private static final int HALF_RANGE = 1200;

    public final Context a;
    public final Button b;
    public final Button c;
    public final TextView e;
    public int f;
    public final ViewPager g;
    public final CalendarProperties h = new CalendarProperties();

    private OnDayClickListener dayClickListener;
    private final ArrayList<EventDay> events = new ArrayList<>();
    private final ArrayList<Calendar> highlightedDays = new ArrayList<>();
    private final ArrayList<Calendar> disabledDays = new ArrayList<>();

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        // The attribute set only reaches LinearLayout here, while the library's CalendarView reads
        // its own styling attributes from it, such as header colours and calendar type; this stub
        // reads none of them.
        super(context, attrs);
        a = context;
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;

        // header: previous, month name, next
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        b = new Button(context);
        b.setText("<");
        e = new TextView(context);
        e.setGravity(Gravity.CENTER);
        e.setTextSize(16);
        c = new Button(context);
        c.setText(">");
        header.addView(b, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        header.addView(e, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(c, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // day names, starting with the locale's first day of the week
        LinearLayout days = new LinearLayout(context);
        days.setOrientation(HORIZONTAL);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        int first = Calendar.getInstance().getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setText(names[(first - 1 + i) % 7 + 1]);
            days.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(days, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // months
        h.v = Calendar.getInstance();
        Lib3cUtils.clearTimeOfDay(h.v);
        h.v.set(Calendar.DAY_OF_MONTH, 1);
        h.v.add(Calendar.MONTH, -HALF_RANGE);
        g = new ViewPager(context);
        g.setId(View.generateViewId());
        g.setAdapter(new MonthAdapter());
        g.setCurrentItem(HALF_RANGE, false);
        f = HALF_RANGE;
        e.setText(Lib3cUtils.formatMonthYear(a, getCurrentPageDate()));
        g.addOnPageChangeListener(new CalendarPageListener(this));
        addView(g, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (6 * 44 * density)));

        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                g.setCurrentItem(g.getCurrentItem() - 1);
            }
        });
        c.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                g.setCurrentItem(g.getCurrentItem() + 1);
            }
        });
    }

    /**
     * First day of the month shown.
     */
    public Calendar getCurrentPageDate() {
        Calendar calendar = (Calendar) h.v.clone();
        calendar.add(Calendar.MONTH, g.getCurrentItem());
        return calendar;
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        dayClickListener = listener;
    }

    public void setOnForwardPageChangeListener(OnCalendarPageChangeListener listener) {
        h.A = listener;
    }

    public void setOnPreviousPageChangeListener(OnCalendarPageChangeListener listener) {
        h.z = listener;
    }

    public void setMinimumDate(Calendar calendar) {
        h.w = calendar;
        refreshPages();
    }

    public void setMaximumDate(Calendar calendar) {
        h.x = calendar;
        refreshPages();
    }

    public void setEvents(List<EventDay> list) {
        events.clear();
        events.addAll(list);
        refreshPages();
    }

    public void setHighlightedDays(List<Calendar> list) {
        highlightedDays.clear();
        highlightedDays.addAll(list);
        refreshPages();
    }

    public void setDisabledDays(List<Calendar> list) {
        disabledDays.clear();
        disabledDays.addAll(list);
        refreshPages();
    }

    private void refreshPages() {
        for (int i = 0; i < g.getChildCount(); i++)
            g.getChildAt(i).invalidate();
    }

    private static boolean sameDay(Calendar one, Calendar two) {
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR) && one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean contains(List<Calendar> list, Calendar day) {
        for (Calendar calendar : list) {
            if (calendar != null && sameDay(calendar, day))
                return true;
        }
        return false;
    }

    private EventDay eventOf(Calendar day) {
        for (EventDay event : events) {
            if (event.getCalendar() != null && sameDay(event.getCalendar(), day))
                return event;
        }
        return null;
    }

    private boolean isSelectable(Calendar day) {
        if (contains(disabledDays, day))
            return false;
        if (h.w != null && day.before(h.w) && !sameDay(day, h.w))
            return false;
        return h.x == null || !day.after(h.x) || sameDay(day, h.x);
    }

    private final class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2 * HALF_RANGE + 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Calendar month = (Calendar) h.v.clone();
            month.add(Calendar.MONTH, position);
            MonthView view = new MonthView(a, month);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * One month: six rows of seven days.
     */
    private final class MonthView extends View {
        private final Calendar month;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect bounds = new Rect();

        MonthView(Context context, Calendar month) {
            super(context);
            this.month = month;
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(13 * context.getResources().getDisplayMetrics().scaledDensity);
        }

        // the day shown in cell 0 (top left)
        private Calendar firstCell() {
            Calendar day = (Calendar) month.clone();
            int offset = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
            day.add(Calendar.DAY_OF_MONTH, -offset);
            return day;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float cellWidth = getWidth() / 7f;
            float cellHeight = getHeight() / 6f;
            int textColor = e.getCurrentTextColor();
            Calendar today = Calendar.getInstance();
            Calendar day = firstCell();
            for (int cell = 0; cell < 42; cell++) {
                float left = (cell % 7) * cellWidth;
                float top = (cell / 7) * cellHeight;
                boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
                if (inMonth && contains(highlightedDays, day)) {
                    paint.setColor(Color.argb(0x40, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
                    canvas.drawRect(left + 1, top + 1, left + cellWidth - 1, top + cellHeight - 1, paint);
                }
                int color = textColor;
                if (!inMonth || !isSelectable(day))
                    color = Color.argb(0x60, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
                paint.setColor(color);
                paint.setFakeBoldText(sameDay(day, today));
                canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), left + cellWidth / 2, top + paint.getTextSize(), paint);
                EventDay event = inMonth ? eventOf(day) : null;
                if (event != null && event.getImageDrawable() != null) {
                    Drawable icon = event.getImageDrawable();
                    float iconTop = top + paint.getTextSize() + 2;
                    float space = top + cellHeight - iconTop;
                    int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) cellWidth;
                    int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) space;
                    float scale = Math.min(1f, Math.min(cellWidth / width, space / height));
                    int w = (int) (width * scale);
                    int hgt = (int) (height * scale);
                    int x = (int) (left + (cellWidth - w) / 2);
                    int y = (int) iconTop;
                    bounds.set(x, y, x + w, y + hgt);
                    icon.setBounds(bounds);
                    icon.draw(canvas);
                }
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                return true;
            if (event.getActionMasked() != MotionEvent.ACTION_UP)
                return super.onTouchEvent(event);
            int column = (int) (event.getX() * 7 / getWidth());
            int row = (int) (event.getY() * 6 / getHeight());
            if (column < 0 || column > 6 || row < 0 || row > 5)
                return true;
            Calendar day = firstCell();
            day.add(Calendar.DAY_OF_MONTH, row * 7 + column);
            // A tap only tells the listener here, while the library's CalendarView also offers
            // picker modes that mark and keep the selected days; this stub keeps no selection.
            if (day.get(Calendar.MONTH) == month.get(Calendar.MONTH) && isSelectable(day) && dayClickListener != null) {
                EventDay clicked = eventOf(day);
                dayClickListener.onDayClick(clicked != null ? clicked : new EventDay(day, null));
            }
            performClick();
            return true;
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }
}
