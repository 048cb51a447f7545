/*
 * Points FeedFragment at the news feed URI and uses a PlusImageAdapter for the rows. createAdapter
 * keeps the adapter in mAdapter, and updatefeedItems passes each loaded page to it. The adapter
 * also gets this fragment.
 */
package com.ralvevan;

import com.ralvevan.AnimUtils.GPlusListAdapter;
import com.ralvevan.AnimUtils.PlusImageAdapter;
import com.ralvevan.AnimUtils.SpeedScrollListener;
import com.ralvevan.entities.PublicFeed;
import com.ralvevan.webUtils.SystemConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The news feed: every public post, in Facebook or Twitter rows.
 */
public class NewsFeedFragment extends FeedFragment {

	/**
	 * Set in createAdapter and null until onCreateView runs, so updatefeedItems needs the view to
	 * exist first.
	 */
	private PlusImageAdapter mAdapter;

	public NewsFeedFragment() {
		super(SystemConstants.NEWS_FEED_URI);
	}

	@Override
	protected GPlusListAdapter createAdapter(SpeedScrollListener scrollListener, ArrayList<PublicFeed> items) {
		mAdapter = new PlusImageAdapter(getActivity(), scrollListener, items, this);
		return mAdapter;
	}

	@Override
	protected void updatefeedItems(List<PublicFeed> items, Boolean isRefreshing) {
		mAdapter.updatefeedItems(items, isRefreshing);
	}
}
