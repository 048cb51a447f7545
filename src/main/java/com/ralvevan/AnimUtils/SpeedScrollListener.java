package com.ralvevan.AnimUtils;

import android.os.SystemClock;
import android.widget.AbsListView;

/**
 * The feed list's scroll listener. It measures how fast the list scrolls, in rows a second, for
 * GPlusListAdapter; the speed is 0 while the list rests.
 */
public class SpeedScrollListener implements AbsListView.OnScrollListener {

	private int previousFirstVisibleItem = 0;
	private long previousEventTime = 0;
	private double speed = 0;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (previousFirstVisibleItem != firstVisibleItem) {
			long currentTime = SystemClock.uptimeMillis();
			long timeToScrollOneElement = Math.max(1, currentTime - previousEventTime);
			speed = 1000d / timeToScrollOneElement;

			previousFirstVisibleItem = firstVisibleItem;
			previousEventTime = currentTime;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (SCROLL_STATE_IDLE == scrollState) {
			speed = 0;
		}
	}

	public double getSpeed() {
		return speed;
	}
}
