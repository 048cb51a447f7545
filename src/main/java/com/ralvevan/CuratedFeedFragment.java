/*
 * Points FeedFragment at the curated feed URI and uses a CuratedPlusImageAdapter for the rows.
 * createAdapter keeps the adapter in mAdapter, and updatefeedItems hands each loaded page to it.
 * The adapter also gets this fragment.
 */
package com.ralvevan;

import com.ralvevan.AnimUtils.CuratedPlusImageAdapter;
import com.ralvevan.AnimUtils.GPlusListAdapter;
import com.ralvevan.AnimUtils.SpeedScrollListener;
import com.ralvevan.entities.PublicFeed;
import com.ralvevan.webUtils.SystemConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The curated feed: chosen public posts, all in the Facebook row.
 */
public class CuratedFeedFragment extends FeedFragment {

	/**
	 * Set in createAdapter and null until onCreateView runs, so updatefeedItems needs the view to
	 * have been created first.
	 */
	private CuratedPlusImageAdapter mAdapter;

	public CuratedFeedFragment() {
		super(SystemConstants.CURATED_FEED_URI);
	}

	@Override
	protected GPlusListAdapter createAdapter(SpeedScrollListener scrollListener, ArrayList<PublicFeed> items) {
		mAdapter = new CuratedPlusImageAdapter(getActivity(), scrollListener, items, this);
		return mAdapter;
	}

	@Override
	protected void updatefeedItems(List<PublicFeed> items, Boolean isRefreshing) {
		mAdapter.updatefeedItems(items, isRefreshing);
	}
}
