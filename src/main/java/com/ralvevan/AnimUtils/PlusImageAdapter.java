/*
 * Builds list rows for a feed of PublicFeed items and pages more items in from the parent
 * NewsFeedFragment. updatefeedItems replaces or extends the FeedsContainer list and counts loaded
 * batches. getRowView reads items from that list by position, picks one of two row layouts by each
 * item's source system, and asks the fragment for the next batch when certain rows are drawn. The
 * two methods coordinate through isFetchNeeded and mLoadedPageNumber: a request clears the flag
 * and the next arriving batch sets it. Row buttons send votes through a background task, pass
 * share and download actions to the fragment, or start activities.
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
import com.ralvevan.DetailedViewActivity;
import com.ralvevan.NewsFeedFragment;
import com.ralvevan.entities.PublicFeed;
import com.ralvevan.entities.ShareItemContent;
import com.ralvevan.webUtils.SystemConstants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mission.two.seven.two.plus.R;

/**
 * Hands the scroll listener and starting list to GPlusListAdapter, calls its setItems after each
 * batch, and supplies every row through the overridden getRowView.
 */
public class PlusImageAdapter extends GPlusListAdapter {

	/**
	 * Row kinds returned by getFeedType and switched on in getRowView; any source other than the
	 * exact text "Facebook" maps to TYPE_ITEM_TWITTER.
	 */
	private static final int TYPE_ITEM_TWITTER = 0;
	private static final int TYPE_ITEM_FACEBOOK = 1;
	/**
	 * Made from the constructor's context and used to inflate every row.
	 */
	private LayoutInflater mInflater;
	/**
	 * Receives next-page requests as well as share and download actions from the row buttons.
	 */
	private NewsFeedFragment mParentFragment;

	/**
	 * While this is false, getRowView asks the fragment for no more pages. It is false while a
	 * requested page is loading and after the fifth batch; each batch that arrives sets it again
	 * before that check.
	 */
	private Boolean isFetchNeeded = true;
	/**
	 * Number of batches accepted by updatefeedItems since the last refresh. At 0 the next batch
	 * replaces the list instead of being appended, and the current value is sent as text with each
	 * next-page request.
	 */
	private Integer mLoadedPageNumber = 0;

	/**
	 * Read by position for every row and every click. After the constructor or a first batch it is
	 * the caller's list object itself, not a copy, so later pages are added into that same list.
	 */
	private ArrayList<PublicFeed> FeedsContainer = new ArrayList<PublicFeed>();

	/**
	 * The list must be an ArrayList at runtime, because the cast below throws ClassCastException
	 * otherwise.
	 */
	public PlusImageAdapter(Context _context, SpeedScrollListener scrollListener,
			List<PublicFeed> objects, NewsFeedFragment parentFrag) {
		super(_context, scrollListener, objects);
		this.mParentFragment = parentFrag;
		mInflater = LayoutInflater.from(_context);
		this.FeedsContainer = (ArrayList<PublicFeed>) objects;

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Accepts one batch of feeds. When isRefreshing is true, the counter resets to 0 so the batch
	 * replaces the list; a first call replaces it even when isRefreshing is false. isRefreshing
	 * must not be null, since comparing it with true unboxes it. Trace: a refresh batch replaces
	 * the list and leaves the counter at 1; batches two to four append and bring it to 4; the
	 * fifth appends, clears isFetchNeeded and brings it to 5, so rows stop requesting pages until
	 * another batch, such as a refresh, arrives.
	 */
	public void updatefeedItems(List<PublicFeed> items, Boolean isRefreshing){


		if(true == isRefreshing){

			this.mLoadedPageNumber = 0;

		}

		// A batch has arrived, so the next page may be asked for again.
		this.isFetchNeeded = true;

		if(4 == this.mLoadedPageNumber){

			this.isFetchNeeded = false;

		}

		if(0 == this.mLoadedPageNumber){

			this.FeedsContainer = (ArrayList<PublicFeed>) items;

		}else{

			this.FeedsContainer.addAll(items);	
		}

		// The base adapter gets the combined list before the change is announced. The counter is
		// raised last, so the checks above compare against the number of batches before this one.
		super.setItems(this.FeedsContainer);
		this.notifyDataSetChanged();

		this.mLoadedPageNumber = this.mLoadedPageNumber + 1;
	}


	@Override
	public void setItems(List<? extends Object> items) {
		super.setItems(items);

	}

	/**
	 * Every call inflates a fresh layout in both branches of the convertView check, fills it from
	 * FeedsContainer and wires its buttons. It also sends the next-page request when position lies
	 * on the 17-row boundary and isFetchNeeded allows it.
	 */
	@Override
	protected View getRowView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		final ViewHolderType2 type2Holder;

		int rowType = getFeedType(position);
		// A new share payload for each row, filled below and captured by the share listeners, so
		// each button shares the item this row was built for.
		final ShareItemContent shareContent = new ShareItemContent();

		// Request the next page of feeds every 17 rows
		if((position+1)%17 == 0 && true == isFetchNeeded){

			// Positions 16, 33, 50 and so on, that is rows 17, 34, 51, trigger a request that
			// passes the number of batches loaded so far. No further page is asked for until that
			// batch arrives.
			this.mParentFragment.getNextFeedset(this.mLoadedPageNumber.toString());
			isFetchNeeded = false;
		}

		switch(rowType){



		case TYPE_ITEM_TWITTER:

			// Choose correct row layout based on rowType
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_twitter_1, null);
				holder = new ViewHolder();

				holder.profileName = (TextView) convertView.findViewById(R.id.twitter_profile_name);
				holder.profileImage = (ImageView) convertView.findViewById(R.id.twitter_profile_image);
				holder.postText = (TextView) convertView.findViewById(R.id.twitter_post_text);
				holder.viaText = (TextView) convertView.findViewById(R.id.twitter_via_name);
				holder.postTime = (TextView) convertView.findViewById(R.id.twitter_posttime);
				holder.likeButton = (ImageView)convertView.findViewById(R.id.twitter_voteup);
				holder.likeButtonWrapper = convertView.findViewById(R.id.upvote_wrapper);
				holder.shareButton = (ImageButton)convertView.findViewById(R.id.twitter_img_share_this_temp);
				holder.likeCountText = (TextView) convertView.findViewById(R.id.twitter_votecount);
				holder.likeCountTextSuffix = (TextView) convertView.findViewById(R.id.twitter_votecount_text_suffix);
				holder.shareCountText = (TextView) convertView.findViewById(R.id.twitter_sharecount);
				holder.shareviaAllButton = (ImageButton)convertView.findViewById(R.id.twitter_img_share_this_all_);

			} else {
				convertView = mInflater.inflate(R.layout.row_twitter_1, null);
				holder = new ViewHolder();

				holder.profileName = (TextView) convertView.findViewById(R.id.twitter_profile_name);

				holder.profileImage = (ImageView) convertView.findViewById(R.id.twitter_profile_image);

				holder.postText = (TextView) convertView.findViewById(R.id.twitter_post_text);

				holder.viaText = (TextView) convertView.findViewById(R.id.twitter_via_name);
				holder.postTime = (TextView) convertView.findViewById(R.id.twitter_posttime);

				holder.likeButton = (ImageView)convertView.findViewById(R.id.twitter_voteup);
				holder.likeButtonWrapper = convertView.findViewById(R.id.upvote_wrapper);

				holder.shareButton = (ImageButton)convertView.findViewById(R.id.twitter_img_share_this_temp);
				holder.likeCountText = (TextView) convertView.findViewById(R.id.twitter_votecount);
				holder.likeCountTextSuffix = (TextView) convertView.findViewById(R.id.twitter_votecount_text_suffix);
				holder.shareCountText = (TextView) convertView.findViewById(R.id.twitter_sharecount);
				holder.shareviaAllButton = (ImageButton)convertView.findViewById(R.id.twitter_img_share_this_all_);

			}

			// Share-to-all is hidden only for items without text; because the layout was just
			// inflated, other rows show it as the layout defines.
			if(null == FeedsContainer.get(position).getText()){

				holder.shareviaAllButton.setVisibility(View.GONE);

			}

			shareContent.setProfileName(FeedsContainer.get(position).getUserName());
			shareContent.setFeedContent(FeedsContainer.get(position).getText());
			shareContent.setViaSource(FeedsContainer.get(position).getSourceSystem());
			shareContent.setLink(FeedsContainer.get(position).getLink());
			shareContent.setImageUrl(FeedsContainer.get(position).getProfileImageUri());

			holder.postText.setText(FeedsContainer.get(position).getText());
			holder.profileName.setText(FeedsContainer.get(position).getUserName());
			holder.postTime.setText(FeedsContainer.get(position).getCreated());

			holder.viaText.setText(FeedsContainer.get(position).getSourceSystem());
			Picasso.with(context).load(FeedsContainer.get(position).getProfileImageUri()).into(holder.profileImage);

			// getLikes and getShares must return non-null values, since toString is called on them
			// directly.
			Long likeCount = FeedsContainer.get(position).getLikes();
			Long shareCount =  FeedsContainer.get(position).getShares();

			holder.likeCountText.setText(likeCount.toString());
			holder.shareCountText.setText(shareCount.toString());
			// Captured once so the vote listener posts this row's id without reading the list
			// again at click time.
			final String feedId = FeedsContainer.get(position).getFeedId().toString();
			holder.likeButtonWrapper.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The vote is posted off the main thread. The row then shows the voted icon
					// and suffix and disables the wrapper, so later taps on it start no further
					// vote. This state lives only on this inflated view, so a row built again
					// starts from the layout.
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

			break;

		// Used for items whose source is exactly "Facebook"; this layout adds a post image, a
		// video view and a download button to the common fields.
		case TYPE_ITEM_FACEBOOK:

			// Choose correct row layout based on rowType
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_facebook_1, null);
				type2Holder = new ViewHolderType2();

				type2Holder.profileName = (TextView) convertView.findViewById(R.id.fb_profile_name);
				type2Holder.profileImage = (ImageView) convertView.findViewById(R.id.fb_profile_image);
				type2Holder.postText = (TextView) convertView.findViewById(R.id.fb_post_text);
				type2Holder.postImage = (ImageView) convertView.findViewById(R.id.fb_postimage);
				type2Holder.postVideo = (VideoView) convertView.findViewById(R.id.fb_postvideo);
				type2Holder.PostLink = (TextView) convertView.findViewById(R.id.fb_postlink);
				type2Holder.viaText = (TextView) convertView.findViewById(R.id.fb_via_name);
				type2Holder.postTime = (TextView) convertView.findViewById(R.id.fb_posttime);
				type2Holder.likeButton = (ImageView)convertView.findViewById(R.id.fb_voteup);
				type2Holder.likeButtonWrapper = convertView.findViewById(R.id.upvote_wrapper);
				type2Holder.shareButton = (ImageButton)convertView.findViewById(R.id.fb_img_share_this_temp);
				type2Holder.shareviaAllButton = (ImageButton)convertView.findViewById(R.id.img_share_this_all);
				type2Holder.downloadImageButton = (ImageButton)convertView.findViewById(R.id.img_download_this);
				type2Holder.likeCountText = (TextView) convertView.findViewById(R.id.fb_votecount);
				type2Holder.likeCountTextSuffix = (TextView) convertView.findViewById(R.id.fb_votecount_text_suffix);
				type2Holder.shareCountText = (TextView) convertView.findViewById(R.id.fb_sharecount);

			} else {
				convertView = mInflater.inflate(R.layout.row_facebook_1, null);
				type2Holder = new ViewHolderType2();

				type2Holder.profileName = (TextView) convertView.findViewById(R.id.fb_profile_name);

				type2Holder.profileImage = (ImageView) convertView.findViewById(R.id.fb_profile_image);

				type2Holder.postText = (TextView) convertView.findViewById(R.id.fb_post_text);

				type2Holder.postImage = (ImageView) convertView.findViewById(R.id.fb_postimage);
				type2Holder.postVideo = (VideoView) convertView.findViewById(R.id.fb_postvideo);
				type2Holder.PostLink = (TextView) convertView.findViewById(R.id.fb_postlink);
				type2Holder.viaText = (TextView) convertView.findViewById(R.id.fb_via_name);
				type2Holder.postTime = (TextView) convertView.findViewById(R.id.fb_posttime);

				type2Holder.likeButton = (ImageView)convertView.findViewById(R.id.fb_voteup);
				type2Holder.likeButtonWrapper = convertView.findViewById(R.id.upvote_wrapper);
				type2Holder.shareButton = (ImageButton)convertView.findViewById(R.id.fb_img_share_this_temp);
				type2Holder.shareviaAllButton = (ImageButton)convertView.findViewById(R.id.img_share_this_all);
				type2Holder.downloadImageButton = (ImageButton)convertView.findViewById(R.id.img_download_this);
				type2Holder.likeCountText = (TextView) convertView.findViewById(R.id.fb_votecount);
				type2Holder.likeCountTextSuffix = (TextView) convertView.findViewById(R.id.fb_votecount_text_suffix);
				type2Holder.shareCountText = (TextView) convertView.findViewById(R.id.fb_sharecount);

			}

			// Same rule as the other layout: share-to-all is hidden only when the item has no
			// text.
			if(null == FeedsContainer.get(position).getText()){

				type2Holder.shareviaAllButton.setVisibility(View.GONE);

			}

			shareContent.setProfileName(FeedsContainer.get(position).getUserName());
			shareContent.setFeedContent(FeedsContainer.get(position).getText());
			shareContent.setViaSource(FeedsContainer.get(position).getSourceSystem());
			shareContent.setLink(FeedsContainer.get(position).getLink());
			shareContent.setImageUrl(FeedsContainer.get(position).getProfileImageUri());

			type2Holder.postText.setText(FeedsContainer.get(position).getText());
			type2Holder.profileName.setText(FeedsContainer.get(position).getUserName());
			type2Holder.postTime.setText(FeedsContainer.get(position).getCreated());

			type2Holder.viaText.setText(FeedsContainer.get(position).getSourceSystem());

			Picasso.with(context).load(FeedsContainer.get(position).getProfileImageUri()).into(type2Holder.profileImage);


			Long likeCount_fb = FeedsContainer.get(position).getLikes();
			Long shareCount_fb =  FeedsContainer.get(position).getShares();

			type2Holder.likeCountText.setText(likeCount_fb.toString());
			type2Holder.shareCountText.setText(shareCount_fb.toString());
			final String feedId_fb = FeedsContainer.get(position).getFeedId().toString();
			type2Holder.likeButtonWrapper.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					new VoteUpAsyncTask().execute(feedId_fb);
					type2Holder.likeButton.setImageResource(R.drawable.rating_important);
					type2Holder.likeButton.setEnabled(false);
					type2Holder.likeButtonWrapper.setEnabled(false);
					type2Holder.likeCountTextSuffix.setVisibility(View.VISIBLE);
				}
			});

			type2Holder.shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mParentFragment.shareFeedItem(shareContent);
				}
			});

			type2Holder.shareviaAllButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mParentFragment.shareFeedItemWithAll(shareContent);
				}
			});

			// Reads the item by position at click time, so it acts on whatever FeedsContainer
			// holds at that index when tapped. getPostPicture must be non-null then.
			type2Holder.downloadImageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mParentFragment.file_download(FeedsContainer.get(position).getPostPicture().toString());

				}
			});


			// Post picture, if available

			if(FeedsContainer.get(position).getType().equals("photo") && null != FeedsContainer.get(position).getPostPicture()){

				// Reached only when the type is exactly "photo" and a picture exists; otherwise
				// the image and download button keep the visibility the fresh layout gives them.
				// getType must not be null, since equals is called on it.
				type2Holder.postImage.setVisibility(View.VISIBLE);
				type2Holder.downloadImageButton.setVisibility(View.VISIBLE);
				String postPicUrl = FeedsContainer.get(position).getPostPicture().toString();
				// The picture address is logged only when SystemConstants.isDebugMode is set.
				if(SystemConstants.isDebugMode){

					Log.d("PostPicURI", postPicUrl);

				}
				Picasso.with(context).load(postPicUrl).into(type2Holder.postImage);

			}



			// Opens DetailedViewActivity with the picture and author under the keys imageUrl and
			// created_by, read by position at click time. For video items the block below replaces
			// this listener.
			type2Holder.postImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent detailedView = new Intent(context, DetailedViewActivity.class);
					detailedView.putExtra("imageUrl", FeedsContainer.get(position).getPostPicture().toString());
					detailedView.putExtra("created_by", FeedsContainer.get(position).getUserName().toString());
					context.startActivity(detailedView);

				}
			});

			// For video items the image view becomes a play button. The drawable is swapped, the
			// video view is hidden, and the detail-screen listener is replaced, because a view
			// keeps only its last click listener.
			if(FeedsContainer.get(position).getType().equals("video")){

				final String videoUri = FeedsContainer.get(position).getLink();
				String youtube_v_id = getYouTubeVideoId(videoUri);

				String thumbnailUrl = "http://img.youtube.com/vi/"+youtube_v_id+"/0.jpg";

				type2Holder.postImage.setImageResource(R.drawable.youtube_play);
				type2Holder.postVideo.setVisibility(View.GONE);
				type2Holder.postImage.setVisibility(View.VISIBLE);
				type2Holder.postImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Opens the item's own link through ACTION_VIEW, so the extracted id is
						// not needed for playback.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUri)));
			

					}
				});




			}



			break;

		default:
			convertView = null;
			break;

		}

		return convertView;
	}


	/**
	 * Exact, case-sensitive comparison with "Facebook", so every other source, including a
	 * differently cased one, gives TYPE_ITEM_TWITTER. getSourceSystem must not return null, since
	 * equals is called on it.
	 */
	private int getFeedType(Integer position) {

		int itemType;

		itemType = TYPE_ITEM_TWITTER;
		String feedSource = FeedsContainer.get(position).getSourceSystem();

		if(feedSource.equals("Facebook")){

			itemType = TYPE_ITEM_FACEBOOK;

		}else{

			itemType = TYPE_ITEM_TWITTER;	
		}


		return itemType;

	}

	/**
	 * Sends one upvote for each execute call. params[0] is the feed id, sent together with the
	 * value CommonUtils.getUniqueId gives for the adapter's context. doInBackground always returns
	 * null and onPostExecute only calls super, so the row is never updated from the outcome.
	 */
	private class VoteUpAsyncTask extends AsyncTask<String, Void, Boolean>{


		@Override
		protected Boolean doInBackground(String... params) {

			CommonUtils.postUpvote(params[0], CommonUtils.getUniqueId(context));
			return null;


		}




		@Override
		protected void onPostExecute(Boolean result) {


			super.onPostExecute(result);
		}


	}

	/**
	 * Returns an 11-character video id, or the four-letter text "null" rather than a Java null.
	 * The text is returned when the input is null, blank, does not begin with lowercase "http",
	 * does not match, or yields an id of another length.
	 */
	public String getYouTubeVideoId(String youtubeUrl){

		String video_id = "null";
		if (youtubeUrl != null && youtubeUrl.trim().length() > 0 && youtubeUrl.startsWith("http"))
		{
			// The greedy leading .* makes the last watch?, v/, embed/, /u/w/ or youtu.be/ marker
			// win. Group 7 skips an optional ?, v and = and then takes characters up to #, & or ?.
			// Example: an input ending in watch?v= followed by eleven letters and &t=5 gives group
			// 7 as those eleven letters.
			String expression = "^.*((youtu.be" + "\\/)" + "|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
			CharSequence input = youtubeUrl;
			Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(input);
			if (matcher.matches())
			{
				String groupIndex1 = matcher.group(7);
				// Any other length, such as ten letters in the example above, leaves the result as
				// "null".
				if(groupIndex1!=null && groupIndex1.length()==11)
					video_id = groupIndex1;
			}
		}
		return video_id; 

	}

	/**
	 * Child views of one row_twitter_1 row, looked up once per build. The listeners capture the
	 * final holder, so they always act on this row's views.
	 */
	static class ViewHolder {

		TextView profileName;
		ImageView profileImage;
		TextView postText;
		TextView viaText;
		TextView postTime;
		ImageView likeButton;
		View likeButtonWrapper;
		ImageButton shareButton;
		TextView likeCountText;
		TextView likeCountTextSuffix;
		TextView shareCountText;
		ImageButton shareviaAllButton;

	}

	/**
	 * The same role for row_facebook_1, with fields for the post image, video view, link view and
	 * download button added.
	 */
	static class ViewHolderType2 {
		TextView profileName;
		ImageView profileImage;
		TextView postText;
		ImageView postImage;
		VideoView postVideo;
		TextView PostLink;
		TextView viaText;
		TextView postTime;
		ImageView likeButton;
		View likeButtonWrapper;
		ImageButton shareButton;
		ImageButton shareviaAllButton;
		ImageButton downloadImageButton;
		TextView likeCountText;
		TextView likeCountTextSuffix;
		TextView shareCountText;

	}

}
