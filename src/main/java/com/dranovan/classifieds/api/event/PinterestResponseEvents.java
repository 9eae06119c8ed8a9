package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.PinterestBoard;

import java.util.ArrayList;

/**
 * Collection of Responses from the Pinterest API
 *
 */
public class PinterestResponseEvents {

	/**
	 * AuthToken response
	 *
	 */
	public static class AuthToken extends ResponseEvent {
		/**
		 * Null when the body lacks access_token, even with the error flag unset.
		 */
		public String authToken;
	}
	
	/**
	 * GetBoards response
	 *
	 */
	public static class GetBoards extends ResponseEvent {
		/**
		 * Never null on success, but may be empty.
		 */
		public ArrayList<PinterestBoard> boards;
	}
	
	/**
	 * CreatePin response
	 *
	 */
	public static class CreatePin extends ResponseEvent {
		
	}
	
}
