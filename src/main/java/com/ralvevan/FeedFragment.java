/*
 * Builds one ListView whose adapter the subclass makes in createAdapter. One SpeedScrollListener
 * is shared by the list and the adapter, so rows can slide in according to the scroll speed.
 * onCreateView calls refresh, which loads page 0 in a LoadFeedTask; getNextFeedset loads the later
 * pages. Each task parses the JSON list on a background thread, then passes it on the main thread
 * to the subclass's updatefeedItems along with whether it was a refresh. The share and download
 * methods are public so that rows can call them.
 */
package com.ralvevan;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvevan.AnimUtils.GPlusListAdapter;
import com.ralvevan.AnimUtils.SpeedScrollListener;
import com.ralvevan.entities.PublicFeed;
import com.ralvevan.entities.ShareItemContent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mission.two.seven.two.plus.R;

/**
 * A feed screen: a list of feed items loaded page by page from the feed API, with the share and
 * download actions its rows call.
 */
public abstract class FeedFragment extends Fragment {

	/**
	 * LoadFeedTask requests this base plus the page text, so page 2 of a base ending in "/"
	 * fetches the base followed by "2".
	 */
	private final String mFeedUri;

	protected FeedFragment(String feedUri) {
		this.mFeedUri = feedUri;
	}

	/**
	 * Called once, from onCreateView, with an empty list. The listener passed is the one set on
	 * the ListView, so the adapter reads the live scroll speed.
	 */
	protected abstract GPlusListAdapter createAdapter(SpeedScrollListener scrollListener, ArrayList<PublicFeed> items);

	/**
	 * isRefreshing is true only for the page-0 load started by refresh.
	 */
	protected abstract void updatefeedItems(List<PublicFeed> items, Boolean isRefreshing);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView feedList = new ListView(getActivity());
		SpeedScrollListener scrollListener = new SpeedScrollListener();
		feedList.setOnScrollListener(scrollListener);
		// The adapter must exist before refresh runs, because the task's result goes through
		// updatefeedItems to this adapter.
		feedList.setAdapter(createAdapter(scrollListener, new ArrayList<PublicFeed>()));
		refresh();
		return feedList;
	}

	/**
	 * Loads page 0 again, which replaces the rows.
	 */
	public void refresh() {
		new LoadFeedTask(true).execute("0");
	}

	public void getNextFeedset(String page) {
		// The page text is used unchanged as the URI suffix; false tells the adapter to keep its
		// current rows.
		new LoadFeedTask(false).execute(page);
	}

	public void shareFeedItem(ShareItemContent content) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		// Only the link is sent, with no subject.
		share.putExtra(Intent.EXTRA_TEXT, content.getLink());
		startActivity(share);
	}

	public void shareFeedItemWithAll(ShareItemContent content) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, content.getProfileName());
		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, content.getFeedContent(),
				content.getProfileName(), content.getViaSource(), content.getLink()));
		// Wrapped in a chooser, so the user picks the target app each time.
		startActivity(Intent.createChooser(share, getString(R.string.share_with)));
	}

	/**
	 * Downloads the picture into the public downloads folder.
	 */
	public void file_download(String url) {
		Uri picture = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(picture);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// The file name is the URL's last path segment, so a URL ending in ferry.jpg saves as
		// Download/ferry.jpg.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, picture.getLastPathSegment());
		((DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}

	/**
	 * Loads one page of the feed and hands it to the adapter. A page that fails to load leaves
	 * the rows as they are.
	 */
	private class LoadFeedTask extends AsyncTask<String, Void, ArrayList<PublicFeed>> {

		/**
		 * Each task keeps its own flag, so every result knows which call started it.
		 */
		private final Boolean isRefreshing;

		LoadFeedTask(Boolean isRefreshing) {
			this.isRefreshing = isRefreshing;
		}

		@Override
		protected ArrayList<PublicFeed> doInBackground(String... params) {
			try {
				// params[0] is appended to the base URI; the TypeToken keeps the element type so
				// Gson builds PublicFeed objects.
				return new Gson().fromJson(CommonUtils.request(mFeedUri + params[0], null),
						new TypeToken<ArrayList<PublicFeed>>() {}.getType());
			} catch (IOException e) {
				Log.e("LoadFeedTask", "Page " + params[0] + " was not loaded", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<PublicFeed> items) {
			// Runs on the main thread, so the adapter is only ever updated there.
			if (null != items) {
				updatefeedItems(items, isRefreshing);
			}
		}
	}
}
