/*
 * Feeds a ListView with one row per ActivityMessage, showing its content and formatted creation
 * time. getView inflates message_item only when no row is recycled, styles it and caches its text
 * views in an ItemViewHolder tag. Then, on every call, it sets the alternating background and
 * binds both texts.
 */
package com.zenmedor.yaodazi.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.entity.ActivityMessage;

import java.util.ArrayList;

/**
 * 名称：MyActivityMessageAdapter.java
 * 描述：定义活动消息列表
 */
public class MyActivityMessageAdapter extends BaseAdapter {
	private ArrayList<ActivityMessage> messageList;
	private Activity context;

	

	public MyActivityMessageAdapter(Activity context,
			ArrayList<ActivityMessage> messageList) {
		super();
		this.context = context;
		this.messageList = messageList;
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public ActivityMessage getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ActivityMessage message = getItem(position);
		if (convertView == null) {
			LayoutInflater myinfater = LayoutInflater.from(context);
			convertView = myinfater.inflate(R.layout.message_item, null);
			ItemViewHolder actItemHolder = new ItemViewHolder();
			TextView messageContentTx = (TextView) convertView
					.findViewById(R.messageItem.msgContentTx);
			TextView createTimeTx = (TextView) convertView
					.findViewById(R.messageItem.msgCreateTimeTx);
			actItemHolder.messageContentTx = messageContentTx;
			actItemHolder.createTimeTx = createTimeTx;
			// Size and colour are the same for every row, so they are set once at inflation;
			// setTextSize with a bare number uses scaled pixels, so 16 means 16sp.
			actItemHolder.messageContentTx.setTextSize(16);
			actItemHolder.messageContentTx.setTextColor(0xFF4E4E4E);
			actItemHolder.createTimeTx.setTextSize(16);
			actItemHolder.createTimeTx.setTextColor(0xFF4E4E4E);
			// Left and right padding are 7 and 15 raw pixels, while top and bottom come from
			// getPixbyPercent with 0.03 vertically.
			convertView.setPadding(7, YaodaziUtil.getPixbyPercent(0.03, context, YaodaziUtil.Vertical), 15,
					YaodaziUtil.getPixbyPercent(0.03, context, YaodaziUtil.Vertical));
			convertView.setTag(actItemHolder);
		}		
		// Set on every call, since a recycled row may come from the other parity: odd positions
		// are white and even ones light grey.
		if(position%2>0){
			convertView.setBackgroundColor(0xFFFFFFFF);
		}else{
			convertView.setBackgroundColor(0xFFEFEFEF);
		}
		ItemViewHolder messageItemHolder = (ItemViewHolder) convertView.getTag();
		// Appending an empty string turns both values into Strings before setText.
		messageItemHolder.messageContentTx.setText(message.getMessageContent()+"");
		messageItemHolder.createTimeTx.setText(YaodaziUtil.formatTime(message.getCreateTime())+"");
		return convertView;
	}
	
	class ItemViewHolder {
		TextView createTimeTx;
		TextView messageContentTx;
	}

}
