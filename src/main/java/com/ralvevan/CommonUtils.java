package com.ralvevan;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.ralvevan.webUtils.SystemConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Calls to the feed API and the account server, and this install's unique id. The calls block,
 * so they run in background tasks.
 */
public class CommonUtils {

	private static final String PREFERENCES = "mission272";
	private static final String KEY_UNIQUE_ID = "unique_id";

	/**
	 * One id for this install, made on the first call and kept in the app's preferences.
	 */
	public static synchronized String getUniqueId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String uniqueId = preferences.getString(KEY_UNIQUE_ID, null);
		if (null == uniqueId) {
			uniqueId = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_UNIQUE_ID, uniqueId).commit();
		}
		return uniqueId;
	}

	/**
	 * Sends one vote for the feed item to the feed API. A failed call is only logged.
	 */
	public static void postUpvote(String feedId, String uniqueId) {
		Map<String, String> vote = new HashMap<String, String>();
		vote.put("FeedId", feedId);
		vote.put("UniqueId", uniqueId);
		try {
			request(SystemConstants.UPVOTE_URI, new Gson().toJson(vote));
		} catch (IOException e) {
			Log.e("postUpvote", "The vote for " + feedId + " was not sent", e);
		}
	}

	/**
	 * GETs the URI when the body is null, else POSTs the body as JSON, and gives back the answer.
	 */
	public static String request(String uri, String jsonBody) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		try {
			if (null != jsonBody) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			if (connection.getResponseCode() / 100 != 2) {
				throw new IOException(uri + " answered " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
