package com.dranovan.classifieds.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Reserving an owner's rental item (paths /rentals/{calendar,availableDates,availableTimes,reserve}):
 * the owner's calendar settings in data.json "rentalCalendars", the days and hours it leaves free
 * after the owner's blackout dates and the reservations already made, and new (pending) reservations.
 */
final class RentalBookings {
    private static final DateTimeFormatter HOUR_LABEL = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    private static final DateTimeFormatter DAY_LABEL = DateTimeFormatter.ofPattern("MMM d", Locale.US);

    private RentalBookings() {
    }

    static JsonObject answer(Store store, StubBackend.Request r, String what) {
        JsonObject calendar = calendar(store, r.param("sellerId"));
        JsonObject data;
        switch (what) {
            case "calendar":
                data = new JsonObject();
                data.addProperty("scheduleStatus", "active");
                data.add("settings", calendar);
                data.add("rules", calendar.get("rules"));
                break;
            case "availableDates": data = dates(store, calendar); break;
            case "availableTimes": data = times(store, calendar, LocalDate.parse(r.param("date"))); break;
            case "reserve": data = reserve(store, calendar, r); break;
            default: throw new StubBackend.Failure(404, "No such endpoint: " + r.path);
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }

    private static JsonObject calendar(Store store, String sellerId) {
        for (JsonElement e : store.array("rentalCalendars")) {
            if (e.getAsJsonObject().get("sellerId").getAsString().equals(sellerId)) {
                return e.getAsJsonObject();
            }
        }
        throw new StubBackend.Failure(404, "No rental calendar for seller " + sellerId);
    }

    private static LocalDate day(long epochSeconds) {
        return Instant.ofEpochSecond(epochSeconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static long at(LocalDate date, LocalTime time) {
        return date.atTime(time).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** The availability entry for the weekday of [date], or null when the owner rents nothing that day. */
    private static JsonObject availability(JsonObject calendar, LocalDate date) {
        String weekday = date.getDayOfWeek().name().substring(0, 3).toLowerCase(Locale.US);
        for (JsonElement e : calendar.getAsJsonArray("availability")) {
            for (JsonElement d : e.getAsJsonObject().getAsJsonArray("dayArray")) {
                if (d.getAsString().equalsIgnoreCase(weekday)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Whether the owner's reservations (pending ones too) overlap [start, end) in epoch seconds. */
    private static boolean taken(Store store, JsonObject calendar, long start, long end) {
        for (JsonElement e : store.array("reservations")) {
            JsonObject res = e.getAsJsonObject();
            JsonObject time = res.getAsJsonObject("time");
            if (calendar.get("sellerId").getAsString().equals(Store.str(res.getAsJsonObject("owner"), "memberId"))
                    && Store.number(time.get("startTime")) < end && Store.number(time.get("endTime")) > start) {
                return true;
            }
        }
        return false;
    }

    private static boolean busy(Store store, JsonObject calendar, LocalDate date) {
        return calendar.getAsJsonArray("blackoutDates").contains(new com.google.gson.JsonPrimitive(date.toString()))
                || availability(calendar, date) == null
                || "day".equals(Store.str(calendar.getAsJsonObject("event"), "timeUnit"))
                && taken(store, calendar, at(date, LocalTime.MIN), at(date.plusDays(1), LocalTime.MIN));
    }

    private static JsonObject dates(Store store, JsonObject calendar) {
        LocalDate start = day(Store.now());
        LocalDate end = start.plusDays(60);
        JsonArray busy = new JsonArray();
        JsonArray free = new JsonArray();
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            (busy(store, calendar, d) ? busy : free).add(d.toString());
        }
        JsonObject o = new JsonObject();
        o.addProperty("startDate", start.toString());
        o.addProperty("endDate", end.toString());
        o.add("busyDates", busy);
        o.add("availableDates", free);
        return o;
    }

    private static JsonObject slot(long epochSeconds) {
        JsonObject o = new JsonObject();
        o.addProperty("label", Instant.ofEpochSecond(epochSeconds).atZone(ZoneId.systemDefault()).format(HOUR_LABEL));
        o.addProperty("timestamp", epochSeconds);
        return o;
    }

    /** The free whole hours of [date]: each start with the ends it can run to before the next taken hour. */
    private static JsonObject times(Store store, JsonObject calendar, LocalDate date) {
        JsonArray starts = new JsonArray();
        JsonObject a = availability(calendar, date);
        if (a != null && !calendar.getAsJsonArray("blackoutDates").contains(new com.google.gson.JsonPrimitive(date.toString()))) {
            long open = at(date, LocalTime.parse(a.get("startTime").getAsString()));
            long close = at(date, LocalTime.parse(a.get("endTime").getAsString()));
            for (long s = open; s < close; s += 3600) {
                JsonArray ends = new JsonArray();
                for (long e = s + 3600; e <= close && !taken(store, calendar, e - 3600, e); e += 3600) {
                    ends.add(slot(e));
                }
                if (ends.size() > 0 && s > Store.now()) {
                    JsonObject start = slot(s);
                    start.add("endTimeArray", ends);
                    starts.add(start);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("availableTimes", starts);
        return o;
    }

    /** A new pending reservation for the requester's contact details, refused when its time is taken. */
    private static JsonObject reserve(Store store, JsonObject calendar, StubBackend.Request r) {
        String unit = Store.str(calendar.getAsJsonObject("event"), "timeUnit");
        long start = Store.number(r.json.getAsJsonObject().get("startTime")).longValue();
        long end = Store.number(r.json.getAsJsonObject().get("endTime")).longValue();
        if (end <= start || taken(store, calendar, start, end)) {
            throw new StubBackend.Failure(409, "That time is no longer free");
        }
        for (LocalDate d = day(start); "day".equals(unit) && d.isBefore(day(end)); d = d.plusDays(1)) {
            if (busy(store, calendar, d)) {
                throw new StubBackend.Failure(409, "The owner does not rent on " + d);
            }
        }
        JsonObject requester = new JsonObject();
        for (String key : new String[]{"name", "email", "phone"}) {
            requester.addProperty(key, r.param(key));
        }
        JsonObject time = new JsonObject();
        time.addProperty("timeUnit", unit);
        time.addProperty("startTime", start);
        // a day reservation reads as its first and last days, one by the hour as its hours
        boolean byDay = "day".equals(unit);
        time.addProperty("startLabel", byDay ? day(start).format(DAY_LABEL) : slot(start).get("label").getAsString());
        time.addProperty("endTime", end);
        time.addProperty("endLabel", byDay ? day(end).minusDays(1).format(DAY_LABEL) : slot(end).get("label").getAsString());
        time.addProperty("timeframe", ((end - start) / ("day".equals(unit) ? 86400 : 3600)) + " " + unit + "s");
        JsonObject res = new JsonObject();
        res.addProperty("id", String.valueOf(9100 + store.array("reservations").size() + 1));
        res.addProperty("uid", "r-" + res.get("id").getAsString());
        res.add("location", calendar.getAsJsonObject("event").get("location"));
        res.add("title", calendar.get("title"));
        res.add("description", calendar.get("title"));
        res.addProperty("status", "active");
        res.addProperty("confirmationStatus", "pending");
        res.add("requester", requester);
        res.add("owner", calendar.get("contact"));
        res.add("time", time);
        store.array("reservations").add(res);
        return res;
    }
}
