package com.dranovan.classifieds.helper;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** Parsing of the dates the APIs send (GMT strings, epoch seconds or milliseconds) and their display. */
public final class DateHelper {

    private static final String[] GMT_FORMATS = {
        "yyyy-MM-dd'T'HH:mm:ss.SSSX",
        "yyyy-MM-dd'T'HH:mm:ssX",
        "yyyy-MM-dd'T'HH:mm:ss",
        "EEE, dd MMM yyyy HH:mm:ss zzz",
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd",
    };

    private DateHelper() {
    }

    /** Seconds since the epoch, now. */
    public static final class UnixTime {
        private UnixTime() {
        }

        public static long now() {
            return System.currentTimeMillis() / 1000L;
        }
    }

    private static Date parse(String text, String format, boolean gmt) {
        if (TextUtils.isEmpty(text) || format == null) return null;
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
        formatter.setLenient(false);
        if (gmt) formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return formatter.parse(text.trim());
        } catch (ParseException | IllegalArgumentException e) {
            return null;
        }
    }

    /** A date given as a GMT date string in one of the API's formats, or else as epoch time. */
    public static Date dateFromGmtOrEpochFormats(String text) {
        if (TextUtils.isEmpty(text)) return null;
        for (String format : GMT_FORMATS) {
            Date date = parse(text, format, true);
            if (date != null) return date;
        }
        return dateFromTimeEpoch(text);
    }

    /** Epoch time in seconds, or in milliseconds when the number is too large to be seconds. */
    public static Date dateFromTimeEpoch(String text) {
        if (TextUtils.isEmpty(text)) return null;
        try {
            long value = (long) Double.parseDouble(text.trim());
            return new Date(value > 99999999999L ? value : value * 1000L);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Epoch time, read as milliseconds when {@code milliseconds} is set. */
    public static Date dateFromTimeEpoch(String text, boolean milliseconds) {
        if (!milliseconds) return dateFromTimeEpoch(text);
        if (TextUtils.isEmpty(text)) return null;
        try {
            return new Date((long) Double.parseDouble(text.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Epoch time, or else a date in the given format. */
    public static Date dateFromTimeEpoch(String text, String format) {
        Date date = dateFromTimeEpoch(text);
        return date != null ? date : parse(text, format, false);
    }

    public static Date dateFromTimestamp(String text, String format) {
        return parse(text, format, false);
    }

    /** A "yyyy-MM-dd HH:mm:ss" time stamp (or an ISO one). */
    public static Date dateFromTimestampFormat(String text) {
        Date date = parse(text, "yyyy-MM-dd HH:mm:ss", false);
        return date != null ? date : dateFromGmtOrEpochFormats(text);
    }

    /** A day ("yyyy-MM-dd") and a time of that day ("HH:mm", "HH:mm:ss" or "h:mm a"). */
    public static Date dateFrom(String day, String time) {
        for (String format : new String[] {"yyyy-MM-dd h:mm a", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd ha"}) {
            Date date = parse(day + " " + time, format, false);
            if (date != null) return date;
        }
        return parse(day, "yyyy-MM-dd", false);
    }

    public static LocalDate toLocalDate(Date date) {
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static Date toDate(Instant instant) {
        return new Date(instant.toEpochMilli());
    }

    /** Seconds from {@code from} to {@code to} (negative when {@code to} is earlier); 0 when either is missing. */
    public static long secondsBetweenDates(Date from, Date to) {
        if (from == null || to == null) return 0;
        return TimeUnit.MILLISECONDS.toSeconds(to.getTime() - from.getTime());
    }

    /** Whole days from the date until now. */
    public static long daysFromDate(Date date) {
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - date.getTime());
    }

    public static String defaultDateOnlyDisplayText(Date date) {
        return new SimpleDateFormat("MMM d, yyyy", Locale.US).format(date);
    }

    /** The dates in order, as "M/d/yyyy", separated by commas. */
    public static String getSelectedDatesText(Collection<Date> dates) {
        List<Date> sorted = new ArrayList<>(dates);
        Collections.sort(sorted);
        SimpleDateFormat formatter = new SimpleDateFormat("M/d/yyyy", Locale.US);
        StringBuilder text = new StringBuilder();
        for (Date date : sorted) {
            if (text.length() > 0) text.append(", ");
            text.append(formatter.format(date));
        }
        return text.toString();
    }

    /** "Just now", "5 minutes ago", "2 hours ago", "3 days ago" ... or the date for a year and more. */
    public static String timeAgoFromDate(Date date) {
        if (date == null) return "";
        long seconds = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 1000L);
        if (seconds < 60) return "Just now";
        long minutes = seconds / 60;
        if (minutes < 60) return plural(minutes, "minute");
        long hours = minutes / 60;
        if (hours < 24) return plural(hours, "hour");
        long days = hours / 24;
        if (days < 7) return plural(days, "day");
        if (days < 30) return plural(days / 7, "week");
        if (days < 365) return plural(days / 30, "month");
        return defaultDateOnlyDisplayText(date);
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }
}
