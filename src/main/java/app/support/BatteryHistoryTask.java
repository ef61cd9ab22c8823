/*
 * Finds when the battery last changed plug state and fits the fragment's history graph to that
 * span. doInBackground scans fragment.history backwards from the newest BatteryRecord. It takes
 * that record's time as endTime and the transition record's time as startTime, then removes the
 * task from fragment.tasks. onPostExecute reads the two fields and, if a start was found, sets the
 * graph zoom from the span and resets the shift.
 */
package app.support;

import android.util.Log;

import java.util.ArrayList;

public final class BatteryHistoryTask extends HueTask {
   public final WatchHistoryFragment fragment;
   public long startTime;
   public long endTime;

   public BatteryHistoryTask(WatchHistoryFragment fragment) {
      super();
      this.fragment = fragment;
   }

   @Override
   public final void doInBackground(Object[] params) {
      WatchHistoryFragment fragment = this.fragment;
      ArrayList history = fragment.history;
      if (history != null) {
         int size = history.size();
         if (size > 0) {
            // The first pass compares the newest record with itself, so it cannot match; a
            // transition needs at least two records.
            int index = size - 1;
            this.endTime = (((BatteryRecord) history.get(index)).date).getTime();
            byte previousState = ((BatteryRecord) history.get(index)).plugged;

            // walk back until the plug state changes in the requested direction
            for (; index >= 0; index--) {
               BatteryRecord record = (BatteryRecord) history.get(index);
               int sinceMode = fragment.sinceMode;
               // sinceMode 2 stops on an unplugged record whose later neighbour was plugged, and
               // sinceMode 1 stops on a plugged record whose later neighbour was unplugged. With
               // no match, startTime keeps its default 0.
               if (sinceMode == 2 && record.plugged == 0 && previousState != 0 || sinceMode == 1 && record.plugged != 0 && previousState == 0) {
                  this.startTime = (record.date).getTime();
                  break;
               }

               previousState = record.plugged;
            }
         }
      }

      // Runs even when history is null or empty.
      fragment.tasks.remove(this);
   }

   @Override
   public final void onPostExecute(Object result) {
      WatchHistoryFragment fragment = this.fragment;
      if (!fragment.isDestroyed()) {
         long startTime = this.startTime;
         if (startTime == 0L) {
            Log.w("3c.app.battery", "Since (un)plugged - cannot adjust history view - no reference");
         } else {
            float seconds = (float)(this.endTime - startTime) / 1000.0F;
            if ((double)seconds != 0.0D) {
               // Zoom is inversely proportional to the span: a span of 3600 s gives 432000 / 3600
               // = 120.
               float zoomFactor = 432000.0F / seconds;
               fragment.graphView.setZoomFactor(zoomFactor);
            }

            fragment.graphView.setShift(0F);
         }
      }
   }
}
