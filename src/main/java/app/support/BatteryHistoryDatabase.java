/*
 * Stores battery samples in the battery_history table and reads them back as BatteryRecord lists
 * for graphs. recordBattery inserts one row per sample. pruneHistory deletes a time window from
 * both the table and the static records list. loadHistory queries a window, decodes each row and
 * widens the shared stats bounds, then makes a second pass that fills each record's instantRate
 * from normalized levels and its averageRate from levels. The static stats, aborted and records
 * fields belong to the class, so every instance reads and changes the same state.
 */
package app.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Access to the battery history table.
 */
public final class BatteryHistoryDatabase extends RefCountedDatabase
{
  public static final    HashMap                                  cache    = new HashMap<>(10);
  /**
   * Created on the first load and never reset here, so its minimum and maximum values keep growing
   * across calls to loadHistory.
   */
  public static          BatteryLimits                            stats    = null;
  /**
   * Cleared when loadHistory starts; if it becomes true during the row loop and that call passed
   * abort=true, the load stops and returns null.
   */
  public static          boolean                                  aborted  = false;
  /**
   * In-memory history that pruneHistory keeps in step with the table; null skips that step.
   */
  public static          ArrayList<BatteryRecord>                 records  = null;
  public static          boolean                                  loaded = false;
  public static          HueTask                                  pending   = null;

  public BatteryHistoryDatabase(Context context)
  {
    super(context, new BatteryDbHelper());
  }
  
  public BatteryHistoryDatabase(Context context, String path)
  {
    super(context, new BatteryDbHelper(path, 13, 0));
  }

  @Override
  public final void close2()
  {
    super.close2();
  }

  
  /**
   * Prune battery history
   * @param from epoch timestamp where to start in milliseconds
   * @param to epoch timestamp where to end in milliseconds
   */
  public final void pruneHistory(long from, long to)
  {
    // Both bounds are exclusive, so rows whose timestamp equals from or to are kept; the list
    // check below uses the same strict bounds.
    String where = "timestamp < " + to + " AND timestamp > " + from;
    getDatabase().delete("battery_history", where, null);

    if (records != null)
    {
      // Check if we have any old history records to prune
      int n   = records.size();
      // After a removal, i and n both step back, so the element that slides into slot i is checked
      // on the next pass.
      for (int i=0; i<n; ++i)
      {
        BatteryRecord record = records.get(i);
        if (record.date.getTime() > from && record.date.getTime() < to)
        {
          records.remove(i);
          --n;
          --i;
        }
      }
    }
  }
  
  
  public final ArrayList<BatteryRecord> loadHistory(long from, long to, int limit, boolean oldest, boolean abort)
  {
    if (stats == null)
      stats = new BatteryLimits();
    
    int base = 0;
    aborted = false;
    String where = null;
    // A zero from or to leaves that side open; when both are zero, where stays null and the query
    // reads the whole table.
    if (from != 0)
      where = "timestamp > " + from;
    if (to != 0)
      where = (from != 0 ? DataAccess.join(where, " and ") : "") + "timestamp < " + to;
    
    // With a limit, descending order returns the newest rows and ascending the oldest. The front
    // inserts below then put descending rows back in time order, so the result is ascending either
    // way.
    String order = oldest ? " desc" : " asc";
    
    // Prepare query with proper limit
    String query;
    if (limit != 0)
      query = "timestamp" + order + " limit " + limit;
    else
      query = "timestamp" + order;
    
    Cursor cursor = getDatabase().query("battery_history", null, where, null, null, null, query);
    // A null cursor is logged and gives null rather than an empty list, so callers must check for
    // null.
    if (cursor == null)
    {
      Log.e("3c.app.battery", "Error loading history, DB empty");
      return null;
    }
    
    // Move to first row
    cursor.moveToFirst();

    // Get all records in through an ArrayList
    int count   = cursor.getCount();
    ArrayList<BatteryRecord> result = new ArrayList<>(count);
    for (int i = 0; i <count; i++)
    {
      // A negative stored plugged value stands for a plugged state plus a reset flag. For example,
      // -3 decodes to plugged 2 and forces the reset argument to 1; values of zero or more pass
      // through with the stored reset column.
      int plugged = cursor.getInt(5);
      int reset = cursor.getInt(9);
      // Column 3 is stored as tenths and becomes a float, so 305 is read as 30.5.
      BatteryRecord record = new BatteryRecord(
          cursor.getLong(0),
          cursor.getInt(1),
          cursor.getInt(2),
          cursor.getInt(3) / 10f,
          cursor.getInt(4),
          plugged < 0 ? (byte)(-plugged-1) : (byte)plugged,
          cursor.getInt(6) == 1,
          cursor.getInt(7),
          cursor.getInt(8),
          plugged < 0 ? 1 : reset);
      
      // Stop when loading was aborted
      if (aborted && abort)
        break;
      
      // Compute some max and min
      if (stats.maxVoltage < record.voltage) stats.maxVoltage  = record.voltage;
      if (stats.minVoltage > record.voltage) stats.minVoltage  = record.voltage;
      if (stats.maxCurrent < record.current) stats.maxCurrent  = record.current;
      if (stats.minCurrent > record.current) stats.minCurrent  = record.current;
      if (stats.maxTemperature < record.temperature) stats.maxTemperature  = record.temperature;
      if (stats.minTemperature > record.temperature) stats.minTemperature  = record.temperature;
      
      // altVoltage holds the second current (mA), so it widens the current bounds.
      if (stats.maxCurrent < record.altVoltage) stats.maxCurrent  = record.altVoltage;
      if (stats.minCurrent > record.altVoltage) stats.minCurrent  = record.altVoltage;
      
      // Rows arrive newest first when oldest is true, so inserting each one at index 0 rebuilds
      // ascending time order.
      if (oldest)       
        result.add(0, record);
      else
        result.add(record);
      cursor.moveToNext();
    }
    
    cursor.close();
    
    // Returns null only when the loop stopped early; no rates are computed for a partial list.
    if (aborted && abort)
      return null;
    
    // Prepare measured instantaneous values for some graph display
    count = result.size();
    if (count > 0)
    {
      // The first record is the baseline for both rate passes; if its date is null, the current
      // time is used as the start.
      BatteryRecord record = result.get(0);
      Date date = record.date;
      if (date == null)
        date = new Date();
      long start = date.getTime();
      byte prevstatus = record.plugged;
      int seglevel = record.level;
      int prebase = 0;
      int prevseglv = 0;
      int rate = 0;
      int rate2 = 0;
      int savedrate2 = 0;
      int prevseg = 0;
      long unbounded = 0;
      long bounded = 0;
      // Two segments are tracked side by side: base, seglevel and segstart for the instant rate on
      // normalized levels, and base2, level and start for the average rate on levels. Each segment
      // restarts at the record where its rate was last applied.
      long segstart = start;
      int level = seglevel;
      int base2 = 0;
      int prebase2 = 0;
      
      for (int i = 1; i < count; ++i)
      {
        record = result.get(i);
        date = record.date;
        if (date == null)
          continue;
        long time = date.getTime();
        // Both values are whole seconds; seg counts from the average segment start and seglv from
        // the instant segment start.
        int seg = (int)((time - start) / 1000);
        int seglv = (int)((time - segstart) / 1000);
        int level2 = record.level;
        int normalized = record.normalizedLevel;
        
        boolean statuschange = record.plugged != prevstatus;

        // Each gap is charged by the screen state of the record that opened it. Screen-on seconds
        // go to bounded and screen-off seconds to unbounded, and both are later used to split
        // negative average rates.
        BatteryRecord prev = result.get(i-1);
        if (prev.screenOn)
          bounded += (time - prev.date.getTime()) / 1000;
        else
          unbounded += (time - prev.date.getTime()) / 1000;
        
        // Instantaneous rate, based on normalized levels
        if ((seglevel != 0 && normalized != 0 || Math.abs(seglevel - normalized) < 10)
            && seglv != 0 && (normalized != seglevel || statuschange))
        {
          // On a plug-state change with no level step, the previous rate is rescaled rather than
          // measured. A result whose sign disagrees with the old state is dropped to 0.
          if (statuschange && (prevstatus == 0 || prevstatus == 1 || prevstatus == 3) && normalized == seglevel)
          {
            rate = (prebase - base) * rate / (base - i);
            if ((prevstatus == 0 && rate > 0) || (prevstatus != 0 && rate < 0))
              rate = 0;
          }
          else
          {
            // compute rate 
            if (seglv < 60 && (seglv + prevseglv) != 0)
            {
              // Use the running average of previous and current rates
              rate = ((normalized - seglevel) * 360000 + rate * prevseglv) / (seglv + prevseglv);
            }
            else if (seglv >= 60)
            {
              // A segment of 60 s or more gives a direct slope; for example, a rise of 2 over 120
              // s gives 2*360000/120 = 6000.
              rate = (normalized - seglevel) * 360000 / seglv;
            }
            else
            {
              // Scale the previous rate
              rate = (prebase - base) * rate / (base - i);
            }
            // Stored so the next short segment can blend in this rate by its length. For example,
            // seglv 30 after prevseglv 30 with rate 4000 and a rise of 1 gives (360000+120000)/60
            // = 8000.
            prevseglv = seglv;
          }
          
          // Values beyond ±20000 are treated as noise and zeroed; a positive rate while the
          // previous plug state was 0 is zeroed too.
          if (rate > 20000 || rate < -20000)
            rate = 0;
          if (prevstatus == 0 && rate > 0)
            rate = 0;

          // apply instantaneous result to previous values
          for (int j=i; j>base; --j)
          {
            // Every record after the segment start, up to and including i, gets the same rate.
            result.get(j).instantRate = rate;
          }

          if (stats.maxRate < rate) stats.maxRate = rate;
          if (stats.minRate > rate) stats.minRate = rate;
          
          // Reset
          prebase = base;
          // Restarts the instant segment at this record only when a rate was applied, so a flat
          // stretch stays in one longer segment.
          seglevel = normalized;
          base = i;
          segstart = time;
        }
        
        // Average rate, based on levels
        if (seg != 0 && (level2 != level || statuschange))
        {
          int idealrate;
          // On a status change with unchanged level, or on a segment of at most 2s, scale the previous value
          if ((statuschange && prevstatus != -1 && level2 == level) || seg <= 2)
          {
            // A status change with the same level, or a gap of 2 s or less, rescales the previous
            // average. The result is dropped if it disagrees in sign with the instant rate for the
            // old plug state.
            rate2 = (prebase2 - base2) * rate2 / (base2 - i);
            if ((prevstatus == 0 && (rate2+rate) > 0) ||
                (prevstatus != 0 && (rate2+rate) < 0))
              rate2 = 0;
            idealrate = rate2;
          }

          else
          {
            // compute rate 
            if (seg < 60 && (seg + prevseg) != 0)
            {
              // Use the running average of previous and current rates
              idealrate = ((level2 - level) * 360000 + rate2 * prevseg) / (seg + prevseg);
            }
            else if (seg >= 60)
            {
              idealrate = (level2 - level) * 360000 / seg;
            }
            else
            {
              // Scale the previous rate
              idealrate = (prebase2 - base2) * rate2 / (base2 - i);
            }

            // If we have negative value, scale it on the fly rather than afterwards
            if (idealrate < 0)
            {
              // When the whole segment had the screen on, its rate is kept in savedrate2 as the
              // reference for later mixed segments.
              if (unbounded == 0)
              {
                // Keep old value
                savedrate2 = idealrate;
                rate2 = savedrate2;
              }
              else if (bounded == 0)
              {
                rate2 = idealrate;
              }
              else if (savedrate2 == 0)
              {
                rate2 = idealrate;
              }
              else
              {
                // Scale only the unbounded part, keeping the bounded part at the saved rate
                int goodrate = (int)(((float)idealrate*(bounded+unbounded) - (float)bounded*savedrate2)/unbounded);
                // The screen-off share is found by taking out the screen-on part at savedrate2.
                // For example, idealrate -1000, bounded 100, unbounded 100 and savedrate2 -1500
                // give goodrate (-200000+150000)/100 = -500. Because -500 is not below -1500, the
                // screen-off records get -500 and the screen-on records get -1500.
                if (goodrate >= 0 || savedrate2 >= 0 || goodrate <= savedrate2)
                  rate2 = idealrate;
                else
                {
                  idealrate = goodrate;
                  rate2 = savedrate2;
                }
              }
            }
            else
            {
              rate2 = idealrate;
            }
            
            // Gap totals restart with each measured segment; rescaled segments keep adding to
            // them.
            prevseg = seg;
            unbounded = 0;
            bounded = 0;
          }
          
          boolean update;
          // With plug state 0 and a zero instant rate, a positive average or ideal rate is set to
          // 0 and not applied, so the segment keeps running.
          if (prevstatus == 0 && rate == 0)
          {
            if (rate2 > 0)
            {
              update = false;
              rate2 = 0;
            }
            else
              update = true;
            if (idealrate > 0)
            {
              idealrate = 0;
              update = false;
            }
          }
          else
            update = true;
          
          if (update)
          {
            // apply average result to previous values
            for (int j=i; j>base2; --j)
            {
              // The screen state of the earlier record picks which rate a record shows, to match
              // how its gap was counted in bounded or unbounded.
              if (result.get(j-1).screenOn)
                result.get(j).averageRate = rate2;
              else
                result.get(j).averageRate = idealrate;
            }
            
            if (i != base2)
            {
              if (stats.maxRate < rate2) stats.maxRate = rate2;
              if (stats.minRate > rate2) stats.minRate = rate2;
            }
            
            // Reset
            prebase2 = base2;
            // The average segment restarts here only after an update, so a suppressed segment
            // keeps growing.
            level = level2;
            base2 = i;
            start = time;
          }
        }
        
        // A record skipped for a null date leaves prevstatus unchanged, so a status change is
        // measured against the last dated record.
        prevstatus = record.plugged;
      }
    }
    return result;
  }
  
  public final void recordBattery(Date date, int level, int voltage, int temperature, int current, int plugged, boolean screen, int level2, int current2, int reset)
  {
    // A sample with both level and voltage at 0 is logged and not stored.
    if (level == 0 && voltage == 0)
    {
      Log.w("3c.app.battery", "Invalid battery data (%=mV=0) - not recorded");
      return;
    }

    long time = date.getTime();
    ContentValues values = new ContentValues();
    values.put("timestamp", time);
    values.put("percent", level);
    values.put("percent2", level2);
    values.put("voltage", voltage);
    values.put("temperature", temperature);
    values.put("current", current);
    values.put("current2", current2);
    values.put("plugged", plugged);
    values.put("screen", screen ? 1 : 0);
    values.put("restart", reset);
    
    // Insert failures are ignored, so a sample can be lost without the caller knowing.
    try
    {
      getDatabase().insert("battery_history", null, values);
    }
    catch (Exception ignored)
    {
    }
  }

}
