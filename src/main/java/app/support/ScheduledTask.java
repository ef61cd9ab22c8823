/*
 * Holds one scheduled job and its serialized form, a list of fields joined by '_'. The constructor
 * parses such a string and toString writes the same layout back, so the two must change together.
 * Fields that come later in the layout are read only when the string has enough entries, and the
 * rest keep their defaults. buildSummary lists the enabled actions as localized text. nextRunDate
 * computes the next trigger from scheduleType, time, interval and daysMask, and formatNextRun
 * renders that date in the device's 12 or 24 hour style.
 */
package app.support;

import android.content.Context;
import android.text.format.DateFormat;

import ccc71.bw.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import lib3c.lib3c_root;

public final class ScheduledTask {
    /**
     * Default type; nextRunDate returns null for types 1 and 5, so a new task has no computed next
     * run.
     */
    public int scheduleType = 1;
    /**
     * Bit i of daysMask selects weekDays[i]: bit 0 is Monday and so on up to bit 6 for Sunday.
     */
    public final int[] weekDays = {
            Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY,
            Calendar.SUNDAY
    };
    public boolean enabled = true;
    /**
     * Stays -1 until a stored value is parsed.
     */
    public long lastRunTime = -1L;
    public int interval = 0;
    public final Date time = new Date(); // hours and minutes
    /**
     * In the weekly case of nextRunDate a mask of 0 selects all seven days.
     */
    public int daysMask = 0;
    public int boostApps = 0;
    public boolean fullBackup = false;
    public String backupName = null;
    public boolean backupEnabled = false;
    public boolean backupUpdate = false;
    public boolean cleanMemory = false;
    public boolean includeAppData = false;
    public boolean includeMedia = false;
    public int boostDbs = 0;
    public boolean cleanSystem = false;
    public int reboot = 0;
    public int clearCache = 0;
    public boolean backupCallLog = false;
    public boolean backupSms = false;
    public boolean backupContacts = false;
    public boolean wifiEnabled = false;
    public boolean backupCalendar = false;
    public int clipboardClean = 0;
    public boolean fixPermissions = false;
    public boolean fixOwners = false;
    public int trimPartitions = 0;
    public boolean skipCharging = false;
    public long createdTime = 0L;
    public long updatedTime = 0L;

    /**
     * -1 means no profile; buildSummary adds the profile part only for any other value.
     */
    public long profileId = -1L;
    public String profileName = null;
    public boolean profileActive = true;

    public boolean runOnBoot = false;
    public boolean runOnLock = false;
    public boolean runOnWake = false;

    /**
     * In summaries, a value starting with 'A' is read as '+'-separated parts, and any other value
     * is shown from after its last '/'.
     */
    public String startSchedule = null;

    /**
     * A null string keeps the field defaults. Any parse failure is caught by the outer try, which
     * ends parsing at that point: fields already read keep their parsed values, the rest keep
     * defaults, and the seconds are still zeroed.
     */
    public ScheduledTask(String values) {
        ActivityHelper.getInstance().getShortcutForScheduler();

        if (values != null) {
            // Names are stored with '%' and '_' escaped, so splitting on '_' yields one entry per
            // field.
            String[] vals = Lib3cUtils.splitString(values, '_');
            try {
                // Entries 0 to 21 are read here without further length checks; a shorter string
                // stops at its first missing index through the outer catch.
                if (vals.length >= 6) {
                    // Its own try means a bad type index keeps the current type without ending the
                    // parse.
                    try {
                        scheduleType = Strings.values(6)[Integer.parseInt(vals[0])];
                    } catch (Exception ignored) {
                    }

                    interval = Integer.parseInt(vals[1]);
                    // Derived one-bit mask: interval 2 gives 1 << 2 = 4, which selects
                    // weekDays[2], Wednesday; entry 30 replaces it when present.
                    daysMask = (1 << interval);

                    time.setHours(Integer.parseInt(vals[2]));
                    time.setMinutes(Integer.parseInt(vals[3]));
                    // A flag is true only for a leading '1'; an empty entry throws on charAt and
                    // ends the parse through the outer catch.
                    backupUpdate = (vals[4].charAt(0) == '1');
                    fullBackup = (vals[5].charAt(0) == '1');
                    boostApps = Integer.parseInt(vals[6]);
                    cleanSystem = (vals[7].charAt(0) == '1');
                    boostDbs = Integer.parseInt(vals[8]);
                    clearCache = Integer.parseInt(vals[9]);
                    backupCallLog = (vals[10].charAt(0) == '1');
                    backupSms = (vals[11].charAt(0) == '1');
                    // Entries 12 and 13 are not read; toString writes '0' in both places so later
                    // indexes stay aligned.
                    clipboardClean = Integer.parseInt(vals[14]);
                    backupEnabled = (vals[15].charAt(0) == '1');
                    cleanMemory = (vals[16].charAt(0) == '1');
                    lastRunTime = Long.parseLong(vals[17]);
                    enabled = (vals[18].charAt(0) == '1');
                    fixPermissions = (vals[19].charAt(0) == '1');
                    fixOwners = (vals[20].charAt(0) == '1');
                    trimPartitions = Integer.parseInt(vals[21]);
                    // Each nested length check admits a later group of fields: a string of 23
                    // entries sets skipCharging but leaves includeAppData and includeMedia false.
                    if (vals.length > 22) {
                        skipCharging = (vals[22].charAt(0) == '1');
                        if (vals.length > 24) {
                            includeAppData = (vals[23].charAt(0) == '1');
                            includeMedia = (vals[24].charAt(0) == '1');
                            if (vals.length > 26) {
                                profileId = Long.parseLong(vals[25]);
                                // Unescapes in the reverse order of toString. A name containing
                                // the text %5F is stored as %255F; the first replace leaves it
                                // alone and the second turns it back into %5F, whereas replacing
                                // %25 first would give '_'.
                                profileName = vals[26].replace("%5F", "_").replace("%25", "%");
                                // An empty entry stands for a null name, since toString writes an
                                // empty string for null.
                                if (profileName != null && profileName.isEmpty()) {
                                    profileName = null;
                                }
                                if (vals.length > 27) {
                                    profileActive = (vals[27].charAt(0) == '1');

                                    // Requiring more than 29 entries covers both startSchedule at
                                    // 28 and reboot at 29.
                                    if (vals.length > 29) {
                                        startSchedule = vals[28];
                                        if (startSchedule != null && startSchedule.isEmpty()) {
                                            startSchedule = null;
                                        } else if (startSchedule != null &&
                                                   startSchedule.charAt(0) != 'A' &&
                                                   startSchedule.charAt(0) != 'S') {
                                            // A value that starts with neither 'A' nor 'S' is
                                            // decoded as base64, with the bytes turned into text
                                            // in the platform default charset; values starting
                                            // with either letter are kept as they are.
                                            startSchedule = new String(Lib3cUtils.base64Decode(startSchedule));
                                        }
                                        reboot = Integer.parseInt(vals[29]);
                                        if (vals.length > 30) {
                                            // An explicit mask replaces the one derived from
                                            // interval above.
                                            daysMask = Integer.parseInt(vals[30]);
                                            if (vals.length > 31) {
                                                createdTime = Long.parseLong(vals[31]);
                                                if (vals.length > 34) {
                                                    runOnBoot = (vals[32].charAt(0) == '1');
                                                    runOnLock = (vals[33].charAt(0) == '1');
                                                    runOnWake = (vals[34].charAt(0) == '1');
                                                    if (vals.length > 35) {
                                                        updatedTime = Long.parseLong(vals[35]);
                                                        if (vals.length > 36) {
                                                            backupName = vals[36].replace("%5F", "_").replace("%25", "%");
                                                            if (backupName != null && backupName.isEmpty()) {
                                                                backupName = null;
                                                            }
                                                            if (vals.length > 38) {
                                                                backupContacts = (vals[37].charAt(0) == '1');
                                                                backupCalendar = (vals[38].charAt(0) == '1');
                                                                if (vals.length > 39) {
                                                                    wifiEnabled = (vals[39].charAt(0) == '1');
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        } else {
            scheduleType = 1;
        }
        // Seconds are zeroed so the stored time is kept to the whole minute.
        time.setSeconds(0);
    }

    /**
     * Appends each active item followed by ", " in a fixed order, then trims the last separator.
     * Example: backupEnabled with backupName "daily" and reboot 1 yields the backup text, "
     * (daily)", ", ", then the reboot text.
     */
    public String buildSummary(Context ctx) {
        StringBuilder res = new StringBuilder();

        if (profileId != -1L) {
            res.append(ctx.getString(R.string.text_profile_summary));
            res.append(" "); //$NON-NLS-1$
            res.append(profileName);
            res.append(", "); //$NON-NLS-1$
        }
        if (startSchedule != null) {
            if (startSchedule.startsWith("A")) {
                String[] schedule = Lib3cUtils.splitString(startSchedule, '+');
                // With exactly five parts, parts 1 and 2 are shown as part1/part2; otherwise only
                // part 1 is shown, which needs at least two parts.
                if (schedule.length == 5) {
                    res.append(ctx.getString(R.string.text_schedule_start));
                    res.append(" "); //$NON-NLS-1$
                    res.append(schedule[1]);
                    res.append("/"); //$NON-NLS-1$
                    res.append(schedule[2]);
                }
                else {
                    res.append(ctx.getString(R.string.text_schedule_start));
                    res.append(" "); //$NON-NLS-1$
                    res.append(schedule[1]);
                }
                res.append(", "); //$NON-NLS-1$
            }
            else {
                // lastIndexOf gives -1 when there is no '/', so index becomes 0 and the whole
                // value is shown.
                int index = startSchedule.lastIndexOf('/') + 1;
                res.append(ctx.getString(R.string.text_schedule_start));
                res.append(" "); //$NON-NLS-1$
                res.append(startSchedule.substring(index));
                res.append(", "); //$NON-NLS-1$
            }
        }
        if (backupEnabled) {
            res.append(ctx.getString(R.string.text_backup));
            // A null or empty name shows the action text alone.
            if (backupName != null && backupName.length() != 0) {
                res.append(" ("); //$NON-NLS-1$
                res.append(backupName);
                res.append(")"); //$NON-NLS-1$
            }
            res.append(", "); //$NON-NLS-1$
        }
        if (backupUpdate) {
            res.append(ctx.getString(R.string.text_backup_update));
            if (backupName != null && backupName.length() != 0) {
                res.append(" ("); //$NON-NLS-1$
                res.append(backupName);
                res.append(")"); //$NON-NLS-1$
            }
            res.append(", "); //$NON-NLS-1$
        }
        if (backupCallLog) {
            res.append(ctx.getString(R.string.text_backup_call_log));
            res.append(", "); //$NON-NLS-1$
        }
        if (backupSms) {
            res.append(ctx.getString(R.string.text_backup_sms));
            res.append(", "); //$NON-NLS-1$
        }
        if (backupContacts) {
            res.append(ctx.getString(R.string.text_backup_contact));
            res.append(", "); //$NON-NLS-1$
        }
        if (wifiEnabled) {
            res.append(ctx.getString(R.string.text_wifi));
            res.append(", "); //$NON-NLS-1$
        }
        if (backupCalendar) {
            res.append(ctx.getString(R.string.text_backup_calendar));
            res.append(", "); //$NON-NLS-1$
        }
        if (boostApps != 0) {
            res.append(ctx.getString(R.string.text_boost_apps_short));
            res.append(", "); //$NON-NLS-1$
        }
        if (boostDbs != 0) {
            res.append(ctx.getString(R.string.text_boost_dbs_short));
            res.append(", "); //$NON-NLS-1$
        }
        if (cleanMemory) {
            res.append(ctx.getString(R.string.clean_memory));
            res.append(", "); //$NON-NLS-1$
        }
        if (fixPermissions) {
            res.append(ctx.getString(R.string.fix_permissions));
            res.append(", "); //$NON-NLS-1$
        }
        if (cleanSystem) {
            res.append(ctx.getString(R.string.text_schedule_clean_system));
            res.append(", "); //$NON-NLS-1$
        }
        if (clearCache != 0) {
            res.append(ctx.getString(R.string.text_clear_cache));
            res.append(", "); //$NON-NLS-1$
        }
        if (clipboardClean != 0) {
            res.append(ctx.getString(R.string.clear_clipboard));
            res.append(", "); //$NON-NLS-1$
        }
        if (trimPartitions != 0) {
            res.append(ctx.getString(R.string.text_schedule_trim_partitions));
            res.append(", "); //$NON-NLS-1$
        }
        if (reboot != 0) {
            res.append(ctx.getString(R.string.text_reboot));
            res.append(", "); //$NON-NLS-1$
        }
        // Drops the trailing ", "; with nothing appended the length is 0, so an empty string is
        // returned.
        if (res.length() > 2) {
            res.setLength(res.length() - 2);
        }
        return res.toString();
    }

    /**
     * Returns null for types 1 and 5 and for any ordinal without a case. Otherwise it starts from
     * today at the stored hour and minute with seconds and milliseconds zeroed, and each case
     * moves that moment forward.
     */
    public Date nextRunDate() {
        if (scheduleType == 1 || scheduleType == 5) {
            return null;
        }

        // Now plus one second, so a trigger equal to the current moment counts as already past.
        Date next = new Date(new Date().getTime() + 1000L);
        Date nextTime = new Date();
        nextTime.setHours(time.getHours());
        nextTime.setMinutes(time.getMinutes());
        nextTime.setSeconds(0);
        Calendar cNextTime = Calendar.getInstance();
        cNextTime.setTime(nextTime);
        cNextTime.set(Calendar.MILLISECOND, 0);

        // Cases are chosen by Strings.ordinal(scheduleType), not by scheduleType itself.
        switch (Strings.ordinal(scheduleType)) {
            // If today's time has passed, 24 hours are added: with time 08:00, a call at 09:00
            // gives 08:00 tomorrow.
            case 3:
                if (next.after(nextTime)) {
                    cNextTime.add(Calendar.HOUR, 24);
                }
                break;

            // Steps nextTime forward from midnight by interval hours until it is after now.
            // Example: interval 6 at 13:30 goes 00:00, 06:00, 12:00, 18:00 and returns 18:00.
            case 5:
                nextTime.setHours(0);
                nextTime.setMinutes(0);
                nextTime.setSeconds(0);
                // Forces a positive step and stores it back in the field, so the loop always
                // advances.
                if (interval <= 0) {
                    interval = 1;
                }
                while (next.after(nextTime) && interval != 0) {
                    // Hour 23 jumps to midnight of the next day; setDate carries a day past the
                    // month's end into the next month.
                    if (nextTime.getHours() == 23) {
                        nextTime.setHours(0);
                        nextTime.setDate(nextTime.getDate() + 1);
                        continue;
                    }
                    nextTime.setHours(nextTime.getHours() + interval);
                }
                cNextTime.setTime(nextTime);
                cNextTime.set(Calendar.MILLISECOND, 0);
                break;

            // For each selected day, sets that weekday in the calendar's current week at the
            // stored time, moves it one week ahead if already past, and keeps the earliest result.
            case 2:
                Calendar nextWeek = null;
                for (int i = 0; i < 7; i++) {
                    if ((daysMask & (1 << i)) == 0 && daysMask != 0) {
                        continue; // not in this mask
                    }
                    // Cloned so each candidate starts from today at the stored time rather than
                    // from the previous candidate.
                    Calendar dayTime = (Calendar) cNextTime.clone();
                    dayTime.set(Calendar.DAY_OF_WEEK, weekDays[i]);
                    if (next.after(dayTime.getTime())) {
                        // already past this week, so move to the week after
                        dayTime.add(Calendar.HOUR, 24 * 7);
                    }
                    if (nextWeek == null || nextWeek.getTime().after(dayTime.getTime())) {
                        nextWeek = dayTime;
                    }
                }
                // nextWeek is null only when daysMask is nonzero but has none of bits 0 to 6 set;
                // today's time is then returned unchanged.
                if (nextWeek != null) {
                    cNextTime = nextWeek;
                }
                break;

            // interval is the zero-based day of the month, so 0 gives the 1st; if that moment has
            // passed, the same day of the next month is used.
            case 1:
                cNextTime.set(Calendar.DAY_OF_MONTH, interval + 1);
                if (next.after(cNextTime.getTime())) {
                    cNextTime.add(Calendar.MONTH, 1);
                }
                break;

            default:
                return null;
        }
        return cNextTime.getTime();
    }

    /**
     * Returns null whenever nextRunDate does; otherwise formats with the default locale and a
     * 24-hour or am/pm pattern chosen by the device setting.
     */
    public String formatNextRun() {
        Date date = nextRunDate();
        if (date != null) {
            String format;
            if (DateFormat.is24HourFormat(lib3c_root.getContext())) {
                format = "EEE MMM dd yyyy HH:mm "; //$NON-NLS-1$
            } else {
                format = "EEE MMM dd yyyy hh:mm aa"; //$NON-NLS-1$
            }
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            return sdf.format(date);
        }
        return null;
    }

    /**
     * Entries 12 and 13 are fixed '0' placeholders, startSchedule is always base64-encoded from
     * its platform-default-charset bytes, and a null name or schedule becomes an empty entry.
     */
    @Override
    public String toString() {
        // The order here defines the field indexes read by the constructor. Any change must be
        // mirrored there. '%' and '_' in the names are written as %25 and %5F, so each name stays
        // one field.
        return Strings.ordinal(scheduleType) + "_" +
               interval + "_" +
               time.getHours() + "_" +
               time.getMinutes() + "_" +
               (backupUpdate ? '1' : '0') + "_" +
               (fullBackup ? '1' : '0') + "_" +
               boostApps + "_" +
               (cleanSystem ? '1' : '0') + "_" +
               boostDbs + "_" +
               clearCache + "_" +
               (backupCallLog ? '1' : '0') + "_" +
               (backupSms ? '1' : '0') + "_" +
               '0' +  "_" + '0' + "_" +
               clipboardClean + '_' +
               (backupEnabled ? '1' : '0') + "_" +
               (cleanMemory ? '1' : '0') + "_" +
               lastRunTime + "_" +
               (enabled ? '1': '0') + '_' +
               (fixPermissions ? '1' : '0') + '_' +
               (fixOwners ? '1' : '0') + '_' +
               trimPartitions + '_' +
               (skipCharging ? '1' : '0') + '_' +
               (includeAppData ? '1' : '0') + '_' +
               (includeMedia ? '1' : '0') + '_' +
               profileId + '_' +
               (profileName == null ? "" : profileName.replace("%", "%25").replace("_", "%5F")) + '_' +
               (profileActive ? '1' : '0') + '_' +
               (startSchedule != null ? Lib3cUtils.base64Encode(startSchedule.getBytes()) : "") + '_' +
               reboot + "_" +
               daysMask + '_' +
               createdTime + '_' +
               (runOnBoot ? '1' : '0') + '_' +
               (runOnLock ? '1' : '0') + '_' +
               (runOnWake ? '1' : '0') + '_' +
               updatedTime + '_' +
               (backupName != null ? backupName.replace("%", "%25").replace("_", "%5F") : "") + '_' +
               (backupContacts ? '1' : '0') + '_' +
               (backupCalendar ? '1' : '0') + '_' +
               (wifiEnabled ? '1' : '0');
    }
}
