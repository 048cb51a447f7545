package com.ralvevan;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.ralvevan.entities.CreateGCMUserRequest;
import com.ralvevan.entities.GCMUser;
import com.ralvevan.webUtils.SystemConstants;

import java.io.IOException;

import mission.two.seven.two.plus.R;

/**
 * The app's start: the news feed first, buttons to switch between the news and the curated feed
 * and to refresh the one shown. It registers the device for push messages once.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.btn_news).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFeed(new NewsFeedFragment());
			}
		});
		findViewById(R.id.btn_curated).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFeed(new CuratedFeedFragment());
			}
		});
		findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FeedFragment) getFragmentManager().findFragmentById(R.id.feed_container)).refresh();
			}
		});

		if (null == savedInstanceState) {
			showFeed(new NewsFeedFragment());
			new RegisterDeviceTask(getApplicationContext()).execute();
		}
	}

	private void showFeed(FeedFragment feed) {
		getFragmentManager().beginTransaction().replace(R.id.feed_container, feed).commit();
	}

	/**
	 * Gets a GCM registration id and sends it with this install's unique id to the account
	 * server.
	 */
	private static class RegisterDeviceTask extends AsyncTask<Void, Void, Void> {

		private final Context context;

		RegisterDeviceTask(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				GCMUser user = new GCMUser();
				user.setRegistrationId(GoogleCloudMessaging.getInstance(context).register(SystemConstants.GCM_SENDER_ID));
				user.setUniqueId(CommonUtils.getUniqueId(context));
				CreateGCMUserRequest request = new CreateGCMUserRequest();
				request.setGCMUser(user);
				request.setSystem("Android");
				CommonUtils.request(SystemConstants.GCM_REGISTER_URI, new Gson().toJson(request));
			} catch (IOException e) {
				Log.e("RegisterDeviceTask", "The device was not registered", e);
			}
			return null;
		}
	}
}
