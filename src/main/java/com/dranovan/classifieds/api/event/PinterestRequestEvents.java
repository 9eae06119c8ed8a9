package com.dranovan.classifieds.api.event;

/**
 * Collection of Requests to the Pinterest API
 *
 */
public class PinterestRequestEvents {

	/**
	 * Retrieve a valid auth_token
	 *
	 */
	public static class AuthToken extends RequestEvent {
		/**
		 * Sent as form fields alongside the authorization code below.
		 */
		public String clientAppId;
		public String clientSecret;
		public String code;
	}
	
	/**
	 * Retrieve the boards of the user's Pinterest account
	 *
	 */
	public static class GetBoards extends RequestEvent {
		/**
		 * Sent as the access_token query parameter, so it appears in the URL.
		 */
		public String accessToken;
	}
	
	/**
	 * Creates a Pin on the selected Pinterest board.
	 *
	 */
	public static class CreatePin extends RequestEvent {
		
		public String accessToken;
		
		public String board;
		
		public String note;
		
		public String link;
		
		public String imageUrl;
	}
	
}
