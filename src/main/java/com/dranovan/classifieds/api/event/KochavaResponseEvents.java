package com.dranovan.classifieds.api.event;

/**
 * Collection of Responses from the Kochava service
 *
 */
public class KochavaResponseEvents {

}
