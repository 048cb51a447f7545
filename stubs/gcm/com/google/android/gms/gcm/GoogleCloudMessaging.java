/*
 * Stand-in for Google's GCM client (play-services-gcm), which no registry here serves. It has
 * only the members the app calls, and registering gives a new registration id without asking
 * Google.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (null == instance) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		return "stand-in-" + UUID.randomUUID();
	}
}
