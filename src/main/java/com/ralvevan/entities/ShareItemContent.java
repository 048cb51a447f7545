/*
 * Plain data holder for five strings describing a shared feed item: profile name, via source,
 * content text, link and image URL.
 */
package com.ralvevan.entities;

public class ShareItemContent {
	public String ProfileName;
	public String ViaSource;
	public String FeedContent;
	public String Link;
	public String ImageUrl;
	/**
	 * Each field is public, and its getter and setter read or assign it directly with no checks,
	 * so null or empty values pass through unchanged.
	 */
	public String getProfileName() {
		return ProfileName;
	}
	public void setProfileName(String profileName) {
		ProfileName = profileName;
	}
	public String getViaSource() {
		return ViaSource;
	}
	public void setViaSource(String viaSource) {
		ViaSource = viaSource;
	}
	public String getFeedContent() {
		return FeedContent;
	}
	public void setFeedContent(String feedContent) {
		FeedContent = feedContent;
	}
	public String getLink() {
		return Link;
	}
	public void setLink(String link) {
		Link = link;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
}
