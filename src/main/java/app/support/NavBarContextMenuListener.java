/*
 * Builds the context menu for a row of a nav bar list. The activity first adds its own entries,
 * which are then cleared and replaced by the nav bar item menu.
 */
package app.support;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ccc71.bw.R;

import java.lang.ref.WeakReference;

public final class NavBarContextMenuListener
   implements View.OnCreateContextMenuListener
{
   public final WeakReference activityRef;
   
   public NavBarContextMenuListener(WeakReference activityRef)
   {
      this.activityRef = activityRef;
   }
   
   @Override
   public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info)
   {
      // The activity is held weakly, so once it has been collected no menu is built.
      Activity activity = (Activity)activityRef.get();
      if (activity != null)
      {
         activity.onCreateContextMenu(menu, (ListView) view, info);
         menu.clear();
         activity.getMenuInflater().inflate(R.menu.at_menu_nav_bar_item, menu);
         // info must be an AdapterContextMenuInfo. The entry is read from the pressed row's tag,
         // and an untagged row keeps every item.
         ActivityEntry entry = (ActivityEntry)((AdapterView.AdapterContextMenuInfo)info).targetView.getTag();
         if (entry != null && entry.position == -1)
            menu.removeItem(R.id.menu_hide_item);
      }
   }
}
