/*
 * Holds one feed item as Gson builds it in FeedFragment's LoadFeedTask. Gson fills the public
 * fields directly, and the getters and setters only read and write them. The number fields are
 * boxed Long, so a key missing from the JSON gives null, not 0.
 */
package com.ralvevan.entities;

/**
 * One item of the news or curated feed, as the feed API sends it. The field names are the JSON
 * keys.
 */
public class PublicFeed {
	/**
	 * The tests compare this id to a row's position to check that pages were appended in order.
	 */
	public Long FeedId;
	public String UserName;
	public String Text;
	/**
	 * In the news feed tests, only the exact value "Facebook" gets the Facebook row; other case
	 * forms get the Twitter row.
	 */
	public String SourceSystem;
	public String Link;
	public String ProfileImageUri;
	public String Created;
	/**
	 * Boxed, so a missing count stays null; the upvote test checks that the server's count rises
	 * by one.
	 */
	public Long Likes;
	public Long Shares;
	/**
	 * The picture URL of a photo; tapping opens it in the detail view, and downloading saves it.
	 */
	public String PostPicture;
	/**
	 * "photo", "video" or any other kind of post.
	 */
	public String Type;
	public Long getFeedId() {
		return FeedId;
	}
	public void setFeedId(Long feedId) {
		FeedId = feedId;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getText() {
		return Text;
	}
	public void setText(String text) {
		Text = text;
	}
	public String getSourceSystem() {
		return SourceSystem;
	}
	public void setSourceSystem(String sourceSystem) {
		SourceSystem = sourceSystem;
	}
	public String getLink() {
		return Link;
	}
	public void setLink(String link) {
		Link = link;
	}
	public String getProfileImageUri() {
		return ProfileImageUri;
	}
	public void setProfileImageUri(String profileImageUri) {
		ProfileImageUri = profileImageUri;
	}
	public String getCreated() {
		return Created;
	}
	public void setCreated(String created) {
		Created = created;
	}
	public Long getLikes() {
		return Likes;
	}
	public void setLikes(Long likes) {
		Likes = likes;
	}
	public Long getShares() {
		return Shares;
	}
	public void setShares(Long shares) {
		Shares = shares;
	}
	public String getPostPicture() {
		return PostPicture;
	}
	public void setPostPicture(String postPicture) {
		PostPicture = postPicture;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
}
