package com.dranovan.classifieds.helper;

import android.text.Html;
import android.text.TextUtils;

import com.dranovan.classifieds.model.BaseOption;
import com.dranovan.classifieds.model.CarMake;
import com.dranovan.classifieds.model.CarModel;
import com.dranovan.classifieds.model.CarTrim;
import com.dranovan.classifieds.model.SearchLocation;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Formatting of prices, numbers, phone numbers, addresses, dates and API text for display. */
public final class FormatHelper {

    private static final Map<String, String> STATES = new LinkedHashMap<>();

    static {
        String[] states = {
            "AL", "Alabama", "AK", "Alaska", "AZ", "Arizona", "AR", "Arkansas", "CA", "California",
            "CO", "Colorado", "CT", "Connecticut", "DE", "Delaware", "DC", "District of Columbia",
            "FL", "Florida", "GA", "Georgia", "HI", "Hawaii", "ID", "Idaho", "IL", "Illinois",
            "IN", "Indiana", "IA", "Iowa", "KS", "Kansas", "KY", "Kentucky", "LA", "Louisiana",
            "ME", "Maine", "MD", "Maryland", "MA", "Massachusetts", "MI", "Michigan", "MN", "Minnesota",
            "MS", "Mississippi", "MO", "Missouri", "MT", "Montana", "NE", "Nebraska", "NV", "Nevada",
            "NH", "New Hampshire", "NJ", "New Jersey", "NM", "New Mexico", "NY", "New York",
            "NC", "North Carolina", "ND", "North Dakota", "OH", "Ohio", "OK", "Oklahoma", "OR", "Oregon",
            "PA", "Pennsylvania", "RI", "Rhode Island", "SC", "South Carolina", "SD", "South Dakota",
            "TN", "Tennessee", "TX", "Texas", "UT", "Utah", "VT", "Vermont", "VA", "Virginia",
            "WA", "Washington", "WV", "West Virginia", "WI", "Wisconsin", "WY", "Wyoming",
        };
        for (int i = 0; i < states.length; i += 2) STATES.put(states[i], states[i + 1]);
    }

    private FormatHelper() {
    }

    // region numbers and prices

    /** Digits, decimal point and minus sign only ("$12,500.50" gives "12500.50"). */
    public static String stripNumberFormatting(String text) {
        return text == null ? "" : text.replaceAll("[^0-9.\\-]", "");
    }

    /** A price without its currency sign and grouping ("$12,500" gives "12500"). */
    public static String stripPriceFormatting(String text) {
        return stripNumberFormatting(text);
    }

    /** The number in the text, or 0 when there is none. */
    public static double stripNumberGetValue(String text) {
        BigDecimal value = parse(text);
        return value == null ? 0 : value.doubleValue();
    }

    private static BigDecimal parse(String text) {
        String number = stripNumberFormatting(text);
        if (number.isEmpty()) return null;
        try {
            return new BigDecimal(number);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String getCommaSeparatedNumber(int number) {
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }

    /** "12345" gives "12,345"; text without a number is returned as it is. */
    public static String getCommaSeparatedNumber(String text) {
        BigDecimal value = parse(text);
        if (value == null) return text;
        return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** "$12,500", or with {@code showCents} "$12,500.50" when the price has cents; null when there is no number. */
    public static String getPriceOrNull(String price, boolean showCents) {
        BigDecimal value = parse(price);
        if (value == null) return null;
        boolean cents = showCents && value.stripTrailingZeros().scale() > 0;
        return new DecimalFormat(cents ? "$#,##0.00" : "$#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** As {@link #getPriceOrNull}, but text without a number is returned as it is. */
    public static String getPrice(String price, boolean showCents) {
        String formatted = getPriceOrNull(price, showCents);
        return formatted != null ? formatted : price;
    }

    // endregion

    // region contact and place

    /** A ten-digit US number as "(801) 555-1234"; other text is returned as it is. */
    public static String getPhoneNumber(String phone) {
        if (phone == null) return null;
        String digits = phone.replaceAll("\\D", "");
        if (digits.length() == 11 && digits.startsWith("1")) digits = digits.substring(1);
        return digits.length() == 10 ? PhoneNumberTextWatcher.format(digits) : phone;
    }

    /** With {@code digitsOnly}, the number's digits alone (for sms: and tel: addresses). */
    public static String getPhoneNumber(String phone, boolean digitsOnly) {
        if (phone == null || !digitsOnly) return getPhoneNumber(phone);
        return phone.replaceAll("\\D", "");
    }

    public static String getFirstName(String name) {
        if (name == null) return null;
        String trimmed = name.trim();
        int space = trimmed.indexOf(' ');
        return space < 0 ? trimmed : trimmed.substring(0, space);
    }

    /** Five digits; with {@code complete} false, also the start of one (one to five digits). */
    public static boolean matchesZipCodeFormat(String text, boolean complete) {
        if (text == null) return false;
        return text.trim().matches(complete ? "\\d{5}(-\\d{4})?" : "\\d{1,5}(-\\d{0,4})?");
    }

    public static boolean matchesZipCodeFormat(String text) {
        return matchesZipCodeFormat(text, true);
    }

    /** The two-letter code of a US state given by name or code ("Utah" or "ut" gives "UT"); other text as it is. */
    public static String getStateCodeFromText(String state) {
        if (state == null) return "";
        String trimmed = state.trim();
        if (STATES.containsKey(trimmed.toUpperCase(Locale.US))) return trimmed.toUpperCase(Locale.US);
        for (Map.Entry<String, String> entry : STATES.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(trimmed)) return entry.getKey();
        }
        return trimmed;
    }

    /** The name of a US state given by code or name ("UT" gives "Utah"); other text as it is. */
    private static String getStateNameFromText(String state) {
        if (state == null) return "";
        String name = STATES.get(getStateCodeFromText(state));
        return name != null ? name : state.trim();
    }

    /** "City, ST"; either part alone when the other is missing. */
    public static String getCityState(String city, String state) {
        boolean hasCity = !TextUtils.isEmpty(city);
        boolean hasState = !TextUtils.isEmpty(state);
        if (hasCity && hasState) return city + ", " + state;
        return hasCity ? city : hasState ? state : "";
    }

    /** "City, ST 84101", from whichever parts there are. */
    public static String getCityStateZip(String city, String state, String zip) {
        String cityState = getCityState(city, state);
        if (TextUtils.isEmpty(zip)) return cityState;
        return cityState.isEmpty() ? zip : cityState + " " + zip;
    }

    /** As {@link #getCityStateZip(String, String, String)}; with {@code zipAlone}, a zip, when there is one, stands alone. */
    public static String getCityStateZip(String city, String state, String zip, boolean zipAlone) {
        if (zipAlone && !TextUtils.isEmpty(zip)) return zip;
        return getCityStateZip(city, state, zip);
    }

    /** A street address on two lines: the street (and second line), then "City, ST 84101". */
    public static String getAddress(String address, String address2, String city, String state, String zip) {
        String street = joinNonEmpty(" ", address, address2);
        String place = getCityStateZip(city, state, zip);
        return joinNonEmpty("\n", street, place);
    }

    /** The same address on one line, parts separated by commas. */
    public static String getAddressOneLine(String address, String address2, String city, String state, String zip) {
        return joinNonEmpty(", ", joinNonEmpty(" ", address, address2), getCityStateZip(city, state, zip));
    }

    private static String joinNonEmpty(String separator, String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (TextUtils.isEmpty(part) || part.trim().isEmpty()) continue;
            if (joined.length() > 0) joined.append(separator);
            joined.append(part.trim());
        }
        return joined.toString();
    }

    // endregion

    // region text and dates

    /** Listing text from the API as plain text: entities decoded, markup removed, trimmed. */
    public static String getListingText(String text) {
        if (text == null) return "";
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    /** Text without its HTML tags, entities decoded. */
    public static String stripMarkup(String text) {
        return getListingText(text);
    }

    /** HTML as plain text that keeps its line breaks and shows list items as bullet lines. */
    public static String stripHtmlProcessBreaksAndUnorderedLists(String html) {
        if (html == null) return "";
        String text = html
            .replaceAll("(?i)<br\\s*/?>", "\n")
            .replaceAll("(?i)</p>", "\n")
            .replaceAll("(?i)<li[^>]*>", "\n\u2022 ")
            .replaceAll("(?i)</li>|</?ul[^>]*>", "")
            .replaceAll("<[^>]+>", "");
        text = Html.fromHtml(text.replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY).toString();
        return text.replaceAll("\n{3,}", "\n\n").trim();
    }

    /** A keyword as the search expects it: trimmed, inner runs of spaces made one. */
    public static String getFormattedForKeywordSearch(String keyword) {
        return keyword == null ? "" : keyword.trim().replaceAll("\\s+", " ");
    }

    /** "January 5, 2024". */
    public static String getLongFormatDate(Date date) {
        return date == null ? "" : new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(date);
    }

    /** "January 2024". */
    public static String getMonthYearFormatDate(Date date) {
        return date == null ? "" : new SimpleDateFormat("MMMM yyyy", Locale.US).format(date);
    }

    // endregion

    // region search locations

    public static String getZipFromSearchLocation(SearchLocation location) {
        return location == null ? "" : emptyIfNull(location.getZip());
    }

    public static String getCityFromSearchLocation(SearchLocation location) {
        return location == null ? "" : emptyIfNull(location.getCity());
    }

    public static String getStateCodeFromSearchLocation(SearchLocation location) {
        return location == null || TextUtils.isEmpty(location.getState()) ? "" : getStateCodeFromText(location.getState());
    }

    public static String getStateNameFromSearchLocation(SearchLocation location) {
        return location == null || TextUtils.isEmpty(location.getState()) ? "" : getStateNameFromText(location.getState());
    }

    private static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }

    // endregion

    // region specifications

    /** A spec value as shown: trimmed, or null when there is none (the row is then left out). */
    public static String specName(String name) {
        return TextUtils.isEmpty(name) || name.trim().isEmpty() ? null : name.trim();
    }

    public static String specOptionName(BaseOption option) {
        return option == null ? null : specName(option.getName());
    }

    /** The options' names separated by commas, or null when there are none. */
    public static String specOptionNames(List<BaseOption> options) {
        if (options == null) return null;
        StringBuilder names = new StringBuilder();
        for (BaseOption option : options) {
            String name = specOptionName(option);
            if (name == null) continue;
            if (names.length() > 0) names.append(", ");
            names.append(name);
        }
        return names.length() == 0 ? null : names.toString();
    }

    /** The basement types as {@link #specOptionNames}. */
    public static String specBasementOptionNames(List<BaseOption> options) {
        return specOptionNames(options);
    }

    /** "2018 Toyota Camry SE", from whichever parts there are. */
    public static String getCarTitle(String year, CarMake make, CarModel model, CarTrim trim) {
        return joinNonEmpty(" ", year, make != null ? make.getName() : null,
            model != null ? model.getModel() : null, trim != null ? trim.getName() : null);
    }

    // endregion
}
