package com.dranovan.classifieds.api.event;

/**
 * The member's favourite listings of one vertical.
 */
public class FavoriteListingsSearchResponseEvent<T> extends ListingsResponseEvent<T> {
}
