package com.dranovan.classifieds.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.realm.RealmObject;

/**
 * One open-house time of a home listing: a start and an end on the same day.
 */
public class OpenHouse extends RealmObject implements Serializable {

    /** Reads a day and a time of the listing answer, as "yyyy-MM-dd HH:mm". */
    public static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    private Date startDate;
    private Date endDate;

    public static OpenHouse build(Date startDate, Date endDate) {
        OpenHouse openHouse = new OpenHouse();
        openHouse.startDate = startDate;
        openHouse.endDate = endDate;
        return openHouse;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Date getStart() {
        return startDate;
    }

    public void setStart(Date start) {
        this.startDate = start;
    }

    public Date getEnd() {
        return endDate;
    }

    public void setEnd(Date end) {
        this.endDate = end;
    }

    /** For example "Sat, May 4, 2024 1:00 PM - 3:00 PM"; empty without a start. */
    public String getDisplayString() {
        if (startDate == null) {
            return "";
        }
        SimpleDateFormat day = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("h:mm a", Locale.US);
        String text = day.format(startDate) + " " + time.format(startDate);
        if (endDate != null) {
            text += " - " + time.format(endDate);
        }
        return text;
    }
}
