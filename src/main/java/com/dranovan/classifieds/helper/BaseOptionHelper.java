/*
 * Gives static helpers over stored BaseOption records: a null-safe name read, a check for the
 * homes seller type "By Agent", and padding of each vertical's "minYear" and "maxYear" options.
 * padMinMaxYears reads the stored options of each year type, builds an unbroken run of years, and
 * hands it to BaseOption.upsertToRealm.
 */
package com.dranovan.classifieds.helper;

import android.text.TextUtils;

import com.dranovan.classifieds.model.BaseOption;
import com.dranovan.classifieds.model.Vertical;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Checks and upkeep of the stored form options (BaseOption). */
public final class BaseOptionHelper {

    private static final String[] YEAR_TYPES = {"minYear", "maxYear"};

    private BaseOptionHelper() {
    }

    public static String nameOrNull(BaseOption option) {
        return option == null ? null : option.getName();
    }

    /** The seller type "By Agent" (homes). */
    public static boolean isByAgentBaseOption(BaseOption option) {
        if (option == null) return false;
        // Matches either the key or the name, ignoring case, so an option carrying the text in
        // only one of them still counts.
        return "By Agent".equalsIgnoreCase(option.getKey()) || "By Agent".equalsIgnoreCase(option.getName());
    }

    /**
     * Fills the year options of the vertical ("minYear" and "maxYear") so that every year from the
     * earliest stored one to next year is there, in the order the stored ones run.
     */
    public static void padMinMaxYears(Vertical vertical) {
        // The padded range always reaches at least next year, even when every stored year is
        // older.
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        for (String type : YEAR_TYPES) {
            List<BaseOption> stored = BaseOption.queryOptions(vertical, type);
            List<Integer> years = new ArrayList<>();
            int firstSequence = Integer.MAX_VALUE;
            String displayName = null;
            for (BaseOption option : stored) {
                try {
                    // A null key or one that isn't a number is skipped, and it adds nothing to the
                    // sequence or display name.
                    years.add(Integer.parseInt(option.getKey().trim()));
                    firstSequence = Math.min(firstSequence, option.getSequence());
                    if (displayName == null) displayName = option.getDisplayName();
                } catch (NumberFormatException | NullPointerException e) {
                    // not a year
                }
            }
            if (years.isEmpty()) continue;
            // The first and last stored years set the order, and a single year counts as
            // ascending. For example, keys 30 then 25 with next year 32 give 32, 31 … 25.
            boolean descending = years.size() > 1 && years.get(0) > years.get(years.size() - 1);
            int from = Integer.MAX_VALUE;
            int to = nextYear;
            for (int year : years) {
                from = Math.min(from, year);
                to = Math.max(to, year);
            }
            List<BaseOption> padded = new ArrayList<>();
            // Writes to − from + 1 options, numbered from the lowest stored sequence upward.
            for (int i = 0; i <= to - from; i++) {
                String year = String.valueOf(descending ? to - i : from + i);
                BaseOption option = new BaseOption();
                // The id depends only on vertical, type and year, so running this again yields the
                // same ids.
                option.setId(String.format("%s_%s_%s", vertical.toString(), type, year));
                option.setListingType(vertical.toString());
                option.setType(type);
                option.setKey(year);
                option.setName(year);
                option.setDisplayName(TextUtils.isEmpty(displayName) ? "" : displayName);
                option.setActive(true);
                option.setIsChild(false);
                option.setSequence(firstSequence + i);
                padded.add(option);
            }
            BaseOption.upsertToRealm(null, padded);
        }
    }
}
