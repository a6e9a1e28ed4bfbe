package com.zenmedor.yaodazi.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 聊天记录列表：下拉加载更早的消息。
 * The same pull-down header as MyListView (setonRefreshListener, onRefreshComplete and the
 * inherited MyChatListView.OnRefreshListener); it sets no load-more listener, so it has no footer.
 */
public class MyChatListView extends MyListView {

	public MyChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
