/*
 * Adds no behaviour: both constructors pass straight to ViewPager; lib3c_pager_tab_strip takes
 * this type in setViewPager and listens to its page changes.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the tabbed screens; its pages come from TabPagerAdapter and its titles are shown by
 * lib3c_pager_tab_strip.
 */
public class lib3c_view_pager extends ViewPager {
    public lib3c_view_pager(Context context) {
        super(context);
    }

    public lib3c_view_pager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
