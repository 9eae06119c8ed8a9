/*
 * Builds a search URL for a vertical, with the chosen refine options as query parameters. The
 * static build makes an instance and calls the private build, which collects key-value pairs in
 * order. For General and Homes, category and subCategory ids are looked up through Category
 * queries on the Realm and sent by name; for Cars, make and model values are copied directly.
 * buildListingUrl then picks the base URL by vertical and appends each pair.
 */
package com.dranovan.classifieds.analytics;

import android.net.Uri;

import com.dranovan.classifieds.model.Category;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.FormItemValue;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.Vertical;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a search url for a vertical with the selected refine options as query parameters
 */
public class ListingsContentUrlBuilder {
    private Vertical mVertical;
    private RefineOptions mRefineOptions;

    public ListingsContentUrlBuilder(Vertical vertical, RefineOptions refineOptions) {
        mVertical = vertical;
        mRefineOptions = refineOptions;
    }

    private final static String BASE_URL_GENERAL = "https://www.classifieds.example/classifieds/search/";
    private final static String BASE_URL_CARS = "https://www.classifieds.example/auto/search/";
    private final static String BASE_URL_HOMES = "https://www.classifieds.example/homes/search/";
    private final static String BASE_URL_HOMES_RENT = "https://homes.classifieds.example/rent/search/";

    public static String build(Vertical vertical, RefineOptions refineOptions) {
        ListingsContentUrlBuilder urlBuilder = new ListingsContentUrlBuilder(vertical, refineOptions);

        return urlBuilder.build();
    }

    private String build() {
        List<AbstractMap.SimpleEntry<String, String>> allParams = new ArrayList<>();

        RefineOptions refineOptions = mRefineOptions;

        if (refineOptions != null) {
            // RentalHomes gets no parameters from refine options, only its base URL.
            if (mVertical == Vertical.General || mVertical == Vertical.Homes) {
                FormItemValue category = refineOptions.getValueWithKey("category");
                FormItemValue subCategory = refineOptions.getValueWithKey("subCategory");

                // An id that matches no stored category is dropped without any parameter.
                if (category != null) {
                    Category categoryEntity = Category.queryParentCategory(DataStore.Companion.getRealm(),
                            mVertical,
                            category.getSingleValue());

                    if (categoryEntity != null) {
                        allParams.add(new AbstractMap.SimpleEntry<>("category[]", categoryEntity.getName()));
                    }
                }

                if (subCategory != null) {
                    Category categoryEntity = Category.queryChildCategory(DataStore.Companion.getRealm(),
                            mVertical,
                            subCategory.getSingleValue());

                    if (categoryEntity != null) {
                        allParams.add(new AbstractMap.SimpleEntry<>("subCategory[]", categoryEntity.getName()));
                    }
                }
            } else if (mVertical == Vertical.Cars) {
                FormItemValue make = refineOptions.getValueWithKey("make");
                FormItemValue model = refineOptions.getValueWithKey("model");

                // Multi-valued selections add one parameter per value. A make or model holding a
                // single value adds one parameter.
                if (make != null && make.isMultiple()) {
                    for (String value : make.getMultipleValues()) {
                        allParams.add(new AbstractMap.SimpleEntry<>("make[]", value));
                    }
                } else if (make != null && make.getSingleValue() != null) {
                    allParams.add(new AbstractMap.SimpleEntry<>("make[]", make.getSingleValue()));
                }

                if (model != null && model.isMultiple()) {
                    for (String value : model.getMultipleValues()) {
                        allParams.add(new AbstractMap.SimpleEntry<>("model[]", value));
                    }
                } else if (model != null && model.getSingleValue() != null) {
                    allParams.add(new AbstractMap.SimpleEntry<>("model[]", model.getSingleValue()));
                }
            }
        }

        return buildListingUrl(allParams);
    }

    private String buildListingUrl(List<AbstractMap.SimpleEntry<String, String>> allParams) {
        String url;

        if (mVertical == Vertical.General) {
            url = BASE_URL_GENERAL;
        } else if (mVertical == Vertical.Cars) {
            url = BASE_URL_CARS;
        } else if (mVertical == Vertical.Homes) {
            url = BASE_URL_HOMES;
        } else if (mVertical == Vertical.RentalHomes) {
            url = BASE_URL_HOMES_RENT;
        } else {
            // Verticals with no base URL return null, and any collected parameters are discarded.
            return null;
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();

        for (AbstractMap.SimpleEntry<String, String> p : allParams) {
            // appendQueryParameter encodes both key and value, so "make[]" with "Ford" is appended
            // as make%5B%5D=Ford; repeated keys stay as separate parameters.
            builder.appendQueryParameter(p.getKey(), p.getValue());
        }

        url = builder.build().toString();

        return url;
    }
}
