package com.ralvevan.webUtils;

public interface SystemConstants {
	public static final String BASE_MISSION272_API_URI = System.getProperty("mission272.api.uri", "http://feed-api.example/api/");
	public static final String BASE_SERVER_URI = System.getProperty("mission272.server.uri", "https://server.example/");
	public static final String GCM_REGISTER_URI = BASE_SERVER_URI + "api/account/creategcmuser";
	public static final String NEWS_FEED_URI = BASE_MISSION272_API_URI + "feed/news?page=";
	public static final String CURATED_FEED_URI = BASE_MISSION272_API_URI + "feed/curated?page=";
	public static final String UPVOTE_URI = BASE_MISSION272_API_URI + "feed/upvote";
	/**
	 * The Google project number that the device registers with. A placeholder: the GCM stand-in in
	 * stubs/gcm takes any.
	 */
	public static final String GCM_SENDER_ID = "272272272272";
	
	public static final Boolean isDebugMode = false;
}
