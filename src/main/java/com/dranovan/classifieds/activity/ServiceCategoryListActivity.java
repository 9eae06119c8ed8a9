/*
 * Lists service categories, adding to the adapter only those with at least one listing and hiding
 * the count on each row. When the top-categories event arrives it reloads unless the response was
 * invalid, and geocode results are passed on to the base class.
 */
package com.dranovan.classifieds.activity;

import com.dranovan.classifieds.api.event.GeocodeResponseEvents;
import com.dranovan.classifieds.api.event.ServiceResponseEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.model.Category;
import com.dranovan.classifieds.model.CategoryListItem;
import com.dranovan.classifieds.model.DataStore;
import com.squareup.otto.Subscribe;

import io.realm.Realm;

import java.util.List;

public class ServiceCategoryListActivity extends CategoryListActivity {
    @Override
    protected void addAllCategoriesToAdapter(List<? extends Category> categories) {
        final Realm realm = DataStore.Companion.getRealm();

        for (Category category : categories) {
            //do not show a top level record if no further items are found
            if(category.getListingCount() == 0) {
                continue;
            }

            final CategoryListItem item = new CategoryListItem();
            item.setDataType(CategoryListItem.DataType.CategoryModel);
            // copyFromRealm stores a detached copy, so the adapter item does not depend on the
            // open Realm.
            item.setCategory(realm.copyFromRealm(category));
            getAdapter().add(item);
        }
    }

    @Override
    protected boolean hideCategoryCount() {
        return true;
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onDataLoaded(ServiceResponseEvents.TopCategories event) {
        // On an invalid response the helper handles the error and the list is not reloaded.
        if (ApiError.invalidResponseAndHandle(this, this, event)) {
            return;
        }

        loadData();
    }

    @SuppressWarnings("unused")
    @Subscribe
    @Override
    public void onLatLngToZipCityStateResponse(GeocodeResponseEvents.LatLngToCityStateZip event) {
        super.onLatLngToCityStateZipResult(event);
    }
}
