/*
 * Extends ListView with a pull-down refresh header, driven by a four-state machine, and an
 * optional load-more footer. onTouchEvent tracks the finger from the first point where the top row
 * is showing and turns its travel into a pull distance. From that distance it moves between DONE,
 * PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING, and sets the header's top padding;
 * changeHeaderViewByState redraws the header for each state. The list is its own scroll listener:
 * onScroll and onScrollStateChanged detect when the last row is in view and call addMore, which
 * blocks double loads and loads during a refresh. Callers must end each refresh and each load with
 * the matching complete method, or the state stays stuck.
 */
package com.zenmedor.yaodazi.widget;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmedor.yaodazi.R;

/**
 * 下拉刷新、滑到底部加载更多的 ListView。
 * The refresh header (R.layout.head) is list position 0. Pulling the list down at its top by more
 * than the header's height (counted at half the finger's travel) and releasing calls
 * OnRefreshListener.onRefresh; the caller ends it with onRefreshComplete(). Once an
 * OnAddMoreActivityListener is set, a footer (R.layout.foot) is added: scrolling to the last row
 * while hasMore calls OnAddMoreActivity once, with the footer's spinner shown; the caller ends it
 * with onAddMoreActivityComplete(hasMore).
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * The header states. state starts at DONE, and only onRefreshComplete moves it out of
	 * REFRESHING.
	 */
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	/** 手指移动距离与下拉距离的比例 */
	private static final int RATIO = 2;

	private LinearLayout headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	/**
	 * Measured once in init. The hidden header's top padding is minus this height, so a padding of
	 * 0 shows the header fully.
	 */
	private int headContentHeight;
	/** 一次触摸中是否已记下起点 */
	private boolean isRecored;
	private int startY;
	private int state;
	/** 从“松开刷新”退回到“下拉刷新”时箭头要转回来 */
	private boolean isBack;
	private OnRefreshListener refreshListener;

	private View footView;
	private View footContent;
	private boolean hasMore = true;
	private boolean isLoadingMore = false;
	private int scrollState = SCROLL_STATE_IDLE;
	/**
	 * Updated by onScroll; addMore is attempted only while this is true.
	 */
	private boolean lastItemVisible = false;
	private OnAddMoreActivityListener addMoreListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = (LinearLayout) inflater.inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// The header has not been laid out yet, so it is measured by hand. A negative top padding
		// equal to its own height pushes it out of view.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		// The header is added as not selectable, so taps on it produce no item click.
		addHeaderView(headView, null, false);
		// The list listens to its own scroll. A later setOnScrollListener call replaces this
		// listener, and load-more stops firing.
		setOnScrollListener(this);

		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
		changeHeaderViewByState();
		lastUpdatedTextView.setText("最近更新:" + getNowTime());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no refresh listener the pull gesture is ignored entirely, and touches go straight
		// to ListView.
		if (refreshListener != null) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// The start point is recorded only when the header row is at the top. Otherwise
				// MOVE may record it later, once the list has scrolled back to the top.
				if (getFirstVisiblePosition() == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing below the threshold snaps the header back, and releasing past it
				// starts the refresh. A release during REFRESHING changes nothing.
				if (state != REFRESHING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
					} else if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh();
					}
				}
				isRecored = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecored) {
					// Example: with a 60 px header, moving the finger 130 px down gives a pull of
					// 65. That is at least 60, so PULL_To_REFRESH becomes RELEASE_To_REFRESH and
					// the padding becomes 65 - 60 = 5.
					int pull = (tempY - startY) / RATIO;
					if (state == RELEASE_To_REFRESH) {
						// 往回推，头部收回一部分或全部
						setSelection(0);
						if (pull < headContentHeight && pull > 0) {
							state = PULL_To_REFRESH;
							// isBack makes changeHeaderViewByState play the reverse arrow
							// rotation.
							isBack = true;
							changeHeaderViewByState();
						} else if (pull <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == PULL_To_REFRESH) {
						setSelection(0);
						if (pull >= headContentHeight) {
							state = RELEASE_To_REFRESH;
							changeHeaderViewByState();
						} else if (pull <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == DONE) {
						// From DONE, any downward pull enters PULL_To_REFRESH. Upward motion
						// leaves the state alone, and the list scrolls normally.
						if (pull > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {
						// The padding follows the pull: a pull of 0 hides the header, a pull equal
						// to its height shows it exactly, and larger values add space above it.
						headView.setPadding(0, pull - headContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		// The event is always passed on, so normal list scrolling still runs alongside the pull.
		return super.onTouchEvent(event);
	}

	/**
	 * 按状态改变头部的显示
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			// animation turns the arrow to -180 degrees, and fillAfter holds it there until
			// clearAnimation.
			arrowImageView.startAnimation(animation);
			tipsTextview.setText("松开刷新");
			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// The reverse rotation plays only when stepping back from RELEASE_To_REFRESH, and
			// isBack is consumed here so it plays once.
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextview.setText("下拉刷新");
			break;
		case REFRESHING:
			// Zero padding keeps the header fully shown while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText("正在刷新...");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case DONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextview.setText("下拉刷新");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * 刷新结束后由调用者调用，收起头部
	 */
	public void onRefreshComplete() {
		// Must be called after every refresh. Until then the state stays REFRESHING, pulls are
		// ignored and addMore refuses to load.
		state = DONE;
		lastUpdatedTextView.setText("最近更新:" + getNowTime());
		changeHeaderViewByState();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public interface OnAddMoreActivityListener {
		public void OnAddMoreActivity();
	}

	public void setOnAddMoreActivityListener(OnAddMoreActivityListener addMoreListener) {
		this.addMoreListener = addMoreListener;
		// The footer is created and added only once; later calls only swap the listener.
		if (footView == null) {
			footView = LayoutInflater.from(getContext()).inflate(R.layout.foot, null);
			// The footer's first child is the part that is shown and hidden, while the footer row
			// itself always stays in the list.
			footContent = ((ViewGroup) footView).getChildAt(0);
			footContent.setVisibility(View.GONE);
			addFooterView(footView, null, false);
		}
	}

	/**
	 * 是否还有下一页
	 */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	/**
	 * 加载更多结束后由调用者调用
	 * @param hasMore 是否还有下一页（取回了满满一页）
	 */
	public void onAddMoreActivityComplete(boolean hasMore) {
		// Clears the loading guard, so the next time the bottom is reached a new load can start,
		// provided hasMore is true.
		this.hasMore = hasMore;
		isLoadingMore = false;
		if (footContent != null) {
			footContent.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// Covers a scroll that stops with the last row already visible.
		if (scrollState == SCROLL_STATE_IDLE && lastItemVisible) {
			addMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// totalItemCount counts the header and any footer rows, so this becomes true once the very
		// last row, the footer if present, is in view.
		lastItemVisible = visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount;
		// 只在用户滑动时触发，列表刚显示出来时不自动加载
		if (scrollState != SCROLL_STATE_IDLE && lastItemVisible) {
			addMore();
		}
	}

	private void addMore() {
		// Example: a header, a footer and 20 data rows give a getCount of 22 and a dataCount of
		// 20. An empty list gives 0 and never loads.
		int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (addMoreListener == null || !hasMore || isLoadingMore || state == REFRESHING
				|| dataCount <= 0) {
			return;
		}
		isLoadingMore = true;
		// footContent is non-null here, because addMoreListener can only be set through
		// setOnAddMoreActivityListener, which creates the footer.
		footContent.setVisibility(View.VISIBLE);
		addMoreListener.OnAddMoreActivity();
	}

	private String getNowTime() {
		// Formats the time to the minute, using the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/**
	 * 测量头部的高度
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			// A header inflated with a null root has no layout params, so defaults are supplied
			// before measuring.
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The width is measured against an unspecified parent width of 0: a fixed width stays
		// exact, and anything else leaves the width unconstrained.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		// A fixed positive height is measured exactly; anything else measures the header at its
		// natural height.
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
