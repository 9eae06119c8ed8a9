package com.dranovan.classifieds.api.event;

/**
 * Tells that the communities' search options are stored and may be read.
 */
public class CommunityDataLoadEvents {

    public static class BaseOptions extends ResponseEvent {
    }
}
