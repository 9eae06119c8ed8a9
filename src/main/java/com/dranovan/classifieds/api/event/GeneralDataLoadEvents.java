package com.dranovan.classifieds.api.event;

/**
 * Tells that the general vertical's categories are stored and may be read.
 */
public class GeneralDataLoadEvents {

    public static class Categories extends ResponseEvent {
    }
}
