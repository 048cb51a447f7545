package com.ralvevan.AnimUtils;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the feed adapters. Each row comes from getRowView; a row that is shown for the first
 * time slides in from below, the faster the list scrolls the quicker.
 */
public abstract class GPlusListAdapter extends BaseAdapter {

	private static final long SLOWEST_ANIMATION = 600;
	private static final long FASTEST_ANIMATION = 150;

	protected Context context;
	private SpeedScrollListener scrollListener;
	private List<? extends Object> items;
	private SparseBooleanArray shownPositions = new SparseBooleanArray();

	public GPlusListAdapter(Context context, SpeedScrollListener scrollListener, List<? extends Object> items) {
		this.context = context;
		this.scrollListener = scrollListener;
		this.items = items;
	}

	public void setItems(List<? extends Object> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected abstract View getRowView(int position, View convertView, ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = getRowView(position, convertView, parent);
		if (null != row && !shownPositions.get(position)) {
			shownPositions.put(position, true);
			// One row a second or slower gets the slowest slide.
			long duration = (long) (SLOWEST_ANIMATION / Math.max(1d, scrollListener.getSpeed()));
			Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
			slideIn.setDuration(Math.max(FASTEST_ANIMATION, duration));
			slideIn.setInterpolator(new DecelerateInterpolator());
			row.startAnimation(slideIn);
		}
		return row;
	}
}
