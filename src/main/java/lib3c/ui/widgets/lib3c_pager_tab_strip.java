/*
 * Keeps a row of tab titles in step with a lib3c_view_pager. setViewPager registers the strip as
 * the pager's page listener and builds one lib3c_text_view per adapter page. A tap on a title
 * moves the pager, and the pager's onPageSelected then calls selectTab, which dims the other
 * titles, scrolls the chosen one toward the centre and redraws the indicator bar. Page events
 * reach pageListener only after the strip has updated itself, and selected is the index that
 * scrolling and drawing share.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrollable row of tab titles over a lib3c_view_pager: a tap selects the page, the selected tab
 * is underlined (overlined when the strip sits below the pager) and kept in view. Each title is a
 * child of tabsLayout, in pager item order.
 */
public class lib3c_pager_tab_strip extends HorizontalScrollView implements ViewTreeObserver.OnGlobalLayoutListener, ViewPager.OnPageChangeListener, View.OnClickListener {
    public ViewGroup tabsLayout;
    /**
     * onGlobalLayout acts only while this is true and then clears it, so each setting gives one
     * deferred scroll.
     */
    public boolean layoutPending;
    public boolean bottomStrip;
    public lib3c_view_pager pager;
    public ViewPager.OnPageChangeListener pageListener;
    public View.OnLongClickListener longClickListener;
    public final Paint indicatorPaint = new Paint();
    /**
     * -1 means no tab; getChildAt returns null for it, so scrolling and drawing then skip.
     */
    public int selected = -1;

    public lib3c_pager_tab_strip(Context context) {
        this(context, null);
    }

    public lib3c_pager_tab_strip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // Makes sure onDraw runs, which the indicator bar depends on.
        setWillNotDraw(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        tabsLayout = layout;
        addView(layout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The indicator colour follows the theme's primary text colour, falling back to gray; the
        // TypedArray must be recycled after use.
        TypedArray attributes = context.obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
        indicatorPaint.setColor(attributes.getColor(0, Color.GRAY));
        attributes.recycle();
    }

    public void setBottomStrip(boolean bottom) {
        bottomStrip = bottom;
        invalidate();
    }

    public void setViewPager(lib3c_view_pager viewPager) {
        // Detaches from the previous pager so its page changes stop moving this strip; viewPager
        // itself must not be null.
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
        pager = viewPager;
        viewPager.addOnPageChangeListener(this);
        refreshTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        // Unlike the base method, this never sets a listener on the strip itself: the listener is
        // kept for tabs built later and applied to the existing ones.
        longClickListener = listener;
        int count = tabsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            tabsLayout.getChildAt(i).setOnLongClickListener(listener);
        }
    }

    /**
     * Rebuilds one title per pager item, e.g. after a tab was hidden or shown.
     */
    public void refreshTabs() {
        tabsLayout.removeAllViews();
        PagerAdapter adapter = pager != null ? pager.getAdapter() : null;
        if (adapter == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // 12dp in pixels, e.g. 24 px at density 2.
        int padding = (int) (12 * density);
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            lib3c_text_view tab = new lib3c_text_view(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(this);
            if (longClickListener != null) {
                tab.setOnLongClickListener(longClickListener);
            }
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        selected = -1;
        // Rebuilt tabs all start at full alpha, so the highlight has to be applied again for the
        // pager's current page.
        selectTab(pager.getCurrentItem());
    }

    public void selectTab(int position) {
        int count = tabsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            tabsLayout.getChildAt(i).setAlpha(i == position ? 1f : 0.6f);
        }
        selected = position;
        scrollToTab();
        invalidate();
    }

    public void scrollToTab() {
        View tab = tabsLayout.getChildAt(selected);
        if (tab != null) {
            // Centres the tab: with a 400 px strip and a 100 px tab at left 500, the scroll goes
            // to 500 - 150 = 350. Early tabs give a negative offset, which is clamped to 0.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Registered by the host once the tabs exist: the selected tab is scrolled into view when
        // their sizes are known.
        if (layoutPending) {
            layoutPending = false;
            tabsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            scrollToTab();
            invalidate();
        }
    }

    @Override
    public void onClick(View view) {
        // Gives -1 for a view that is not one of the tabs, and that view is then ignored.
        int index = tabsLayout.indexOfChild(view);
        if (pager != null && index != -1) {
            pager.setCurrentItem(index);
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Updating the strip before forwarding means pageListener sees the new selection already
        // applied.
        selectTab(position);
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsLayout.getChildAt(selected);
        if (tab != null) {
            float height = 3 * getResources().getDisplayMetrics().density;
            // Draws a 3dp bar along the bottom edge, or along the top when the strip sits under
            // the pager. Tab bounds are in the scrolled content's coordinates, so the bar moves
            // with its tab.
            float top = bottomStrip ? 0 : getHeight() - height;
            canvas.drawRect(tab.getLeft(), top, tab.getRight(), top + height, indicatorPaint);
        }
    }
}
