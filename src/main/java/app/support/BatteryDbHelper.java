/*
 * Defines a battery statistics SQLite database and also carries a set of logging helpers. The
 * database side creates five tables at the current version and moves older files forward by
 * testing oldVersion against each threshold in turn. The file name comes from tag, and tag also
 * decides whether the totals rebuild runs during an upgrade. Before building a message, the
 * logging side checks Log.isLoggable for one shared log tag. It then puts tag in front and, when
 * arguments are given, formats the text in Locale.US, appending the raw arguments if the pattern
 * does not fit them. The type field chooses the variant used by toString and by the two
 * switch-based log methods.
 */
package app.support;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Implements DatabaseSpec, so a caller gets the file name, the version and the create and upgrade
 * callbacks from one object, and that same object logs under tag.
 */
public final class BatteryDbHelper implements DatabaseSpec {

   /**
    * Each constructor sets this, some to fixed values (5, 7, 13); only toString, logMessage and
    * logWarnOrInfo read it.
    */
   public final int type;
   /**
    * A null tag gives the shared file lib3c_batteries.db and allows the totals rebuild in
    * onUpgrade. A non-null tag gives a per-tag file, such as lib3c_batteries_x.db for tag "x", and
    * also starts every log message.
    */
   public String tag;

   @Override
   public final void onCreate(SQLiteDatabase db) {
      // This builds the version 25 schema directly, so it must match the sum of all onUpgrade
      // steps. A new column needs to go in both places.
      db.execSQL(
              "create table battery_history (timestamp long primary key, percent integer, voltage integer, temperature integer, current integer, plugged integer, screen integer, percent2 integer, current2 integer, restart integer);");
      db.execSQL(
              "create table batteries (id integer primary key autoincrement, name text not null, original_mAh integer, min_percent integer, max_percent integer, min_percent2 integer, max_percent2 integer, min_voltage integer, max_voltage integer, min_voltage_ref integer, max_voltage_ref integer, measured_mAh integer, in_use_mAh integer, measured_mAh2 integer, in_use_mAh2 integer, aging integer, precision integer, estimate_data text, use_start long, last_use_start long, last_use_end long, color integer, chg_on integer, dis_on integer, chg_off integer, dis_off integer, chg_on2 integer, dis_on2 integer, chg_off2 integer, dis_off2 integer, total_mA long, total_percent long, total_cycles integer );");
      db.execSQL(
              "create table markers (id integer primary key autoincrement, name text not null, position date not null, color integer, type integer, chg_on integer, dis_on integer, chg_off integer, dis_off integer, chg_mA_on integer, dis_mA_on integer, chg_mA_off integer, dis_mA_off integer, chg_on_time long, chg_off_time long, dis_on_time long, dis_off_time long, percent_start integer, percent_end integer, volt_start integer, volt_end integer, total_time long);");
      db.execSQL(
              "create table marker_stats (id integer primary key autoincrement, name text not null, duration long not null, count long, color integer, type integer, chg_on_flt float, dis_on_flt float, chg_off_flt float, dis_off_flt float, chg_mA_on_flt float, dis_mA_on_flt float, chg_mA_off_flt float, dis_mA_off_flt float, chg_on_time long, chg_off_time long, dis_on_time long, dis_off_time long, total_time long);");
      // The end column is quoted because END is an SQL keyword.
      db.execSQL(
              "create table cycles (id integer primary key autoincrement, mAh integer, start integer, 'end' integer, mAh2 integer, start2 integer, end2 integer, ts long, error int, error_type int);");
   }

  /**
   * The steps add up rather than exclude each other: a file at version 1 runs every block below in
   * order, while a file at version 24 runs only the last. Most steps swallow errors, so a table or
   * column that already exists does not stop the steps after it.
   */
  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion) {
    if (oldVersion < 2) {
      try {
        // Kept inside a try so that an existing markers table does not stop the marker_stats step
        // or the later versions.
        db.execSQL("create table markers (id integer primary key autoincrement, name text not null, position date not null, color integer, type integer, chg_on integer, dis_on integer, chg_off integer, dis_off integer, chg_mA_on integer, dis_mA_on integer, chg_mA_off integer, dis_mA_off integer, chg_on_time long, chg_off_time long, dis_on_time long, dis_off_time long, percent_start integer, percent_end integer, volt_start integer, volt_end integer, total_time long);");
      } catch (Exception ignored) {}

      try {
        db.execSQL("create table marker_stats (id integer primary key autoincrement, name text not null, duration long not null, count long, color integer, type integer, chg_on_flt float, dis_on_flt float, chg_off_flt float, dis_off_flt float, chg_mA_on_flt float, dis_mA_on_flt float, chg_mA_off_flt float, dis_mA_off_flt float, chg_on_time long, chg_off_time long, dis_on_time long, dis_off_time long, total_time long);");
      } catch (Exception ignored) {}
    }
    if (oldVersion < 3) {
      // Add fields for storing total data
      try {
        // All three ALTERs share one try, so if the first one fails the other two are skipped as
        // well.
        db.execSQL("ALTER TABLE batteries ADD COLUMN total_mA LONG DEFAULT 0;");
        db.execSQL("ALTER TABLE batteries ADD COLUMN total_percent LONG DEFAULT 0;");
        db.execSQL("ALTER TABLE batteries ADD COLUMN total_cycles LONG DEFAULT 0;");
      } catch (Exception ignored) {
      }
    }
    // The totals rebuild works on the shared file only.
    if (oldVersion < 20 && tag == null) {
      // The created task is not kept, and onUpgrade goes straight on to the version 25 step.
      new BackgroundTask(this, 1);
    }
    if (oldVersion < 25) {
      // Adds the version 25 columns that older files lack; a column that exists already fails and
      // is skipped.
      String[] columns = {"battery_history percent2 integer", "battery_history current2 integer", "battery_history restart integer",
              "batteries min_percent2 integer", "batteries max_percent2 integer", "batteries measured_mAh2 integer", "batteries in_use_mAh2 integer",
              "batteries precision integer", "batteries estimate_data text", "batteries color integer",
              "batteries chg_on2 integer", "batteries dis_on2 integer", "batteries chg_off2 integer", "batteries dis_off2 integer"};
      for (String column : columns) {
        // Each entry reads "table column type", and the first space splits the table from the
        // column definition. For example, "batteries color integer" becomes ALTER TABLE batteries
        // ADD COLUMN color integer;.
        int pos = column.indexOf(' ');
        try {
          db.execSQL("ALTER TABLE " + column.substring(0, pos) + " ADD COLUMN " + column.substring(pos + 1) + ";");
        } catch (Exception ignored) {}
      }
      // This step has no try, so any error here propagates out of onUpgrade.
      db.execSQL("create table cycles (id integer primary key autoincrement, mAh integer, start integer, 'end' integer, mAh2 integer, start2 integer, end2 integer, ts long, error int, error_type int);");
    }
  }

  @Override
  public final int getVersion() {
    // Raise this together with a new oldVersion step in onUpgrade.
    return 25;
  }

  @Override
  public final String getName() {
    // For example, tag "a" gives lib3c_batteries_a.db.
    if (tag != null) return "lib3c_batteries_" + tag + ".db";
    return "lib3c_batteries.db";
  }

  @Override
  public final String toString() {
    // Only type 12 prints the tag in angle brackets, for example <abc>; every other type uses the
    // default form from Object.
    switch (this.type) {
      case 12:
        return "<" + tag + ">";
      default:
        return super.toString();
    }
  }
    /**
     * With type 10 the text argument is ignored and a fixed message is logged at error level; it
     * has no format specifiers, so formatArgs leave it unchanged. Any other type logs text at
     * debug level.
     */
    public final void logMessage(String text, Object... formatArgs) {
        switch (this.type) {

            case 10: {
                if (Log.isLoggable("PlayCore", Log.ERROR)) {
                    Log.e("PlayCore", formatMessageOrFallback(this.tag,
                            "Play Store app is either not installed or not the official version",
                            formatArgs));
                }
                break;
            }

            default: {
                if (Log.isLoggable("PlayCore", Log.DEBUG)) {
                    Log.d("PlayCore", formatMessageRaw(this.tag, text, formatArgs));
                }
                break;
            }
        }
    }


    /**
     * With no arguments the message is used as is, so a literal % does no harm. With arguments, a
     * bad pattern or a type mismatch is logged and the arguments are appended instead: ("t", "%d
     * items", "x") gives "t : %d items [x]". A null tag prints as "null : ...".
     */
    public static String formatMessageOrFallback(String tag, String message, Object... args) {
        if (args.length > 0) {
            try {
                message = String.format(Locale.US, message, args);
            } catch (IllegalFormatException e) {
                Log.e("PlayCore", "Unable to format " + message, e);
                message = message + " [" + TextUtils.join(", ", args) + "]";
            }
        }
        return tag + " : " + message;
    }

    /**
     * Type 10 logs at warn level and any other type at info level; both formatters build the same
     * string.
     */
    public final void logWarnOrInfo(String text, Object... formatArgs) {
        switch (this.type) {

            case 10: {
                if (Log.isLoggable("PlayCore", Log.WARN)) {
                    Log.w("PlayCore", formatMessageOrFallback(this.tag, text, formatArgs));
                }
                break;
            }

            default: {
                if (Log.isLoggable("PlayCore", Log.INFO)) {
                    Log.i("PlayCore", formatMessageRaw(this.tag, text, formatArgs));
                }
                break;
            }
        }
    }

    public final void logDebug(String text, Object... formatArgs) {
        // The isLoggable check comes first, so the formatting cost is paid only when the level is
        // enabled; the helpers below follow the same pattern.
        if (Log.isLoggable("PlayCore", Log.DEBUG)) {
            Log.d("PlayCore", formatMessage(this.tag, text, formatArgs));
        }
    }

    public final void logError(String text, Object... formatArgs) {
        if (Log.isLoggable("PlayCore", Log.ERROR)) {
            Log.e("PlayCore", formatMessage(this.tag, text, formatArgs));
        }
    }

    public final void logErrorPlain(String text, Object... formatArgs) {
        if (Log.isLoggable("PlayCore", Log.ERROR)) {
            Log.e("PlayCore", formatMessageRaw(this.tag, text, formatArgs));
        }
    }

    public final void logErrorWithException(Exception exception, String text, Object... formatArgs) {
        if (Log.isLoggable("PlayCore", Log.ERROR)) {
            // The exception is passed to Log.e as the throwable, so its stack trace follows the
            // message.
            Log.e("PlayCore", formatMessage(this.tag, text, formatArgs), exception);
        }
    }

    public final void logInfo(String text, Object... formatArgs) {
        if (Log.isLoggable("PlayCore", Log.INFO)) {
            Log.i("PlayCore", formatMessage(this.tag, text, formatArgs));
        }
    }

    public final void logInfoFormatted(String text, Object... formatArgs) {
        if (Log.isLoggable("PlayCore", Log.INFO)) {
            Log.i("PlayCore", formatMessageOrFallback(this.tag, text, formatArgs));
        }
    }

    public final void logWarning(String text, Object... formatArgs) {
        if (Log.isLoggable("PlayCore", Log.WARN)) {
            Log.w("PlayCore", formatMessage(this.tag, text, formatArgs));
        }
    }

    public final void logWarningRaw(String text, Object... formatArgs) {
        if (Log.isLoggable("PlayCore", Log.WARN)) {
            Log.w("PlayCore", formatMessageRaw(this.tag, text, formatArgs));
        }
    }

    /**
     * Same steps and same output as formatMessageOrFallback.
     */
    public static String formatMessageRaw(String tag, String message, Object... args) {
        if (args.length > 0) {
            try {
                message = String.format(Locale.US, message, args);
            } catch (IllegalFormatException e) {
                Log.e("PlayCore", "Unable to format " + message, e);
                message = message + " [" + TextUtils.join(", ", args) + "]";
            }
        }
        return tag + " : " + message;
    }

    /**
     * Same steps and same output as formatMessageOrFallback.
     */
    public static String formatMessage(String tag, String message, Object... args) {
        if (args.length > 0) {
            try {
                message = String.format(Locale.US, message, args);
            } catch (IllegalFormatException e) {
                Log.e("PlayCore", "Unable to format " + message, e);
                message = message + " [" + TextUtils.join(", ", args) + "]";
            }
        }
        return tag + " : " + message;
    }
	/**
	 * Leaves tag null, so getName returns the shared file name and onUpgrade may start the totals
	 * rebuild.
	 */
	public BatteryDbHelper(int type) {
		this.type = type;
	}

	public BatteryDbHelper(String tag, int type) {
		this.type = type;
	    // The current process's UID and PID go in front of the tag. For example, tag "x" in uid
	    // 10123, pid 456 gives "UID: [10123]  PID: [456] x". The tag is then non-null, so getName
	    // picks a per-tag file.
	    this.tag = ("UID: [" + android.os.Process.myUid() + "]  PID: [" + android.os.Process.myPid() + "] ").concat(tag);
	  }

	  /**
	   * Copies the parent's tag and fixes type at 5.
	   */
	  public BatteryDbHelper(BatteryDbHelper parent) {
		this.type = 5;

		this.tag = parent.tag;
	  }

	  /**
	   * Unlike the two-argument form, this stores tag as given, with no UID/PID prefix.
	   */
	  public BatteryDbHelper(String tag, int type, int f) {
		this.type = type;

		this.tag = tag;
	  }

	public BatteryDbHelper(BatteryDbHelper stat, int f) {

		this.type = 7;
		this.tag = stat.tag;
	}
	/**
	 * Type 13 with a null tag uses the shared database file and the default toString.
	 */
	public BatteryDbHelper() {
		this.type = 13;
		this.tag = null;
	  }

	/**
	 * Both branches fall through to returning tag, so type has no effect here.
	 */
	public final String getTag() {
		switch (this.type) {

		case 1: {
			break;
		}
		default: {
			break;
		}
		}
		return this.tag;
	}

}
