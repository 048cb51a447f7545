/*
 * Fills a scrolling list with one row per PublicFeed and pulls more pages from the parent
 * CuratedFeedFragment as the user scrolls. getRowView inflates each row and fills its text, counts
 * and Picasso-loaded images from FeedsContainer. It wires buttons that call the fragment for share
 * and download, start VoteUpAsyncTask for upvotes, or open an activity for photos and videos.
 * Paging rests on two shared fields: drawing a row on a 17-item boundary asks for page
 * mLoadedPageNumber and clears isFetchNeeded, and updatefeedItems appends the arriving page,
 * re-arms the flag and advances the counter.
 */
package com.ralvevan.AnimUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralvevan.CommonUtils;
import com.ralvevan.CuratedFeedFragment;
import com.ralvevan.DetailedViewActivity;
import com.ralvevan.entities.PublicFeed;
import com.ralvevan.entities.ShareItemContent;
import com.ralvevan.webUtils.SystemConstants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mission.two.seven.two.plus.R;

public class CuratedPlusImageAdapter extends GPlusListAdapter {

	private CuratedFeedFragment mParentFragment;
	private LayoutInflater mInflater;
	/**
	 * Guard that keeps at most one page request pending: getRowView clears it after asking for a
	 * page, and only updatefeedItems sets it again.
	 */
	private Boolean isFetchNeeded = true;
	/**
	 * Counts pages received since the last refresh; its value is also the page index sent with the
	 * next request.
	 */
	private Integer mLoadedPageNumber = 0;
	/**
	 * The list actually rendered; the same object is handed to setItems, so rows and click
	 * handlers index into it by position.
	 */
	private ArrayList<PublicFeed> FeedsContainer = new ArrayList<PublicFeed>();

	/**
	 * items must be an ArrayList, since the cast below throws ClassCastException for any other
	 * List.
	 */
	public CuratedPlusImageAdapter(Context context, SpeedScrollListener scrollListener,
			List<PublicFeed> items,CuratedFeedFragment parentFrag) {
		super(context, scrollListener, items);
		mParentFragment = parentFrag;
		mInflater = LayoutInflater.from(context);
		FeedsContainer = (ArrayList<PublicFeed>) items;
	}

	/**
	 * Both type constants lead into the same case body, so every row is built the same way.
	 */
	private static final int TYPE_ITEM_TWITTER = 0;
	private static final int TYPE_ITEM_FACEBOOK = 1;

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public void updatefeedItems(List<PublicFeed> items, Boolean isRefreshing) {

		// A refresh restarts counting, so this page replaces the container instead of being
		// appended.
		if (isRefreshing) {
			mLoadedPageNumber = 0;
		}
		// A page has arrived, so the next one may be asked for again.
		isFetchNeeded = true;
		// Counter 4 means the fifth page since a refresh is arriving. With the flag left false,
		// getRowView requests nothing more until updatefeedItems runs again. Trace: refresh at 0,
		// then 1, 2, 3 append, and the call at 4 clears the flag before the counter becomes 5.
		if (mLoadedPageNumber == 4) {
			isFetchNeeded = false;
		}

		if (mLoadedPageNumber == 0) {
			// The caller's list becomes the container, so later pages are appended into that same
			// list object.
			FeedsContainer = (ArrayList<PublicFeed>) items;
		} else {
			FeedsContainer.addAll(items); // update the already
															// created
															// container.
		}

		setItems(FeedsContainer);
		notifyDataSetChanged();
		// Incremented after the update, so the next getNextFeedset call asks for the page
		// following the one just stored.
		mLoadedPageNumber += 1;

	}

	@Override
	public void setItems(List<? extends Object> items) {
		super.setItems(items);
	}

	@Override
	protected View getRowView(final int position, View convertView, ViewGroup parent) {
		// Determine type based on position
		View rowView = null;
		int type = getFeedType(position);
		// Built fresh for each row and captured by the share listeners, so each button shares the
		// content of its own row.
		final ShareItemContent shareContent = new ShareItemContent();

		// Ask for the next page whenever a row on a 17-item boundary is drawn
		if ((position + 1) % 17 == 0
				&& isFetchNeeded) {

			// Fires when a row at position 16, 33, 50, … is drawn and asks for the page index held
			// in mLoadedPageNumber. No further page is asked for until that page arrives.
			mParentFragment.getNextFeedset(mLoadedPageNumber.toString());
			isFetchNeeded = false;
		}

		switch (type) {

		case TYPE_ITEM_TWITTER:
		case TYPE_ITEM_FACEBOOK:

			// Either branch inflates a fresh row_facebook_1 layout and builds a new holder;
			// convertView's views are not reused.
			final ViewHolderType2 holder;

			if (convertView == null) {

				// Inflate the layout
				rowView = mInflater.inflate(R.layout.row_facebook_1, null);

				holder = new ViewHolderType2();
				holder.profileName = (TextView) rowView.findViewById(R.id.fb_profile_name);
				holder.profileImage = (ImageView) rowView.findViewById(R.id.fb_profile_image);
				holder.postText = (TextView) rowView.findViewById(R.id.fb_post_text);
				holder.postImage = (ImageView) rowView.findViewById(R.id.fb_postimage);
				holder.postVideo = (VideoView) rowView.findViewById(R.id.fb_postvideo);
				holder.PostLink = (TextView) rowView.findViewById(R.id.fb_postlink);
				holder.viaText = (TextView) rowView.findViewById(R.id.fb_via_name);
				holder.postTime = (TextView) rowView.findViewById(R.id.fb_posttime);
				holder.likeButton = (ImageView) rowView.findViewById(R.id.fb_voteup);
				holder.likeButtonWrapper = rowView.findViewById(R.id.upvote_wrapper);
				holder.shareButton = (ImageButton) rowView.findViewById(R.id.fb_img_share_this_temp);
				holder.shareviaAllButton = (ImageButton) rowView.findViewById(R.id.img_share_this_all);
				holder.downloadImageButton = (ImageButton) rowView.findViewById(R.id.img_download_this);
				holder.likeCountText = (TextView) rowView.findViewById(R.id.fb_votecount);
				holder.likeCountTextSuffix = (TextView) rowView.findViewById(R.id.fb_votecount_text_suffix);
				holder.shareCountText = (TextView) rowView.findViewById(R.id.fb_sharecount);

			} else {
				rowView = mInflater.inflate(R.layout.row_facebook_1, null);

				holder = new ViewHolderType2();
				holder.profileName = (TextView) rowView.findViewById(R.id.fb_profile_name);
				holder.profileImage = (ImageView) rowView.findViewById(R.id.fb_profile_image);
				holder.postText = (TextView) rowView.findViewById(R.id.fb_post_text);
				holder.postImage = (ImageView) rowView.findViewById(R.id.fb_postimage);
				holder.postVideo = (VideoView) rowView.findViewById(R.id.fb_postvideo);
				holder.PostLink = (TextView) rowView.findViewById(R.id.fb_postlink);
				holder.viaText = (TextView) rowView.findViewById(R.id.fb_via_name);
				holder.postTime = (TextView) rowView.findViewById(R.id.fb_posttime);
				holder.likeButton = (ImageView) rowView.findViewById(R.id.fb_voteup);
				holder.likeButtonWrapper = rowView.findViewById(R.id.upvote_wrapper);
				holder.shareButton = (ImageButton) rowView.findViewById(R.id.fb_img_share_this_temp);
				holder.shareviaAllButton = (ImageButton) rowView.findViewById(R.id.img_share_this_all);
				holder.downloadImageButton = (ImageButton) rowView.findViewById(R.id.img_download_this);
				holder.likeCountText = (TextView) rowView.findViewById(R.id.fb_votecount);
				holder.likeCountTextSuffix = (TextView) rowView.findViewById(R.id.fb_votecount_text_suffix);
				holder.shareCountText = (TextView) rowView.findViewById(R.id.fb_sharecount);
			}

			// Each row is inflated fresh, so the hidden state never carries over and needs no
			// reset to VISIBLE for rows with text.
			if (FeedsContainer.get(position).getText() == null) {
				holder.shareviaAllButton.setVisibility(View.GONE);
			}

			shareContent.setProfileName(FeedsContainer.get(position).getUserName());
			shareContent.setFeedContent(FeedsContainer.get(position).getText());
			shareContent.setViaSource(FeedsContainer.get(position).getSourceSystem());
			shareContent.setLink(FeedsContainer.get(position).getLink());
			shareContent.setImageUrl(FeedsContainer.get(position).getProfileImageUri() );

			holder.postText.setText(FeedsContainer.get(position).getText());
			holder.profileName.setText(FeedsContainer.get(position).getUserName());
			holder.postTime.setText(FeedsContainer.get(position).getCreated());
			holder.viaText.setText(FeedsContainer.get(position).getSourceSystem());
			
			// Load Profile Image Using Picasso 
			Picasso.with(context)
					.load( FeedsContainer.get(position).getProfileImageUri() )
					.into(holder.profileImage);

			// Both counts must be non-null, because toString is called on them directly.
			Long likeCount = FeedsContainer.get(position).getLikes();
			Long shareCount = FeedsContainer.get(position).getShares();

			holder.likeCountText.setText(likeCount.toString());
			holder.shareCountText.setText(shareCount.toString());

			// Copied into a final local so the vote listener below can capture it.
			final String feedId = FeedsContainer.get(position).getFeedId()
					.toString();

			// The upvote is sent in the background while the button switches to its voted look at
			// once and is disabled on both the icon and its wrapper. The task's result does not
			// affect the UI.
			holder.likeButtonWrapper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					new VoteUpAsyncTask().execute(feedId);
					holder.likeButton.setImageResource(R.drawable.rating_important);
					holder.likeButton.setEnabled(false);
					holder.likeButtonWrapper.setEnabled(false);
					holder.likeCountTextSuffix.setVisibility(View.VISIBLE);

				}
			});

			holder.shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mParentFragment.shareFeedItem(shareContent);

				}
			});
		
			holder.shareviaAllButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mParentFragment.shareFeedItemWithAll(shareContent);

				}
			});

			holder.downloadImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picture is read at click time, so a null picture throws here rather than
					// when the row is drawn.
					mParentFragment.file_download(FeedsContainer.get(position).getPostPicture().toString());
				}
			});
			
			// Without a type the row keeps only the text, counts and buttons set above, and the
			// photo and video setup is skipped.
			if (FeedsContainer.get(position).getType() == null) {
				break;
			}
			
			// Only photo rows that carry a picture show the post image and the download button; a
			// photo row without a picture shows neither.
			if (FeedsContainer.get(position).getType().equals("photo") && (FeedsContainer.get(position).getPostPicture() != null)) {
				
				holder.postImage.setVisibility(View.VISIBLE);
				holder.downloadImageButton.setVisibility(View.VISIBLE);
				
				// Show Full Picture Listener
				holder.postImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent detailedView = new Intent(context, DetailedViewActivity.class);
						// The extra keys imageUrl and created_by are the names
						// DetailedViewActivity must read.
						detailedView.putExtra("imageUrl", FeedsContainer.get(position).getPostPicture().toString()	);
						detailedView.putExtra("created_by", FeedsContainer.get(position).getUserName().toString()	);

						context.startActivity(detailedView);
						
					}
				});
				
				String postpic_uri =FeedsContainer.get(position).getPostPicture().toString();

				if (SystemConstants.isDebugMode) {
					Log.d("PostPicURI", postpic_uri);
				}

				
				Picasso.with(context).load( postpic_uri).into(holder.postImage);
				
			}
			
			// Video rows show a play icon in the image slot and hide the VideoView; tapping opens
			// the link through ACTION_VIEW so another app handles playback.
			if (FeedsContainer.get(position).getType().equals("video")) {
				
				final String videoUri = FeedsContainer.get(position).getLink();
				final String youTubeId = getYouTubeVideoId(videoUri);
				final String thumb = "http://img.youtube.com/vi/" + youTubeId + "/0.jpg";
				
				holder.postImage.setImageResource(R.drawable.youtube_play);
				holder.postVideo.setVisibility(View.GONE);
				holder.postImage.setVisibility(View.VISIBLE);

				
				holder.postImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {	
						
						Intent startVideo = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUri));
						context.startActivity(startVideo);
						
					}
				});
				
			}
			
			
			break;

		}

		// getFeedType always returns a value handled by the switch, so a row view is always built
		// before this return.
		return rowView;
	}

	/**
	 * Returns the type of row to be displayed; currently always the
	 * facebook row type.
	 */
	private int getFeedType(Integer position) {
		return TYPE_ITEM_FACEBOOK;
	}

	
	/**
	 * Posts one upvote off the UI thread; doInBackground returns null, so onPostExecute always
	 * receives null.
	 */
	private class VoteUpAsyncTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			String feedId = params[0];
			// The vote is tied to the feed id and to the unique id CommonUtils derives from the
			// context.
			CommonUtils.postUpvote(feedId,
					CommonUtils.getUniqueId(context));
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}

	static class ViewHolder {

		TextView profileName;
		TextView postText;
		TextView viaText;
		TextView postTime;
		TextView likeCountText;
		TextView likeCountTextSuffix;
		TextView shareCountText;
		ImageView profileImage;
		ImageButton shareButton;
		ImageButton shareviaAllButton;
		ImageView likeButton;
		View likeButtonWrapper;

	}

	/**
	 * Holds the views of one row_facebook_1 row; the click listeners capture a holder and change
	 * only that row's views.
	 */
	static class ViewHolderType2 {

		TextView profileName;
		TextView postText;
		TextView PostLink;
		ImageView postImage;
		VideoView postVideo;
		TextView viaText;
		TextView postTime;
		TextView likeCountText;
		TextView likeCountTextSuffix;
		TextView shareCountText;
		ImageView profileImage;
		ImageButton shareButton;
		ImageButton shareviaAllButton;
		ImageButton downloadImageButton;
		ImageView likeButton;
		View likeButtonWrapper;

	}

	/**
	 * Extract YouTube video id from youtube video link (works with both
	 * youtu.be and www.youtube.com links)
	 * 
	 * @param videoUrl
	 *            link to video (example:
	 *            http://www.youtube.com/watch?v=hkYRzLiV52Q or
	 *            http://youtu.be/hkYRzLiV52Q.dsd)
	 * @return youtube video id, the string "null" if link is not recognized as YouTube link
	 * 
	 */
	public String getYouTubeVideoId(String videoUrl) {
		// Stays as the four-letter string "null" for null, blank or non-http input, for a failed
		// match, and for a candidate id not exactly 11 characters long.
		String videoId = "null";
		// The http prefix check is case-sensitive, although the pattern below is compiled
		// case-insensitively.
		if (videoUrl != null && videoUrl.trim().length() > 0
				&& videoUrl.startsWith("http")) {

			String expression = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
			CharSequence input = videoUrl;
			Pattern pattern = Pattern.compile(expression,
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(input);
			if (matcher.matches()) {
				String groupIndex1 = matcher.group(7);
				// An id is accepted only when it has exactly 11 characters; any other length
				// leaves videoId at "null".
				if (groupIndex1 != null && groupIndex1.length() == 11)
					videoId = groupIndex1;
			}
		}
		return videoId;
	}
	
}
