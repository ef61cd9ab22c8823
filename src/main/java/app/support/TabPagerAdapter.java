/*
 * Adapts a list of tab entries to a ViewPager, showing only entries that are not marked hidden.
 * positions is rebuilt at construction and on every notifyDataSetChanged, and it maps pager items
 * to entry indexes. instantiateItem and destroyItem collect attach, add and detach steps in one
 * shared transaction, which finishUpdate commits at once.
 */
package app.support;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Pages of a TabbedActivity: one per tab entry that is not hidden (an entry's visible flag set
 * means hidden). positions maps each pager item to its entry index, which is also its index in
 * the activity's tabs list. Fragments are created on demand and detached when off screen; only
 * the shown page (primary) has its options menu visible.
 */
public final class TabPagerAdapter extends PagerAdapter {
    /**
     * A weak reference, so the adapter does not keep a finished activity alive.
     */
    public final WeakReference activityRef;
    public final ArrayList entries;
    public final ArrayList positions = new ArrayList();
    public FragmentTransaction transaction;
    public Fragment primary;

    public TabPagerAdapter(TabbedActivity activity, ArrayList tabs) {
        this.activityRef = new WeakReference<>(activity);
        // Copied, so later changes to the caller's list do not change the pages. The copy still
        // shares the entry objects, whose hidden flag and host are read and set here.
        this.entries = new ArrayList(tabs);
        rebuildPositions();
    }

    /**
     * With entries A, B (hidden) and C, positions becomes [0, 2], so pager item 1 shows C.
     */
    public void rebuildPositions() {
        positions.clear();
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            if (!((FragmentEntry) entries.get(i)).hidden) {
                positions.add(i);
            }
        }
    }

    /**
     * @return the entry index of a pager item, -1 when there is no such item
     */
    public int toPosition(int item) {
        if (item < 0 || item >= positions.size()) {
            return -1;
        }
        return (Integer) positions.get(item);
    }

    @Override
    public void notifyDataSetChanged() {
        // Positions are rebuilt before the pager is told, so it sees the new count when it asks
        // again.
        rebuildPositions();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public CharSequence getPageTitle(int item) {
        int position = toPosition(item);
        return position != -1 ? ((FragmentEntry) entries.get(position)).key : null;
    }

    @Override
    public int getItemPosition(Object object) {
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            if (((FragmentEntry) entries.get(i)).host == object) {
                // i is boxed, so indexOf looks for that entry index in positions. A hidden entry
                // is not there and gets POSITION_NONE, so the pager drops its page.
                int item = positions.indexOf(i);
                return item != -1 ? item : POSITION_NONE;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int item) {
        TabbedActivity activity = (TabbedActivity) activityRef.get();
        FragmentEntry entry = (FragmentEntry) entries.get(toPosition(item));
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        BaseFragment fragment = entry.host;
        // Created only on first use and stored in the entry, so later visits reuse the same
        // fragment.
        if (fragment == null) {
            fragment = entry.host = (BaseFragment) fragmentManager.getFragmentFactory().instantiate(activity.getClassLoader(), entry.fragmentClass.getName());
            if (entry.args != null) {
                fragment.setArguments(entry.args);
            }
        }
        // A fragment that destroyItem detached is attached again, and one never added is added
        // with the entry title as its tag.
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        } else if (!fragment.isAdded()) {
            transaction.add(container.getId(), fragment, entry.title);
        }
        // Pages other than the primary one start with their menu hidden, so only setPrimaryItem
        // turns a menu on.
        if (fragment != primary) {
            fragment.setMenuVisibility(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int item, Object object) {
        if (transaction == null) {
            transaction = ((TabbedActivity) activityRef.get()).getSupportFragmentManager().beginTransaction();
        }
        // Detaching keeps the fragment in the manager, so a later instantiateItem can attach it
        // again instead of creating a new one.
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int item, Object object) {
        if (object != primary) {
            if (primary != null) {
                primary.setMenuVisibility(false);
            }
            primary = (Fragment) object;
            if (primary != null) {
                primary.setMenuVisibility(true);
            }
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Committed immediately so the fragments exist when the pager next asks for them.
            // Allowing state loss avoids an exception when this runs after the activity has saved
            // its state.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
