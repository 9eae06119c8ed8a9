/*
 * Reads review objects out of a JSON array into read-only Review values. convertFromJsonList walks
 * the array and takes each object's rating as a float and its text fields through first, which
 * tries alternative key names in order. submittedText picks the date from one of two keys and
 * formats it when it is numeric. There are no setters, so values are set only during that parse.
 */
package com.dranovan.classifieds.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A customer review of a service business: stars, headline, text, who wrote it and when.
 */
public class Review {

    private float rating;
    private String headline;
    private String review;
    private String author;
    private String submitted;

    /** The reviews of a list; entries that are not objects are skipped. Null gives an empty list. */
    public static List<Review> convertFromJsonList(JsonElement element) {
        List<Review> reviews = new ArrayList<>();
        if (element == null || !element.isJsonArray()) {
            return reviews;
        }
        for (JsonElement item : element.getAsJsonArray()) {
            if (!item.isJsonObject()) {
                continue;
            }
            JsonObject object = item.getAsJsonObject();
            Review r = new Review();
            JsonElement rating = object.get("rating");
            // A string primitive such as "4.5" is parsed to 4.5f; a missing, JSON null, object or
            // array rating gives 0.
            r.rating = rating != null && rating.isJsonPrimitive() ? rating.getAsFloat() : 0f;
            r.headline = first(object, "headline", "title");
            r.review = first(object, "review", "text", "body");
            r.author = first(object, "author", "name");
            r.submitted = submittedText(object);
            reviews.add(r);
        }
        return reviews;
    }

    /** The submission date as shown ("Mar 5, 2024"); a time in epoch seconds is formatted. */
    private static String submittedText(JsonObject object) {
        JsonElement time = object.get("submitted");
        // The fallback is used only when "submitted" is absent; a JSON null there is not Java
        // null, so it fails the primitive check below and gives null without trying "createTime".
        if (time == null) {
            time = object.get("createTime");
        }
        if (time == null || !time.isJsonPrimitive()) {
            return null;
        }
        if (time.getAsJsonPrimitive().isNumber()) {
            // Epoch seconds are multiplied by 1000 to get the milliseconds Date needs; the pattern
            // uses US month names and the device's default time zone.
            return new SimpleDateFormat("MMM d, yyyy", Locale.US).format(new Date(time.getAsLong() * 1000L));
        }
        return time.getAsString();
    }

    private static String first(JsonObject object, String... names) {
        for (String name : names) {
            JsonElement value = object.get(name);
            // Keys are tried in the order given and the first primitive wins, so a numeric value
            // comes back as its string form; JSON nulls are skipped like missing keys.
            if (value != null && value.isJsonPrimitive()) {
                return value.getAsString();
            }
        }
        return null;
    }

    public float getRating() {
        return rating;
    }

    public String getHeadline() {
        return headline;
    }

    public String getReview() {
        return review;
    }

    public String getAuthor() {
        return author;
    }

    public String getSubmitted() {
        return submitted;
    }
}
