/*
 * Shows a list of activities in which position 0 is a large header card and every later position
 * is a compact row, using two recycled view types whose child views are cached in holder objects
 * stored as view tags. The header's size is scaled from screen fractions, and the first header
 * ever inflated plays a left/right arrow hint once, then records that in SharedPreferences so it
 * is not shown again. Tapping the header's button or content area opens DetailsActivity for that
 * activity's id. Item rows show name, formatted start time and joiner count on alternating
 * backgrounds.
 */
package com.zenmedor.yaodazi.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.activity.DetailsActivity;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.entity.ActivityDetails;

import java.util.ArrayList;

public class ActivityListAdapter extends BaseAdapter {

	/**
	 * Must be an Activity: it inflates layouts, reads SharedPreferences and starts DetailsActivity
	 * from a click.
	 */
	private Activity context;
	/** 活动列表 */
	private ArrayList<ActivityDetails> activityList;
	/** 活动分类Id */
	private int activityType;
	/** 活动分类对应的颜色 */
	private int[] colors = { 0xff222222, 0xffed9100, 0xff00aba9, 0xff8cbf26, 0xffdb0082 };
	/** 文字颜色 */
	private int textColor;
	/** 屏幕宽度 */
	private int screenWidth;
	/** header的高度比例 */
	private double headerHeight;
	/** 数据头ID */
	private int heardType = 0;
	
	/** 数据item的Id */
	private int itemType = 1;

	public ActivityListAdapter(Activity context,ArrayList<ActivityDetails> activityList,int activityType,int screenWidth) {
		this.activityList = activityList;
		this.context = context;
		this.activityType = activityType;
		// An activityType outside 0..4 throws ArrayIndexOutOfBoundsException here.
		this.textColor = colors[activityType];
		this.screenWidth = screenWidth;
		// For example, a screenWidth of 360 gives a ratio of 0.4225 and 720 gives 0.3916.
		if (this.screenWidth < 400) {
			this.headerHeight = 0.4225;
		} else {
			this.headerHeight = 0.3916;
		}
	}

	public int getCount() {
		return this.activityList.size();
	}

	public ActivityDetails getItem(int position) {
		return this.activityList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Only position 0 is the header; with two view types, ListView hands back only a convertView
	 * of the same type, so the tag casts in getView match.
	 */
	public int getItemViewType(int position) {
		return (position > 0) ? itemType : heardType;
	}

	public int getViewTypeCount() {
		return 2;
	}
	

	public View getView(final int position, View convertView, ViewGroup parent) {

		final ActivityDetails details = getItem(position);

		// Children are looked up once per inflated view and kept in a holder, so a recycled view
		// skips the findViewById calls.
		if (convertView == null) {

			LayoutInflater m_inflater = LayoutInflater.from(context);
			// itemType is 1 and heardType is 0, so a value greater than 0 selects the item layout.
			if(getItemViewType(position) > 0){
				//设置convertview
				convertView = m_inflater.inflate(R.layout.activitylist_item,null);
				
				//实例化children
				TextView activityNameTx = (TextView) convertView.findViewById(R.activityItem.activityName_tx);
				activityNameTx.setTextColor(textColor);
				activityNameTx.setTextSize(19);
				TextView beginTimeTx = (TextView) convertView.findViewById(R.activityItem.begintime_tx);
				TextView joinerNumTx = (TextView) convertView.findViewById(R.activityItem.joinnerNumber_tx);
				
				//设置viewHolder
				ItemViewHolder itemHolder = new ItemViewHolder();
				itemHolder.activityNameTx = activityNameTx;
				itemHolder.beginTimeTx = beginTimeTx;
				itemHolder.joinerNumTx = joinerNumTx;
				convertView.setTag(itemHolder);
				
			}else{
				//设置convertview
				convertView = m_inflater.inflate(R.layout.activitylist_header,null);
				
				//实例children
				View contentView = convertView.findViewById(R.activityheader.contentLy);
				// Sizes are set once, at inflation, as fractions of the screen via YaodaziUtil
				// rather than from the layout file.
				contentView.getLayoutParams().height = YaodaziUtil.getPixbyPercent(headerHeight,context, YaodaziUtil.Vertical);
				Button joinBtn = (Button) convertView.findViewById(R.activityheader.joinBtn);
				joinBtn.getLayoutParams().width = YaodaziUtil.getPixbyPercent(0.5625, context, YaodaziUtil.Horizontal);
				joinBtn.getLayoutParams().height = YaodaziUtil.getPixbyPercent(0.075, context, YaodaziUtil.Vertical);
				TextView activityNameTx = (TextView) convertView.findViewById(R.activityheader.activityName_tx);
				TextView beginTimeTx = (TextView) convertView.findViewById(R.activityheader.beginTime_tx);
				TextView positionNameTx = (TextView) convertView.findViewById(R.activityheader.positionName_tx);
				final RelativeLayout activity_help_rl = (RelativeLayout)convertView.findViewById(R.activityheader.activity_help_rl);
				ImageView leftarrow =(ImageView)convertView.findViewById(R.activityheader.leftarrow);
				ImageView rightarrow =(ImageView)convertView.findViewById(R.activityheader.rightarrow);
				
				//首次进入活动提示界面左右的箭头移动动画
				SharedPreferences yaodazi_Preferences = context.getSharedPreferences("YAODAZI_Preferences",Context.MODE_PRIVATE);
				// The default of 0 means a missing key counts as a first use.
				int first = yaodazi_Preferences.getInt("yaodazi_first_use", 0);
				if(first<=0){
					activity_help_rl.setVisibility(View.VISIBLE);
					// The left arrow starts half its own width to the right and slides back to
					// rest; the right arrow mirrors it from half its width to the left.
					TranslateAnimation leftAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
					TranslateAnimation rightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);

					leftAnimation.setDuration(500);
					leftAnimation.setFillAfter(true);// 设置动画结束后保持当前的位置（即不返回到动画开始前的位置）
					leftAnimation.setRepeatMode(TranslateAnimation.RESTART);// 设置重复模式
					// A repeat count of 3 gives four 500 ms passes, about 2 s in all.
					leftAnimation.setRepeatCount(3);// 设置重复次数
					
					rightAnimation.setDuration(500);
					rightAnimation.setFillAfter(true);
					rightAnimation.setRepeatMode(TranslateAnimation.RESTART);
					rightAnimation.setRepeatCount(3);

					leftarrow.startAnimation(leftAnimation);
					rightarrow.startAnimation(rightAnimation);
					// Only the right animation hides the hint; both share the same timing, so they
					// end together.
					rightAnimation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							activity_help_rl.setVisibility(View.GONE);
						}
					});
					// The flag is written as soon as the animation starts, so the hint appears
					// only on the first header ever inflated.
					SharedPreferences.Editor edit = yaodazi_Preferences.edit();
					edit.putInt("yaodazi_first_use", 1);
					edit.commit();
				}
				
				//设置viewHolder
				HeaderViewHolder headerHolder = new HeaderViewHolder();
				headerHolder.contentView = contentView;
				headerHolder.activityNameTx = activityNameTx;
				headerHolder.beginTimeTx = beginTimeTx;
				headerHolder.positionNameTx = positionNameTx;
				headerHolder.joinBtn = joinBtn;
				headerHolder.activity_help_rl = activity_help_rl;
				headerHolder.leftarrow = leftarrow;
				headerHolder.rightarrow = rightarrow;
				convertView.setTag(headerHolder);
				
			}
	    }
		//对children进行值设定及设置监听器
		if(position > 0){
			// Rows start at position 1, so the first row takes the odd-position color and the
			// colors alternate from there.
			if (position % 2 > 0)
				convertView.setBackgroundColor(0xffffffff);
			else
				convertView.setBackgroundColor(0xffefefef);
			ItemViewHolder itemHolder = (ItemViewHolder) convertView.getTag();
			itemHolder.activityNameTx.setText(details.getActivityName());
			itemHolder.beginTimeTx.setText(YaodaziUtil.formatTime(details.getBeginDate())+"");
			itemHolder.joinerNumTx.setText(details.getJoinnerQty()+"");
		}else{
			//设置convertview背景色
			convertView.setBackgroundColor(0xffebebe9);
			HeaderViewHolder headerHolder = (HeaderViewHolder) convertView.getTag();
			// For activityType 0 the header name gets a background taken from colors by the item's
			// categoryId, with the text color set to 0xffffffff.
			if (activityType == 0) {
				headerHolder.activityNameTx.setBackgroundColor(colors[details.getCategoryId()]);
				headerHolder.activityNameTx.setTextColor(0xffffffff);
			} else {
				headerHolder.activityNameTx.setTextColor(textColor);
			}
			// Full-width characters are converted to half-width before display.
			String activityName = ToDBC(details.getActivityName());
			//为活动名称设值
			headerHolder.activityNameTx.setText(activityName);
			//为开始时间设值
			headerHolder.beginTimeTx.setText(YaodaziUtil.formatActivityTime(details.getBeginDate())+"");
			//为位置信息设值
			headerHolder.positionNameTx.setText(details.getPositionName());
			// The button and the content area each get their own listener, and both open details
			// for the same activityId.
			headerHolder.joinBtn.setOnClickListener(getListener(details.getActivityId()));
			headerHolder.contentView.setOnClickListener(getListener(details.getActivityId()));
		}
		
		return convertView;
	}

	/**
	 * Maps U+3000 (ideographic space) to an ASCII space and shifts U+FF01..U+FF5E down by 65248
	 * into ASCII 33..126; for example 65281 becomes 33, '!'. Other characters are kept, and a null
	 * input throws.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
	
	/**
	 * 头部的button和内容区域的监听器
	 * @param activityId
	 * @return 监听器
	 */
	public View.OnClickListener getListener(final int activityId){
		// A new listener is made on each call and captures the id; a click starts DetailsActivity
		// with that id as the "activityId" extra.
		View.OnClickListener activityDetailsListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("activityId", activityId);
				intent.setClass(context, DetailsActivity.class);
				context.startActivity(intent);
			}
		};

		return activityDetailsListener;
	}
	
	/**
	 * Item的ViewHolder
	 */
	class ItemViewHolder {
		TextView activityNameTx;
		TextView beginTimeTx;
		TextView joinerNumTx;
		
	}
	
	/**
	 * 头部的ViewHolder
	 */
	class HeaderViewHolder {
		TextView activityNameTx;
		TextView beginTimeTx;
		TextView positionNameTx;
		View contentView;
		Button joinBtn;
		RelativeLayout activity_help_rl;
		ImageView leftarrow;
		ImageView rightarrow;
	
	}
}
