/*
 * Runs the whole app under Robolectric. Each test loads JSON items into the local FeedApiServer
 * with setFeed, starts MainActivity, waits for the list to reach the expected row count, then
 * draws rows through the adapter and clicks their views. The paging tests rely on drawing row 17
 * of each 20-row page to ask for the next page. Any check on data that loads in the background
 * goes through waitFor, which connects the real background threads with Robolectric's main looper.
 */
package com.ralvevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvevan.AnimUtils.PlusImageAdapter;
import com.ralvevan.AnimUtils.SpeedScrollListener;
import com.ralvevan.entities.PublicFeed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import feedapi.FeedApiServer;
import mission.two.seven.two.plus.R;

/**
 * The app's jobs, each from the launcher activity, against the feed API replacement in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedReaderTest {

	/**
	 * A picture file from the app's own resources, so profile and post pictures load from disk.
	 */
	private static final String PICTURE = "file://" + new File("src/main/res/drawable/rating_important.png").getAbsolutePath();
	private static FeedApiServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		// SystemConstants reads the base URIs once, so one server serves every test.
		if (null == server) {
			// Port 0 is passed here, and the port actually used is read back from port() for the
			// base URIs.
			server = new FeedApiServer(0);
			// Both base URIs point at the same server and are set before any activity starts.
			System.setProperty("mission272.api.uri", "http://127.0.0.1:" + server.port() + "/api/");
			System.setProperty("mission272.server.uri", "http://127.0.0.1:" + server.port() + "/");
		}
	}

	/**
	 * Likes is 10 + id and Shares is 20 + id, so id 1 shows 11 and 21. PostPicture is PICTURE only
	 * for "photo", and a "video" item gets the short video link that the video tests expect.
	 */
	private static JsonObject item(long id, String source, String type, String text) {
		JsonObject item = new JsonObject();
		item.addProperty("FeedId", id);
		item.addProperty("UserName", "user " + id);
		item.addProperty("Text", text);
		item.addProperty("SourceSystem", source);
		item.addProperty("Link", "video".equals(type) ? "https://youtu.be/abcdefghijk" : "https://example.org/" + id);
		item.addProperty("ProfileImageUri", PICTURE);
		item.addProperty("Created", "2026-12-" + (id % 28 + 1));
		item.addProperty("Likes", 10 + id);
		item.addProperty("Shares", 20 + id);
		item.addProperty("PostPicture", "photo".equals(type) ? PICTURE : null);
		item.addProperty("Type", type);
		return item;
	}

	/**
	 * Ids run from firstId to firstId + count - 1, and all items are Twitter status items. So
	 * items(0, 130) makes ids 0 to 129, and the item at position n has FeedId n.
	 */
	private static JsonArray items(long firstId, int count) {
		JsonArray items = new JsonArray();
		for (long id = firstId; id < firstId + count; id++) {
			items.add(item(id, "Twitter", "status", "post " + id));
		}
		return items;
	}

	private static JsonArray items(JsonObject... items) {
		JsonArray array = new JsonArray();
		for (JsonObject item : items) {
			array.add(item);
		}
		return array;
	}

	/**
	 * Polls up to 500 times, sleeping 10 ms and then idling the main looper for 10 ms each time,
	 * about five seconds in all. Idling lets work posted to the main thread run, such as a task's
	 * onPostExecute. The final assert fails the test if the condition never held.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * The fragment's root view is the ListView that FeedFragment.onCreateView returns.
	 */
	private static ListView list(Activity activity) {
		return (ListView) activity.getFragmentManager().findFragmentById(R.id.feed_container).getView();
	}

	/** Starts the app and waits for the first page of the feed on screen. */
	private static MainActivity start(int rows) throws InterruptedException {
		// setupActivity runs onCreate, which shows the news feed and starts the page-0 load and
		// the device registration.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> list(activity).getCount() == rows);
		return activity;
	}

	private static View row(Activity activity, int position) {
		ListView list = list(activity);
		// A null convertView makes a fresh row on each call. The call also goes through
		// GPlusListAdapter.getView, which marks the position as shown.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static Intent clicked(Activity activity, View row, int id) {
		row.findViewById(id).performClick();
		// The next intent the activity started, or null when there is none.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void newsFeedDrawsFacebookAndOtherRowsWithTheirValues() throws Exception {
		server.setFeed("news", items(item(1, "Facebook", "status", "hello"), item(2, "Twitter", "status", "hi"),
				item(3, "facebook", "status", "hey")));
		MainActivity activity = start(3);

		assertTrue(list(activity).getChildCount() > 0);
		View facebook = row(activity, 0);
		assertEquals("user 1", text(facebook, R.id.fb_profile_name));
		assertEquals("hello", text(facebook, R.id.fb_post_text));
		assertEquals("2026-12-2", text(facebook, R.id.fb_posttime));
		assertEquals("Facebook", text(facebook, R.id.fb_via_name));
		assertEquals("11", text(facebook, R.id.fb_votecount));
		assertEquals("21", text(facebook, R.id.fb_sharecount));
		View twitter = row(activity, 1);
		assertEquals("user 2", text(twitter, R.id.twitter_profile_name));
		assertEquals("hi", text(twitter, R.id.twitter_post_text));
		assertEquals("Twitter", text(twitter, R.id.twitter_via_name));
		assertEquals("12", text(twitter, R.id.twitter_votecount));
		assertEquals("22", text(twitter, R.id.twitter_sharecount));
		// Only the exact source "Facebook" gets the Facebook row.
		assertNotNull(row(activity, 2).findViewById(R.id.twitter_profile_name));

		ImageView profile = facebook.findViewById(R.id.fb_profile_image);
		// The profile picture loads off the main thread, so this check has to wait.
		waitFor(() -> null != profile.getDrawable());
	}

	@Test
	public void curatedFeedDrawsEveryItemInTheFacebookRowAndSwitchesBack() throws Exception {
		server.setFeed("news", items(0, 2));
		server.setFeed("curated", items(item(7, "Twitter", "status", "chosen")));
		MainActivity activity = start(2);

		activity.findViewById(R.id.btn_curated).performClick();
		// The new fragment replaces the old one and loads its own page 0.
		waitFor(() -> list(activity).getCount() == 1);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.feed_container) instanceof CuratedFeedFragment);
		View row = row(activity, 0);
		// A Twitter item still fills the fb_ views here, unlike in the news feed.
		assertEquals("user 7", text(row, R.id.fb_profile_name));
		assertEquals("chosen", text(row, R.id.fb_post_text));
		assertEquals("Twitter", text(row, R.id.fb_via_name));
		assertEquals("17", text(row, R.id.fb_votecount));

		activity.findViewById(R.id.btn_news).performClick();
		waitFor(() -> list(activity).getCount() == 2);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.feed_container) instanceof NewsFeedFragment);
	}

	/** Draws rows 17, 34, 51 and 68 twice each, the second time before the page arrives, up to 100 rows. */
	private static Adapter loadFiveBatches(Activity activity) throws InterruptedException {
		// Batch 2 draws index 16 and waits for 40 rows; batch 5 draws index 67 and waits for 100.
		for (int batch = 2; batch <= 5; batch++) {
			row(activity, 17 * (batch - 1) - 1);
			row(activity, 17 * (batch - 1) - 1);
			int rows = 20 * batch;
			waitFor(() -> list(activity).getCount() == rows);
		}
		Adapter adapter = list(activity).getAdapter();
		// Item 99 carrying FeedId 99 matches pages appended in order from id 0.
		assertEquals(99L, (long) ((PublicFeed) adapter.getItem(99)).getFeedId());
		return adapter;
	}

	/** Refreshes after the fifth batch: page 0 replaces the rows and row 17 asks for page 1 again. */
	private static void refreshAndPageAgain(Activity activity, String feed) throws InterruptedException {
		// New ids start at 1000, so these rows can be told apart from the rows before the refresh.
		server.setFeed(feed, items(1000, 60));
		activity.findViewById(R.id.btn_refresh).performClick();
		// The same adapter stays after the refresh, because refresh does not replace the fragment.
		Adapter adapter = list(activity).getAdapter();
		waitFor(() -> adapter.getCount() == 20);
		assertEquals(1000L, (long) ((PublicFeed) adapter.getItem(0)).getFeedId());

		// Index 16, the 17th row, asks for page 1 again after the reset, so item 20 then has
		// FeedId 1020.
		row(activity, 16);
		waitFor(() -> adapter.getCount() == 40);
		assertEquals(1020L, (long) ((PublicFeed) adapter.getItem(20)).getFeedId());
	}

	@Test
	public void drawingEverySeventeenthRowAppendsPagesUntilTheFifthBatch() throws Exception {
		server.setFeed("news", items(0, 130));
		MainActivity activity = start(20);
		Adapter adapter = loadFiveBatches(activity);

		// Index 84 is where a sixth batch would be asked for. The server holds 130 items, so a
		// count that stays at 100 after 300 ms shows paging stopped, not the feed running out.
		row(activity, 84);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(100, adapter.getCount());
		refreshAndPageAgain(activity, "news");
	}

	@Test
	public void curatedRefreshReplacesTheRowsAndStartsPagingAgain() throws Exception {
		server.setFeed("news", items(0, 1));
		// The news feed gets one item so that start(1) finishes before the switch.
		server.setFeed("curated", items(0, 130));
		MainActivity activity = start(1);
		activity.findViewById(R.id.btn_curated).performClick();
		waitFor(() -> list(activity).getCount() == 20);
		loadFiveBatches(activity);
		refreshAndPageAgain(activity, "curated");
	}

	@Test
	public void upvoteIsCountedByTheServerAndMarksTheButton() throws Exception {
		server.setFeed("news", items(item(5, "Facebook", "status", "vote me")));
		MainActivity activity = start(1);
		View row = row(activity, 0);

		// Item 5 starts with 15 likes, so a server count of 16 shows that one vote arrived.
		row.findViewById(R.id.upvote_wrapper).performClick();
		ImageView vote = row.findViewById(R.id.fb_voteup);
		// The button is disabled and marked at once, without waiting for the server.
		assertFalse(vote.isEnabled());
		assertEquals(R.drawable.rating_important, shadowOf(vote.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, row.findViewById(R.id.fb_votecount_text_suffix).getVisibility());
		waitFor(() -> 16 == server.feed("news").get(0).getAsJsonObject().get("Likes").getAsLong());
	}

	@Test
	public void shareSendsTheLink() throws Exception {
		server.setFeed("news", items(item(1, "Twitter", "status", "look")));
		MainActivity activity = start(1);

		// Twitter rows have their own share view.
		Intent share = clicked(activity, row(activity, 0), R.id.twitter_img_share_this_temp);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("https://example.org/1", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareWithAllOffersThePostToEveryAppAndIsHiddenWithoutText() throws Exception {
		// Item 2 has null text, which hides its share-all button.
		server.setFeed("news", items(item(1, "Facebook", "status", "look"), item(2, "Facebook", "photo", null)));
		MainActivity activity = start(2);

		Intent chooser = clicked(activity, row(activity, 0), R.id.img_share_this_all);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Built from R.string.share_text with the post text, profile name, source and link.
		assertEquals("look\nuser 1 via Facebook\nhttps://example.org/1", share.getStringExtra(Intent.EXTRA_TEXT));

		assertEquals(View.GONE, row(activity, 1).findViewById(R.id.img_share_this_all).getVisibility());
	}

	@Test
	public void downloadButtonOfAPhotoEnqueuesThePicture() throws Exception {
		JsonObject photo = item(1, "Facebook", "photo", "pic");
		// The URL's last path segment, ferry.jpg, becomes the file name that file_download saves
		// under.
		photo.addProperty("PostPicture", "https://example.org/ferry.jpg");
		server.setFeed("news", items(photo, item(2, "Facebook", "status", "no pic")));
		MainActivity activity = start(2);
		// Item 2 has no picture, so its download button is hidden.
		assertEquals(View.GONE, row(activity, 1).findViewById(R.id.img_download_this).getVisibility());
		View row = row(activity, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_download_this).getVisibility());

		row.findViewById(R.id.img_download_this).performClick();
		DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
		assertEquals("https://example.org/ferry.jpg", request.getUri().toString());
		assertTrue(request.getDestination().toString().endsWith("/Download/ferry.jpg"));
	}

	@Test
	public void tappingAPhotoShowsTheFullPictureAndWhoPostedIt() throws Exception {
		server.setFeed("news", items(item(3, "Facebook", "photo", "pic")));
		MainActivity activity = start(1);

		// For a photo, the imageUrl extra carries PostPicture, which item() sets to PICTURE.
		Intent detail = clicked(activity, row(activity, 0), R.id.fb_postimage);
		assertEquals(DetailedViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(PICTURE, detail.getStringExtra("imageUrl"));
		// Built from the started intent, so onCreate reads the same extras.
		DetailedViewActivity detailed = Robolectric.buildActivity(DetailedViewActivity.class, detail).setup().get();
		assertEquals("user 3", text(detailed.getWindow().getDecorView(), R.id.detailed_created_by));
		ImageView picture = detailed.findViewById(R.id.detailed_image);
		waitFor(() -> null != picture.getDrawable());
	}

	@Test
	public void tappingAVideoOpensItsLink() throws Exception {
		server.setFeed("news", items(item(4, "Facebook", "video", "watch")));
		MainActivity activity = start(1);
		View row = row(activity, 0);
		ImageView video = row.findViewById(R.id.fb_postimage);
		assertEquals(View.VISIBLE, video.getVisibility());
		// A video row shows the play drawable in its post image view.
		assertEquals(R.drawable.youtube_play, shadowOf(video.getDrawable()).getCreatedFromResId());

		Intent view = clicked(activity, row, R.id.fb_postimage);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://youtu.be/abcdefghijk", view.getDataString());
	}

	@Test
	public void youTubeIdIsElevenCharactersOrTheWordNull() throws Exception {
		server.setFeed("news", items(0, 1));
		PlusImageAdapter adapter = (PlusImageAdapter) list(start(1)).getAdapter();
		// Both the watch?v= form and the short form give the 11-character id. A 10-character id
		// and a URL with no scheme give the string "null".
		assertEquals("abcdefghijk", adapter.getYouTubeVideoId("http://www.youtube.com/watch?v=abcdefghijk&t=3"));
		assertEquals("abcdefghijk", adapter.getYouTubeVideoId("https://youtu.be/abcdefghijk"));
		assertEquals("null", adapter.getYouTubeVideoId("https://youtu.be/abcdefghij"));
		assertEquals("null", adapter.getYouTubeVideoId("www.youtube.com/watch?v=abcdefghijk"));
	}

	@Test
	public void rowsSlideInOnceAndFasterWhileTheListScrolls() throws Exception {
		server.setFeed("news", items(0, 12));
		MainActivity activity = start(12);
		// At rest the speed is 0, so the duration is 600 / max(1, 0) = 600 ms, and max(150, 600)
		// keeps 600.
		assertEquals(600, row(activity, 10).getAnimation().getDuration());
		// The second draw of position 10 gets no animation, since shownPositions already holds it.
		assertNull(row(activity, 10).getAnimation());

		ArrayList<PublicFeed> feed = new ArrayList<PublicFeed>();
		feed.add((PublicFeed) list(activity).getAdapter().getItem(0));
		// A fresh listener and adapter, so position 0 has not been shown yet and the speed starts
		// at 0. The fragment argument is null because no row view is clicked.
		SpeedScrollListener scrolling = new SpeedScrollListener();
		PlusImageAdapter adapter = new PlusImageAdapter(activity, scrolling, feed, null);
		scrolling.onScroll(list(activity), 1, 3, 3);
		// The next scroll comes one row later after 300 ms on the shadow clock, so the speed is
		// 1000 / 300, about 3.33 rows a second. The duration becomes 600 / 3.33 = 180 ms, above
		// the 150 ms floor.
		ShadowSystemClock.advanceBy(300, TimeUnit.MILLISECONDS);
		scrolling.onScroll(list(activity), 2, 3, 3);
		assertTrue(adapter.getView(0, null, list(activity)).getAnimation().getDuration() < 600);
	}

	@Test
	public void startRegistersTheDeviceWithItsUniqueId() throws Exception {
		server.setFeed("news", items(0, 1));
		start(1);
		// Reads the same preferences the app used, so this returns the id that the registration
		// sent.
		String uniqueId = CommonUtils.getUniqueId(RuntimeEnvironment.getApplication());
		waitFor(() -> {
			for (JsonElement registration : server.registrations()) {
				JsonObject request = registration.getAsJsonObject();
				// Registrations from other tests can be on the shared server, so the match is made
				// by unique id.
				if (uniqueId.equals(request.getAsJsonObject("GCMUser").get("UniqueId").getAsString())) {
					return "Android".equals(request.get("System").getAsString())
							&& !request.getAsJsonObject("GCMUser").get("RegistrationId").getAsString().isEmpty();
				}
			}
			return false;
		});
	}
}
