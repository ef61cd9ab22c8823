/*
 * Static text formats shared by the UI. Dates use the user's Android formats when a context is
 * given and the JVM default formats otherwise. Sizes step up by 1024 through a fixed unit list.
 * Percent and frequency values are printed with fixed decimals, and trimZero then strips trailing
 * zeros, so whole values show no decimal part.
 */
package app.support;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Text forms of dates, durations, sizes and small numbers.
 */
public final class DateFormats {
    /** Date and time as stored in old estimate data and written in logs; the '_' splits date and time */
    public static final DateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.US);

    /** Orders names the way users expect, ignoring case */
    public static final Comparator<String> comparator = String.CASE_INSENSITIVE_ORDER;

    /**
     * Index 0 is bytes; each later unit is 1024 times the one before it.
     */
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    /**
     * A duration in seconds, e.g. 93784 gives "1d 02h 03m" and 45 gives "45s".
     */
    public static String formatDuration(long seconds) {
        String sign = "";
        // The sign is printed apart so the parts below work on a positive count; -45 gives "-45s".
        if (seconds < 0) {
            sign = "-";
            seconds = -seconds;
        }
        // With 93784: days 1, hours 93784/3600 = 26, %24 = 2, minutes 1563 % 60 = 3.
        long days = seconds / 86400;
        long hours = (seconds / 3600) % 24;
        long minutes = (seconds / 60) % 60;
        // Only the two largest nonzero units are shown, so seconds are dropped once there are days
        // or hours.
        if (days != 0) {
            return sign + days + "d " + twoDigits((int) hours) + "h " + twoDigits((int) minutes) + "m";
        }
        if (hours != 0) {
            return sign + hours + "h " + twoDigits((int) minutes) + "m";
        }
        if (minutes != 0) {
            // For example 125 gives "2m 05s".
            return sign + minutes + "m " + twoDigits((int) (seconds % 60)) + "s";
        }
        return sign + seconds + "s";
    }

    /**
     * The date in the user's short format (the device default without a context).
     */
    public static String formatDate(Context context, Date date) {
        if (context != null) {
            return android.text.format.DateFormat.getDateFormat(context).format(date);
        }
        // Without a context the JVM default locale's short date is used.
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    /**
     * The date and time in the user's short formats (the device default without a context).
     */
    public static String formatDateTime(Context context, Date date) {
        if (context != null) {
            return formatDate(context, date) + " " + android.text.format.DateFormat.getTimeFormat(context).format(date);
        }
        // The fallback uses a short date with a medium time, which includes seconds.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(date);
    }

    public static String format(Context context, Date date) {
        return formatDateTime(context, date);
    }

    /**
     * A size given in units of SIZE_UNITS[base] (0 bytes, 1 KB, ...) with the given decimals,
     * e.g. (1536, 1, 2) gives "1.50 MB".
     */
    public static String formatSize(long size, int base, int decimals) {
        double value = size;
        int unit = base;
        // Each step divides by 1024 until the value is under 1024 or the largest unit is reached.
        // With (1536, 1, 2) one step gives 1.5 in unit 2 ("MB").
        while (Math.abs(value) >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Only a byte count that never grew to 1 KB is printed as a whole number ("512 B"). Any
        // higher unit gets the decimals even without a step, so (500, 1, 2) gives "500.00 KB".
        if (unit == 0) {
            return size + " " + SIZE_UNITS[0];
        }
        // The default locale may use a comma as the decimal separator.
        return String.format(Locale.getDefault(), "%." + decimals + "f", value) + " " + SIZE_UNITS[unit];
    }

    public static String format(long size, int base, int decimals) {
        return formatSize(size, base, decimals);
    }

    /**
     * A size in KB.
     */
    public static String formatSize(long sizeKb) {
        return formatSize(sizeKb, 1, 2);
    }

    /**
     * Values sent as one text, separated by '|'.
     */
    public static String[] splitValues(String values) {
        // An empty text yields no values; splitting it would give one empty value instead.
        if (values.isEmpty()) {
            return new String[0];
        }
        // String.split drops trailing empty parts, so "a||" gives just ["a"].
        return values.split("\\|");
    }

    public static String twoDigits(int value) {
        // Only 0 to 9 get a leading zero; negative values are left as they are.
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }

    /**
     * A value in hundredths of percent (the %/h rates of the history), e.g. -250 gives "-2.5%".
     */
    public static String percent(int value) {
        // -250 becomes -2.5f, which prints as "-2.50", is trimmed to "-2.5" and gives "-2.5%". 300
        // gives "3%".
        return trimZero(String.format(Locale.getDefault(), "%.2f", value / 100f)) + "%";
    }

    /**
     * A frequency in kHz, e.g. 1500000 gives "1.5 GHz" and 800000 gives "800 MHz".
     */
    public static String formatFrequency(int khz) {
        if (Math.abs(khz) >= 1000000) {
            // 1500000 gives 1.5f, printed as "1.50" and trimmed to "1.5". 999 stays in kHz.
            return trimZero(String.format(Locale.getDefault(), "%.2f", khz / 1000000f)) + " GHz";
        }
        if (Math.abs(khz) >= 1000) {
            return trimZero(String.format(Locale.getDefault(), "%.1f", khz / 1000f)) + " MHz";
        }
        return khz + " kHz";
    }

    private static String trimZero(String value) {
        // "1.50" gives "1.5", "800.0" gives "800"
        if (value.indexOf('.') == -1 && value.indexOf(',') == -1) {
            return value;
        }
        while (value.endsWith("0")) {
            value = value.substring(0, value.length() - 1);
        }
        // The separator is removed once it becomes the last character: "800." gives "800".
        if (value.endsWith(".") || value.endsWith(",")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }
}
