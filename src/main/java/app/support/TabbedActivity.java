/*
 * Shows a list of FragmentEntry tabs in a lib3c_view_pager, with an optional title strip. A
 * per-activity list of hidden titles is kept both in preferences, under getHiddenTabsKey, and in
 * hiddenTabs. The pager must be bound by setContentView before addTab runs, since addTab
 * dereferences it; setupPager then attaches a TabPagerAdapter. Its toPosition and positions
 * convert between pager items and indexes into tabs, and most lookups here go through them. A long
 * press on a strip tab records longPressedTab and opens a menu to hide that tab or show all tabs.
 * Either choice rewrites the preference, reapplies the hidden flags and refreshes the adapter and
 * strip.
 */
package app.support;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import ccc71.bw.R;

import java.util.ArrayList;

import lib3c.ui.widgets.lib3c_pager_tab_strip;
import lib3c.ui.widgets.lib3c_view_pager;

public abstract class TabbedActivity extends HelpActivity implements ViewPager.OnPageChangeListener, View.OnLongClickListener, TabsHost {
   public static final int FIRST_TAB;
   /**
    * Titles as read from the preference. addTab and applyHiddenTabs copy membership in this list
    * into each entry's hidden flag.
    */
   public String[] hiddenTabs;
   /**
    * Index into tabs of the tab last long-pressed, or -1 when no tab menu is pending.
    * onContextMenuClosed resets it.
    */
   public int longPressedTab = -1;
   public lib3c_view_pager pager = null;
   public lib3c_pager_tab_strip tabStrip = null;
   /**
    * FragmentEntry items in the order they were added. Indexes into this list are what toPosition
    * returns.
    */
   public final ArrayList tabs = new ArrayList<>();

   static {
      FIRST_TAB = 0;
   }

   /**
    * Preference holding the '|'-joined titles of the hidden tabs.
    */
   public abstract String getHiddenTabsKey();

   @Override
   public void onCreate(Bundle bundle) {
      // The list is loaded before super.onCreate, so it is in place before any addTab call, which
      // iterates it and needs it to be non-null.
      this.hiddenTabs = Lib3cUtils.getPreferenceList(this.getHiddenTabsKey());
      this.applyHiddenTabs();
      super.onCreate(bundle);
   }

   /**
    * Appends the entry to tabs. Once an adapter is attached, the entry is also added to the
    * adapter's entries and its fragment is created and attached at once; before setupPager, only
    * tabs grows.
    */
   public final void addTab(String title, String label, Class fragmentClass, Bundle arguments) {
      FragmentEntry entry = new FragmentEntry();
      entry.title = title;
      entry.fragmentClass = fragmentClass;
      entry.args = arguments;
      entry.key = label;
      this.tabs.add(entry);
      String[] hidden = this.hiddenTabs;
      // The hidden flag is set for titles found in the hidden list, as applyHiddenTabs
      // does. Titles are compared exactly and case-sensitively.
      for(String hiddenTitle : hidden) {
         if(hiddenTitle.equals(title)) {
            entry.hidden = true;
            break;
         }
      }

      TabPagerAdapter adapter = (TabPagerAdapter)this.pager.getAdapter();
      if(adapter != null) {
         adapter.entries.add(entry);
         // The fragment manager comes from the adapter's activity reference.
         // commitAllowingStateLoss lets the attach go through even after state has been saved.
         FragmentManager fragmentManager = ((TabbedActivity)adapter.activityRef.get()).getSupportFragmentManager();
         if(entry.host == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            BaseFragment fragment = entry.host = (BaseFragment)fragmentManager.getFragmentFactory()
                  .instantiate(this.getClassLoader(), entry.fragmentClass.getName());
            Bundle fragmentArguments = entry.args;
            if(fragmentArguments != null) {
               fragment.setArguments(fragmentArguments);
            }

            transaction.attach(entry.host);
            transaction.commitAllowingStateLoss();
         }

         adapter.notifyDataSetChanged();
      }
   }

   /**
    * Recomputes every entry's hidden flag from hiddenTabs: an exact title match sets it to true,
    * and anything else sets it to false. This means titles removed from the list become visible
    * again. Nothing happens while tabs is empty.
    */
   public final void applyHiddenTabs() {
      if(this.tabs.isEmpty()) {
         return;
      }

      int tabCount = this.tabs.size();
      int hiddenCount = this.hiddenTabs.length;

      for(int i = 0; i < tabCount; ++i) {
         FragmentEntry entry = (FragmentEntry)this.tabs.get(i);
         String[] hidden = this.hiddenTabs;
         int length = hidden.length;
         boolean found = false;

         for(int j = 0; j < length; ++j) {
            if(hidden[j].equals(entry.title)) {
               found = entry.hidden = true;
               break;
            }
         }

         if(!found) {
            entry.hidden = false;
         }
      }

   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      if(itemId == R.id.menu_help && this.pager != null) {
         // The pager item is mapped to a tab index. With no adapter, the item is used as the index
         // directly.
         int position = this.pager.getCurrentItem();
         TabPagerAdapter adapter = (TabPagerAdapter)this.pager.getAdapter();
         if(adapter != null) {
            position = adapter.toPosition(position);
         }

         BaseFragment fragment;
         // A position of -1, or one past the end of tabs, leaves no fragment. The item then logs a
         // warning and falls through to the superclass.
         if(position != -1 && position < this.tabs.size()) {
            fragment = ((FragmentEntry)this.tabs.get(position)).host;
         } else {
            fragment = null;
         }

         if(fragment != null) {
            String url = "https://docs.example/wp/?page_id=209";
            // If getHelpUrl throws, the preset URL assigned above is opened instead.
            try {
               url = fragment.getHelpUrl();
            } catch(Exception e) {
               // keep the default help page
            }

            ActivityHelper.openUrl(this.getApplicationContext(), url);
            return true;
         }

         Log.w("app.ui", "Could not find current fragment for help page");
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   public final void setContentView(int layoutId) {
      // Both setContentView overloads rebind the pager and strip after the layout is set, so that
      // findViewById sees the new views.
      super.setContentView(layoutId);
      this.bindViews();
   }

   @Override
   public void setContentView(View view) {
      super.setContentView(view);
      this.bindViews();
   }

   /**
    * Finds the pager and, depending on the tab style preference, the strip. The stored string must
    * parse as an int, or parseInt throws. Style 0 uses the top strip and style 1 the bottom strip
    * marked with setBottomStrip. Style 2 leaves tabStrip unchanged, and other values use the
    * bottom strip without marking it.
    */
   public final void bindViews() {
      boolean firstBind;
      // firstBind is decided before pager is reassigned, so the shown fragment is notified only on
      // the first bind that finds a pager.
      if(this.pager == null) {
         firstBind = true;
      } else {
         firstBind = false;
      }

      int style;
      this.pager = (lib3c_view_pager)super.findViewById(R.id.realtabcontent);
      Context context = this.getApplicationContext();
      style = Integer.parseInt(AppState.getPrefs().getString(context.getString(R.string.PREFSKEY_TAB_STYLE), "0"));
      if(style != 2) {
         this.tabStrip = (lib3c_pager_tab_strip)super.findViewById(style == 0 ? R.id.pager_title_strip : R.id.pager_title_strip_bottom);
         lib3c_pager_tab_strip strip = this.tabStrip;
         if(strip != null) {
            if(style == 1) {
               strip.setBottomStrip(true);
            }

            // The strip background is the usage colour ANDed with a fixed mask.
            this.tabStrip.setBackgroundColor(AppState.getUsageColor() & 1090519039);
         }
      }

      if(firstBind && this.pager != null) {
         this.notifyFragmentVisible();
      }

   }

   /**
    * Needs a bound pager. It builds the adapter over the current tabs and keeps one page alive on
    * each side. When a strip exists, page changes and long clicks are routed through it; otherwise
    * page changes come straight from the pager.
    */
   public final void setupPager() {
      TabPagerAdapter adapter = new TabPagerAdapter(this, this.tabs);
      this.pager.setAdapter(adapter);
      this.pager.setOffscreenPageLimit(1);
      lib3c_pager_tab_strip strip = this.tabStrip;
      if(strip != null) {
         strip.setViewPager(this.pager);
         this.tabStrip.setOnPageChangeListener(this);
         this.tabStrip.setOnLongClickListener(this);
      } else {
         this.pager.addOnPageChangeListener(this);
      }

      // With zero or one tab, the strip is hidden.
      if(this.tabs.size() <= 1) {
         strip = this.tabStrip;
         if(strip != null) {
            strip.setVisibility(View.GONE);
         }
      }

      (new Handler()).postDelayed(new ContextAction(this, 9), 500L);
   }

   /**
    * Resumes the fragment of the shown tab. If the fragment's view does not exist yet (rootView is
    * null), it only sets resumePending. Out-of-range positions, such as -1, are ignored.
    */
   public final void notifyFragmentVisible() {
      if(this.pager != null) {
         int item = this.pager.getCurrentItem();
         TabPagerAdapter adapter = (TabPagerAdapter)this.pager.getAdapter();
         int position = item;
         if(adapter != null) {
            position = adapter.toPosition(item);
         }

         if(position >= 0 && position < this.tabs.size()) {
            BaseFragment fragment = ((FragmentEntry)this.tabs.get(position)).host;
            if(fragment != null) {
               if(fragment.rootView != null) {
                  fragment.resume();
               } else {
                  fragment.resumePending = true;
               }
            }
         }
      }

   }

   /**
    * Marks the first tab titled "batteries" for update. If its fragment is active and refreshable,
    * a refresh is posted to the UI thread. The method returns at that tab even when it has no
    * fragment yet.
    */
   public final void updateBatteriesTab() {
      ArrayList tabs = this.tabs;
      if(tabs != null) {
         int size = tabs.size();
         for(int i = 0; i < size; i++) {
            FragmentEntry entry = (FragmentEntry)tabs.get(i);
            if(entry.title.equals("batteries")) {
               BaseFragment fragment = entry.host;
               if(fragment != null) {
                  fragment.updatePending = true;
                  if(fragment.active && fragment instanceof RefreshableFragment) {
                     RefreshableFragment refreshable = (RefreshableFragment)fragment;
                     this.runOnUiThread(new FragmentRefresher(refreshable, 0));
                  }
               }

               return;
            }
         }
      }

      // With no such tab, the fragment is looked up by the tag "batteries" instead. It is handled
      // the same way, but FragmentRefresher is given 1.
      BaseFragment fragment = (BaseFragment)this.getSupportFragmentManager().findFragmentByTag("batteries");
      if(fragment != null) {
         fragment.updatePending = true;
         if(fragment.active && fragment instanceof RefreshableFragment) {
            RefreshableFragment refreshable = (RefreshableFragment)fragment;
            this.runOnUiThread(new FragmentRefresher(refreshable, 1));
         }
      }

      if(fragment == null) Log.e("app.ui", "Cannot find fragment to update - tag batteries");
   }

   /**
    * The data shown by the tabs changed (called off the UI thread): a refresh of the visible tab
    * is posted when it is refreshable.
    */
   public final void notifyDataChanged() {
      // With no pager or no adapter, the position is -1, which gives a null fragment. instanceof
      // is false for null, so nothing is posted.
      TabPagerAdapter adapter = this.pager != null ? (TabPagerAdapter)this.pager.getAdapter() : null;
      int position = adapter != null ? adapter.toPosition(this.pager.getCurrentItem()) : -1;
      BaseFragment fragment = position != -1 ? ((FragmentEntry)this.tabs.get(position)).host : null;
      if(fragment instanceof RefreshableFragment && fragment.active) {
         this.runOnUiThread(new FragmentRefresher((RefreshableFragment)fragment, 0));
      }
   }

   /**
    * Returns null when there is no pager or when the pager item maps to no tab.
    */
   public final String currentTabId() {
      if(this.pager == null) {
         return null;
      } else {
         int item = this.pager.getCurrentItem();
         TabPagerAdapter adapter = (TabPagerAdapter)this.pager.getAdapter();
         int position = item;
         if(adapter != null) {
            position = adapter.toPosition(item);
         }

         String title;
         // With no adapter, the pager item is used as the tab index, and it is checked against the
         // size of tabs.
         if(position != -1 && this.tabs.size() > position) {
            title = ((FragmentEntry)this.tabs.get(position)).title;
         } else {
            title = null;
         }

         return title;
      }
   }

   /**
    * Selects the first tab whose title equals tag; if there is no match, nothing happens. The tab
    * index is turned back into a pager item by finding it in adapter.positions. For example, with
    * positions [0, 2, 3], tab 2 is pager item 1. If the index is absent or there is no adapter,
    * the tab index itself is used.
    */
   public final void selectTab(String tag) {
      int index = 0;

      for(int size = this.tabs.size(); index < size; ++index) {
         String title = ((FragmentEntry)this.tabs.get(index)).title;
         if(title != null && title.equals(tag)) {
            TabPagerAdapter adapter = (TabPagerAdapter)this.pager.getAdapter();
            int item = index;
            if(adapter != null) {
               int count = adapter.positions.size();

               for(int i = 0; i < count; ++i) {
                  if((Integer)adapter.positions.get(i) == index) {
                     item = i;
                     break;
                  }
               }
            }

            this.pager.setCurrentItem(item);
            return;
         }
      }

   }

   /**
    * Removes tag from the stored hidden list, then reapplies the flags, which clears that tab's
    * hidden flag. A null tag does nothing.
    */
   public final void hideTab(String tag) {
      if(tag != null) {
         String key = this.getHiddenTabsKey();
         String[] hidden = Lib3cUtils.getPreferenceList(key);
         int length = hidden.length;
         int index = 0;

         String[] remaining;
         // Only the first occurrence is removed. If tag is not found, remaining stays as the list
         // just read, and the preference is not rewritten.
         while(true) {
            remaining = hidden;
            if(index >= length) {
               break;
            }

            if(hidden[index].equals(tag)) {
               // For ["a", "b", "c"] and tag "b", index 1 is skipped and the later items shift
               // down one, giving ["a", "c"], which is saved as "a|c".
               remaining = new String[hidden.length - 1];

               for(int i = 0; i < length; ++i) {
                  if(i > index) {
                     remaining[i - 1] = hidden[i];
                  } else if(i != index) {
                     remaining[i] = hidden[i];
                  }
               }

               StringBuilder builder = new StringBuilder();

               for(int i = 0; i < remaining.length; ++i) {
                  String title = remaining[i];
                  if(title != null) {
                     if(builder.length() != 0) {
                        builder.append('|');
                     }

                     builder.append(title);
                  }
               }

               PrefsEditor editor = new PrefsEditor(AppState.getPrefs());
               editor.setString(key, builder.toString());
               AppState.applyEditor(editor);
               break;
            }

            ++index;
         }

         this.hiddenTabs = remaining;
         this.applyHiddenTabs();
      }

   }

   @Override
   public void onResume() {
      // The shown tab's fragment is resumed only after the activity itself has resumed.
      super.onResume();
      if(this.pager != null) {
         this.notifyFragmentVisible();
      }

   }

   @Override
   public void onPause() {
      super.onPause();
      // Pauses only the fragment of the shown tab, found by mapping the pager item as in
      // notifyFragmentVisible.
      if(this.pager != null) {
         int item = this.pager.getCurrentItem();
         TabPagerAdapter adapter = (TabPagerAdapter)this.pager.getAdapter();
         int position = item;
         if(adapter != null) {
            position = adapter.toPosition(item);
         }

         if(position >= 0 && position < this.tabs.size()) {
            BaseFragment fragment = ((FragmentEntry)this.tabs.get(position)).host;
            if(fragment != null) {
               fragment.pause();
            }
         }
      }

   }

   @Override
   public void onDestroy() {
      // The static BaseFragment cache is emptied, and the page listener is taken off the pager,
      // before the activity is destroyed.
      BaseFragment.cachedFragment = null;
      BaseFragment.fragmentCache.clear();
      if(this.pager != null) {
         this.pager.removeOnPageChangeListener(this);
      }

      super.onDestroy();
   }

   /**
    * onPageScrolled and onPageScrollStateChanged are required by OnPageChangeListener and are left
    * empty on purpose.
    */
   @Override
   public final void onPageScrolled(int position, float offset, int offsetPixels) {
   }

   @Override
   public final void onPageSelected(int position) {
      // The page left is paused and the page shown resumed.
      int index = ((TabPagerAdapter)this.pager.getAdapter()).toPosition(position);
      // Every tab is scanned, not just the previous page, so any fragment still active other than
      // the one at index is paused.
      for(int i = 0; i < this.tabs.size(); ++i) {
         BaseFragment fragment = ((FragmentEntry)this.tabs.get(i)).host;
         if(fragment != null && fragment.active && i != index) {
            fragment.pause();
         }
      }

      this.notifyFragmentVisible();
   }

   @Override
   public final void onPageScrollStateChanged(int state) {
   }

   @Override
   public final boolean onLongClick(View view) {
      if(this.tabStrip != null) {
         // The index is the pressed view's position among the strip's tab views, and toPosition
         // then converts it to a tab index.
         this.longPressedTab = this.tabStrip.tabsLayout.indexOfChild(view);
         TabPagerAdapter adapter = (TabPagerAdapter)this.pager.getAdapter();
         if(adapter != null && adapter.entries.size() > 0) {
            this.longPressedTab = adapter.toPosition(this.longPressedTab);
            // The view is registered only for this one menu and unregistered right after it is
            // shown. From API 24, Menus.showContextMenuCompat is used to show it.
            this.registerForContextMenu(view);
            if(Build.VERSION.SDK_INT >= 24) {
               Menus.showContextMenuCompat(view);
            } else {
               view.showContextMenu();
            }

            this.unregisterForContextMenu(view);
            return true;
         }
      }

      // Without a strip, or with an empty adapter, the long click is not consumed.
      return false;
   }

   @Override
   public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
      // Example: with 4 tabs and 3 hidden, only one tab is visible, so the hide item is removed.
      // With none hidden, the show-all item is removed instead. When no tab was pressed, the
      // superclass builds the menu.
      if(this.longPressedTab != -1) {
         this.getMenuInflater().inflate(R.menu.at_menu_tabs, menu);
         String[] hidden = this.hiddenTabs;
         if(hidden.length == 0) {
            menu.removeItem(R.id.menu_show_all_tabs);
         } else if(hidden.length == this.tabs.size() - 1 || this.tabs.size() == 1) {
            menu.removeItem(R.id.menu_hide_tab);
         }
      } else {
         super.onCreateContextMenu(menu, view, info);
      }

   }

   @Override
   public final boolean onContextItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      if(itemId == R.id.menu_hide_tab) {
         // Hiding depends on a feature unlock check, and the item is reported as handled even when
         // the check fails.
         if(InAppPurchaseDialog.isFeatureUnlocked(this, AppKeyState.getInstance().getManageTabsID())) {
            String key = this.getHiddenTabsKey();
            String title = ((FragmentEntry)this.tabs.get(this.longPressedTab)).title;
            // The pressed tab's title is added to the '|'-joined preference, or becomes its only
            // entry when the preference is empty. hiddenTabs is then reloaded from it.
            String hidden = AppState.getPrefs().getString(key, "");
            if(hidden.length() != 0) {
               hidden = Strings.join(hidden, "|", title);
            } else {
               hidden = String.valueOf(title);
            }

            PrefsEditor editor = new PrefsEditor(AppState.getPrefs());
            editor.setString(key, hidden);
            AppState.applyEditor(editor);
            this.hiddenTabs = Lib3cUtils.getPreferenceList(key);
            this.applyHiddenTabs();
            TabPagerAdapter adapter = (TabPagerAdapter)this.pager.getAdapter();
            if(adapter != null) {
               ((FragmentEntry)this.tabs.get(this.longPressedTab)).hidden = true;
               // pressed starts as a tab index and is turned into its pager item by searching
               // positions before rebuildPositions changes them.
               int current = this.pager.getCurrentItem();
               int pressed = this.longPressedTab;
               ArrayList positions = adapter.positions;
               int count = positions.size();

               for(int i = 0; i < count; ++i) {
                  if((Integer)positions.get(i) == pressed) {
                     pressed = i;
                     break;
                  }
               }

               // The pages are rebuilt once the pressed tab's pager item is known.
               adapter.rebuildPositions();
               adapter.notifyDataSetChanged();

               // Example: with positions [0, 1, 2, 3], current item 3 and pressed tab 1, the
               // pressed item 1 is below 3, so the pager moves to item 2.
               if(pressed < current && current > 0) {
                  this.pager.setCurrentItem(current - 1);
               }
            }

            if(this.tabStrip != null) {
               this.tabStrip.refreshTabs();
            }
         }

         return true;
      }

      if(itemId == R.id.menu_show_all_tabs) {
         // Clearing the preference and hiddenTabs, then calling applyHiddenTabs, marks every tab
         // as visible before the adapter is notified.
         String key = this.getHiddenTabsKey();
         PrefsEditor editor = new PrefsEditor(AppState.getPrefs());
         editor.setString(key, "");
         AppState.applyEditor(editor);
         this.hiddenTabs = new String[0];
         this.applyHiddenTabs();
         TabPagerAdapter adapter = (TabPagerAdapter)this.pager.getAdapter();
         if(adapter != null) {
            int size = this.tabs.size();

            for(int i = 0; i < size; ++i) {
               if(!((FragmentEntry)this.tabs.get(i)).hidden) {
                  ((FragmentEntry)this.tabs.get(i)).hidden = false;
                  adapter.rebuildPositions();
               }
            }

            adapter.notifyDataSetChanged();
         }

         if(this.tabStrip != null) {
            this.tabStrip.refreshTabs();
         }

         return true;
      }

      return super.onContextItemSelected(item);
   }

   @Override
   public final void onContextMenuClosed(Menu menu) {
      super.onContextMenuClosed(menu);
      // Resetting longPressedTab means later context menus on other views fall through to the
      // superclass.
      this.longPressedTab = -1;
   }

   @Override
   public final void onSaveInstanceState(Bundle bundle) {
      // Only this fixed string pair is put into the bundle.
      bundle.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
   }
}
