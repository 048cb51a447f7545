package com.ralvevan.webUtils;

public interface SystemConstants {
	public static final String BASE_MISSION272_API_URI = "http://feed-api.example/api/";
	public static final String BASE_SERVER_URI = "https://server.example/";
	public static final String GCM_REGISTER_URI = BASE_SERVER_URI + "api/account/creategcmuser";
	
	public static final Boolean isDebugMode = false;
}
