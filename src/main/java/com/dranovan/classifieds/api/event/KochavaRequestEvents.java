package com.dranovan.classifieds.api.event;

import com.google.gson.JsonObject;

/**
 * Collection of Requests for the Kochava service
 *
 */
public class KochavaRequestEvents {

	// standard events
	public final static String KOCHAVA_EVENT_SEARCH = "Search";
	/**
	 * These values are sent unchanged as event_name.
	 */
	public final static String KOCHAVA_EVENT_VIEW = "View";
	public final static String KOCHAVA_EVENT_REGISTRATION_COMPLETE = "Registration Complete";
	
	/**
	 * Install event
	 *
	 */
	public static class InstallEvent extends RequestEvent {
		
	}

	/**
	 * Send a custom event
	 * 
	 */
	public static class Event extends RequestEvent {
		/**
		 * If null or empty, no event_name is sent and eventData is dropped too.
		 */
		public String event;
		public JsonObject eventData;
	}
	
}
