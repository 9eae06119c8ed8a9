package com.dranovan.classifieds.model;

/**
 * The query store of a search result list: pages of one vertical's listings for the refine
 * options set on it. The favourite, move-in-ready and alert stores build on it.
 */
public class ListingsQueryStore extends BaseListingsQueryStore {

    public ListingsQueryStore(int storeId) {
        super(storeId);
    }

    public Vertical getVertical() {
        return mVertical;
    }
}
