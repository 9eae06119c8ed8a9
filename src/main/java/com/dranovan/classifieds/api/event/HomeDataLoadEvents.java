package com.dranovan.classifieds.api.event;

/**
 * Tell that the homes vertical's options, categories or states are stored and may be read.
 */
public class HomeDataLoadEvents {

    public static class BaseOptions extends ResponseEvent {
    }

    public static class Categories extends ResponseEvent {
    }

    public static class FilteredStates extends ResponseEvent {
    }
}
