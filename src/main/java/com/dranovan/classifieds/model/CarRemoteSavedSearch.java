/*
 * Turns a cars saved search fetched from the server into a local SavedSearch. It starts from the
 * default car refine options, then reads the stored params JSON and adds a keyword and a mileage
 * range where present.
 */
package com.dranovan.classifieds.model;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dranovan.classifieds.helper.JsonHelper;
import com.dranovan.classifieds.model.api.ListingTypeMeta;
import com.dranovan.classifieds.model.helper.RefineOptionsCarsHelper;

public class CarRemoteSavedSearch extends RemoteSavedSearch {
    @Override
    public SavedSearch toLocalSavedSearch(Vertical vertical) {
        SavedSearch savedSearch = new SavedSearch();
        savedSearch.setVertical(Vertical.Cars);

        RefineOptions refineOptions = RefineOptionsCarsHelper.buildOptions();
        savedSearch.setRefineOptions(refineOptions);

        // Missing params, or params that fail to parse, yield a search with only the default
        // refine options.
        if (this.getParamsJson() == null) {
            return savedSearch;
        }

        JsonElement jsonElement = null;

        try {
            JsonParser parser = new JsonParser();
            jsonElement = parser.parse(this.getParamsJson());
        } catch (Exception e) {
            return savedSearch;
        }

        // The keyword is stored under the filter key ListingTypeMeta gives for Cars; a null or
        // empty keyword adds nothing.
        String keyword = JsonHelper.getStringFromElement(jsonElement, "keyword", null);
        if (!TextUtils.isEmpty(keyword)) {
            String filterKey = ListingTypeMeta.getKeywordSearchKey(Vertical.Cars);
            refineOptions.add(FormItemValue.build(filterKey, keyword));
        }

        // mileage
        String mileageFrom = JsonHelper.getStringFromElement(jsonElement, "mileageFrom", null);
        if (!TextUtils.isEmpty(mileageFrom)) {
            refineOptions.add(FormItemValue.build("minMileage", mileageFrom));
        }
        String mileageTo = JsonHelper.getStringFromElement(jsonElement, "mileageTo", null);
        if (!TextUtils.isEmpty(mileageTo)) {
            refineOptions.add(FormItemValue.build("maxMileage", mileageTo));
        }

        return savedSearch;
    }

}
