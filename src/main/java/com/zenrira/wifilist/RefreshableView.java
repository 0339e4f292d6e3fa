/*
 * Intercepts a downward drag only when the list child is scrolled to its top and no refresh is
 * running. From then on onTouchEvent pads the header by half the drag, and a release past the
 * threshold runs the listener on a new thread. The refreshing flag stays set until
 * finishRefreshing's posted reset runs on the UI thread, which blocks new pulls in the meantime.
 */
package com.zenrira.wifilist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landetro.myeoecca.R;

/**
 * 下拉刷新：列表在顶部时向下拉过一段距离再松手，在后台线程里调用 onRefresh，
 * 刷新完成后由 finishRefreshing 收起头部
 */
public class RefreshableView extends LinearLayout {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private TextView header;
	private ListView listView;
	private PullToRefreshListener mListener;
	private float downY;
	private boolean pulling;
	private boolean refreshing;
	private final int touchSlop;
	private final int refreshDistance;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels; on a density 2.0 screen the finger must travel 120 px before a release
		// triggers a refresh.
		refreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText(R.string.pull_to_refresh);
		header.setVisibility(GONE);
		// Index 0 keeps the header above the children that inflation adds later.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Finds the ListView among the inflated children; listAtTop relies on it being set, and if
		// there are several the last one wins.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				listView = (ListView) getChildAt(i);
			}
		}
	}

	/** id 区分不同的下拉列表；本应用只有一个 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	private boolean listAtTop() {
		// An empty list counts as being at the top; otherwise the first row must be showing with
		// its top edge not scrolled above the list.
		return listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && ev.getY() - downY > touchSlop && listAtTop()) {
				pulling = true;
			}
			break;
		}
		// Returning true takes the gesture away from the list, so the rest of it arrives at
		// onTouchEvent.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return super.onTouchEvent(ev);
		}
		float distance = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			header.setVisibility(VISIBLE);
			// Half the drag distance, so a 200 px pull shows 100 px of padding.
			header.setPadding(0, (int) Math.max(0, distance / 2), 0, 0);
			header.setText(distance > refreshDistance ? R.string.release_to_refresh : R.string.pull_to_refresh);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			if (distance > refreshDistance && mListener != null) {
				refreshing = true;
				header.setPadding(0, 0, 0, 0);
				header.setText(R.string.refreshing);
				new Thread() {
					public void run() {
						mListener.onRefresh();
					}
				}.start();
			} else {
				header.setVisibility(GONE);
			}
			break;
		}
		return true;
	}

	/** 可在任何线程调用 */
	public void finishRefreshing() {
		post(new Runnable() {
			public void run() {
				refreshing = false;
				header.setVisibility(GONE);
			}
		});
	}
}
