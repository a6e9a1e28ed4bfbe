/*
 * Backs the chat list of a TalkActivity: each MessageEntity in the shared list becomes one of
 * twelve row kinds. The kinds are incoming or outgoing, text or image, with or without a time
 * header, plus failed outgoing rows that carry a resend button. getItemViewType works out the kind
 * from the message's base type, its gap from the previous message and its send status. getView
 * inflates and sizes a row once per new view, caches its children in a holder kept as the view's
 * tag, and then binds the current message on every call. Taps on a portrait open UsersActivity,
 * taps on a picture open ActivityPic, and taps on resend rebuild a SendMessageForm and hand it to
 * the activity's sendMsg.
 */
package com.zenmedor.yaodazi.widget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.activity.ActivityPic;
import com.zenmedor.yaodazi.activity.TalkActivity;
import com.zenmedor.yaodazi.activity.UsersActivity;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.entity.ActivityUser;
import com.zenmedor.yaodazi.entity.MessageEntity;
import com.zenmedor.yaodazi.entity.form.SendMessageForm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Suppresses the lint warnings for SimpleDateFormat built without an explicit locale and for
 * inflating layouts with a null root; both patterns are used throughout getView and the time
 * helpers.
 */
@SuppressLint({ "SimpleDateFormat", "InflateParams" })
public class ChatMessageAdapter extends BaseAdapter {

    // Held by reference, so the caller and this adapter share one list; the caller changes it and
    // then calls updateData. A null list makes getCount throw NullPointerException.
    private ArrayList<MessageEntity> messageList;
    // Typed as TalkActivity rather than Context because rows call its setDefaultRoundImage,
    // setRoundImage, setChatImage and sendMsg methods and read its isCreator field.
    private TalkActivity context;
    // Copied into every resend form and every ActivityPic intent this adapter builds.
    private int activityId;

    public ChatMessageAdapter(TalkActivity context, int activityId,
	    ArrayList<MessageEntity> messageList) {
	this.messageList = messageList;
	this.context = context;
	this.activityId = activityId;

    }

    // Call this after adding to or changing the shared list, so the ListView asks again for count,
    // view types and views.
    public void updateData() {
	notifyDataSetChanged();
    }

    @Override
    public int getCount() {

	return messageList.size();
    }

    @Override
    public MessageEntity getItem(int position) {
	return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
	// Uses the position as the id, so the ids shift whenever a message is inserted ahead of
	// others.
	return position;
    }

    /**
     * 处理聊天信息的展示样式 0-来信息 1-来图片 2-发信息 3-发图片 4-带时间的来信息 5-带时间的来图片 6-带时间的发信息 7-带时间的发图片
     * 8-发信息但没有发送成功 9-发图片但没有发送成功 10-带时间的发信息但没有发送成功 11-带时间的发图片但没有发送成功
     */
    @Override
    public int getItemViewType(int position) {
	// Base types 0-3 become 4-7 when a time header is due, and failed outgoing kinds become 8-11.
	// For example, an outgoing text (2) sent eleven minutes after the previous message that failed
	// to send goes 2 to 6 for the header, then 6 to 10.
	MessageEntity message = messageList.get(position);
	// 消息的基础类型 0-来信息 1-来图片 2-发信息 3-发图片
	int type = message.getType();
	if (position != 0) {
	    MessageEntity pMessage = messageList.get(position - 1);
	    String messAtString = message.getCreateTime();
	    String pMessAtString = pMessage.getCreateTime();
	    // Full timestamps with seconds are compared here. A new formatter is built on each call.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
	    try {
		Date messDate = sdf.parse(messAtString);
		Date pMessDate = sdf.parse(pMessAtString);
		// 与上一条间隔超过10分钟时显示时间
		if (messDate.getTime() - pMessDate.getTime() > 1000 * 60 * 10) {
		    type = type + 4;
		}
	    } catch (ParseException e) {
		// On a parse failure the row keeps its base type and therefore shows no header.
		e.printStackTrace();
	    }

	} else {
	    // The first row always carries a time header, since there is no earlier message to compare
	    // with.
	    type = type + 4;
	}
	// Only the outgoing kinds 2, 3, 6 and 7 are remapped. Incoming kinds 0, 1, 4 and 5 keep their
	// value even when isSendSuccess is false.
	if (!message.isSendSuccess()) {

	    switch (type) {

	    case 2:
		type = 8;
		break;

	    case 3:
		type = 9;
		break;

	    case 6:
		type = 10;
		break;

	    case 7:
		type = 11;
		break;

	    }

	}
	return type;
    }

    @Override
    public int getViewTypeCount() {
	// Must equal the number of distinct values getItemViewType can return (0 through 11), or the
	// ListView's recycler can fail on an out-of-range type.
	return 12;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

	final MessageEntity message = getItem(position);
	SendViewHolder sendViewHolder = null;
	FromViewHolder fromViewHolder = null;
	SendImageHolder sendImgHolder = null;
	FromImageHolder fromImgHolder = null;
	// The type is worked out before recycling is checked. Because the ListView only passes back a
	// convertView built for the same view type, the tag casts in the else branch below always
	// match the holder created for that type.
	int type = getItemViewType(position);
	// All sizing, padding, visibility of the time and resend views, and holder creation happen
	// only here, once per new view. Recycled rows keep that setup and are only rebound below.
	if (convertView == null) {
	    LayoutInflater factory = LayoutInflater.from(context);
	    // The portrait's side length: the 0.10625 fraction from getPixbyPercent in the horizontal
	    // direction. The content padding and margins below are also derived from it.
	    int width = YaodaziUtil.getPixbyPercent(0.10625, context, YaodaziUtil.Horizontal);
	    switch (type) {
	    case 0:
		// Incoming text row. The text's left padding of width+40 keeps the text clear of the
		// portrait, its minimum width is the 0.3 horizontal fraction, and its top margin is half
		// the portrait width.
		convertView = factory.inflate(R.layout.frommsgitem, null);
		fromViewHolder = new FromViewHolder();
		fromViewHolder.portraitImg = (ImageView) convertView
		    .findViewById(R.msgItem.portraitImg);
		fromViewHolder.portraitImg.getLayoutParams().width = width;
		fromViewHolder.portraitImg.getLayoutParams().height = width;
		context.setDefaultRoundImage(fromViewHolder.portraitImg, width,
		    width);
		fromViewHolder.userNameTx = (TextView) convertView
		    .findViewById(R.msgItem.username_tx);
		fromViewHolder.contentTx = (TextView) convertView
		    .findViewById(R.msgItem.msgContent);
		fromViewHolder.contentTx.setPadding(width + 40, 0, 20, 5);
		fromViewHolder.contentTx.setMinWidth(YaodaziUtil
		    .getPixbyPercent(0.3, context, YaodaziUtil.Horizontal));
		((RelativeLayout.LayoutParams) fromViewHolder.contentTx
		    .getLayoutParams()).setMargins(0, width / 2, 30, 0);
		// The holder is stored as the tag so that later calls with this recycled view skip the
		// findViewById lookups.
		convertView.setTag(fromViewHolder);
		break;
	    case 1:
		// Incoming image row; the picture box is sized, and the LinearLayout around it gets the
		// same left offset as incoming text.
		convertView = factory.inflate(R.layout.fromimgitem, null);
		fromImgHolder = new FromImageHolder();
		fromImgHolder.portraitImg = (ImageView) convertView
		    .findViewById(R.msgItem.portraitImg);
		fromImgHolder.portraitImg.getLayoutParams().width = width;
		fromImgHolder.portraitImg.getLayoutParams().height = width;
		context.setDefaultRoundImage(fromImgHolder.portraitImg, width,
		    width);
		fromImgHolder.userNameTx = (TextView) convertView
		    .findViewById(R.msgItem.username_tx);
		fromImgHolder.chatImage = (ImageView) convertView
		    .findViewById(R.msgItem.imgContent);
		int bgWidth = YaodaziUtil.getPixbyPercent(0.19375, context, YaodaziUtil.Horizontal);
		fromImgHolder.chatImage.getLayoutParams().width = bgWidth;
		// Height is 0.7258 of the width, truncated to int; for example, a bgWidth of 200 gives
		// 145.
		fromImgHolder.chatImage.getLayoutParams().height = (int) (bgWidth * 0.7258);
		fromImgHolder.chatImage
		    .setScaleType(ScaleType.FIT_XY);
		fromImgHolder.imgLy = (LinearLayout) convertView
		    .findViewById(R.msgItem.imgly);
		fromImgHolder.imgLy.setPadding(width + 40, 10, 20, 10);
		((RelativeLayout.LayoutParams) fromImgHolder.imgLy
		    .getLayoutParams()).setMargins(0, width / 2, 30, 20);
		convertView.setTag(fromImgHolder);
		break;
	    case 2:
		// Outgoing text row; unlike incoming rows, it gets no content padding or minimum width
		// here, only the portrait size.
		convertView = factory.inflate(R.layout.sendmsgitem, null);
		sendViewHolder = new SendViewHolder();
		sendViewHolder.portraitImg = (ImageView) convertView
		    .findViewById(R.msgItem.portraitImg);
		sendViewHolder.portraitImg.getLayoutParams().width = width;
		sendViewHolder.portraitImg.getLayoutParams().height = width;
		context.setDefaultRoundImage(sendViewHolder.portraitImg, width,
		    width);
		sendViewHolder.userNameTx = (TextView) convertView
		    .findViewById(R.msgItem.username_tx);
		sendViewHolder.contentTx = (TextView) convertView
		    .findViewById(R.msgItem.msgContent);
		// createTimeTx and reSendBtn stay null in this holder, which is safe only because type 2
		// binding never touches them.
		convertView.setTag(sendViewHolder);
		break;
	    case 3:
		// Outgoing image row, sized like the incoming picture but without the wrapping
		// LinearLayout adjustments.
		convertView = factory.inflate(R.layout.sendimgitem, null);
		sendImgHolder = new SendImageHolder();
		sendImgHolder.portraitImg = (ImageView) convertView
		    .findViewById(R.msgItem.portraitImg);
		sendImgHolder.portraitImg.getLayoutParams().width = width;
		sendImgHolder.portraitImg.getLayoutParams().height = width;
		context.setDefaultRoundImage(sendImgHolder.portraitImg, width,
		    width);
		sendImgHolder.userNameTx = (TextView) convertView
		    .findViewById(R.msgItem.username_tx);
		sendImgHolder.chatImage = (ImageView) convertView
		    .findViewById(R.msgItem.imgContent);
		bgWidth = YaodaziUtil.getPixbyPercent(0.19375, context, YaodaziUtil.Horizontal);
		sendImgHolder.chatImage.getLayoutParams().width = bgWidth;
		sendImgHolder.chatImage.getLayoutParams().height = (int) (bgWidth * 0.7258);

		sendImgHolder.chatImage
		    .setScaleType(ScaleType.FIT_XY);
		convertView.setTag(sendImgHolder);
		break;
	    case 4:
		// Same as type 0, but it also looks up the time text and makes it visible. Only holders
		// for header types have createTimeTx set.
		convertView = factory.inflate(R.layout.frommsgitem, null);
		fromViewHolder = new FromViewHolder();
		fromViewHolder.portraitImg = (ImageView) convertView
		    .findViewById(R.msgItem.portraitImg);
		fromViewHolder.portraitImg.getLayoutParams().width = width;
		fromViewHolder.portraitImg.getLayoutParams().height = width;
		context.setDefaultRoundImage(fromViewHolder.portraitImg, width,
		    width);
		fromViewHolder.userNameTx = (TextView) convertView
		    .findViewById(R.msgItem.username_tx);
		fromViewHolder.createTimeTx = (TextView) convertView
		    .findViewById(R.msgItem.createTime_tx);
		fromViewHolder.createTimeTx.setVisibility(View.VISIBLE);
		fromViewHolder.contentTx = (TextView) convertView
		    .findViewById(R.msgItem.msgContent);
		fromViewHolder.contentTx.setPadding(width + 40, 0, 20, 5);
		fromViewHolder.contentTx.setMinWidth(YaodaziUtil
		    .getPixbyPercent(0.3, context, YaodaziUtil.Horizontal));
		((RelativeLayout.LayoutParams) fromViewHolder.contentTx
		    .getLayoutParams()).setMargins(0, width / 2, 30, 0);
		convertView.setTag(fromViewHolder);
		break;
	    case 5:
		// Same as type 1, plus a visible time header.
		convertView = factory.inflate(R.layout.fromimgitem, null);
		fromImgHolder = new FromImageHolder();
		fromImgHolder.portraitImg = (ImageView) convertView
		    .findViewById(R.msgItem.portraitImg);
		fromImgHolder.portraitImg.getLayoutParams().width = width;
		fromImgHolder.portraitImg.getLayoutParams().height = width;
		context.setDefaultRoundImage(fromImgHolder.portraitImg, width,
		    width);
		fromImgHolder.createTimeTx = (TextView) convertView
		    .findViewById(R.msgItem.createTime_tx);
		fromImgHolder.createTimeTx.setVisibility(View.VISIBLE);
		fromImgHolder.userNameTx = (TextView) convertView
		    .findViewById(R.msgItem.username_tx);
		fromImgHolder.chatImage = (ImageView) convertView
		    .findViewById(R.msgItem.imgContent);
		bgWidth = YaodaziUtil.getPixbyPercent(0.19375, context, YaodaziUtil.Horizontal);
		fromImgHolder.chatImage.getLayoutParams().width = bgWidth;
		fromImgHolder.chatImage.getLayoutParams().height = (int) (bgWidth * 0.7258);

		fromImgHolder.chatImage
		    .setScaleType(ScaleType.FIT_XY);
		fromImgHolder.imgLy = (LinearLayout) convertView
		    .findViewById(R.msgItem.imgly);
		fromImgHolder.imgLy.setPadding(width + 40, 10, 20, 10);
		((RelativeLayout.LayoutParams) fromImgHolder.imgLy
		    .getLayoutParams()).setMargins(0, width / 2, 30, 20);
		convertView.setTag(fromImgHolder);
		break;
	    case 6:
		// Same as type 2, plus a visible time header.
		convertView = factory.inflate(R.layout.sendmsgitem, null);
		sendViewHolder = new SendViewHolder();
		sendViewHolder.createTimeTx = (TextView) convertView
		    .findViewById(R.msgItem.createTime_tx);
		sendViewHolder.createTimeTx.setVisibility(View.VISIBLE);
		sendViewHolder.portraitImg = (ImageView) convertView
		    .findViewById(R.msgItem.portraitImg);
		sendViewHolder.portraitImg.getLayoutParams().width = width;
		sendViewHolder.portraitImg.getLayoutParams().height = width;
		context.setDefaultRoundImage(sendViewHolder.portraitImg, width,
		    width);
		sendViewHolder.userNameTx = (TextView) convertView
		    .findViewById(R.msgItem.username_tx);
		sendViewHolder.contentTx = (TextView) convertView
		    .findViewById(R.msgItem.msgContent);
		convertView.setTag(sendViewHolder);
		break;
	    case 7:
		// Same as type 3, plus a visible time header.
		convertView = factory.inflate(R.layout.sendimgitem, null);
		sendImgHolder = new SendImageHolder();
		sendImgHolder.createTimeTx = (TextView) convertView
		    .findViewById(R.msgItem.createTime_tx);
		sendImgHolder.createTimeTx.setVisibility(View.VISIBLE);
		sendImgHolder.portraitImg = (ImageView) convertView
		    .findViewById(R.msgItem.portraitImg);
		sendImgHolder.portraitImg.getLayoutParams().width = width;
		sendImgHolder.portraitImg.getLayoutParams().height = width;
		context.setDefaultRoundImage(sendImgHolder.portraitImg, width,
		    width);
		sendImgHolder.userNameTx = (TextView) convertView
		    .findViewById(R.msgItem.username_tx);
		sendImgHolder.chatImage = (ImageView) convertView
		    .findViewById(R.msgItem.imgContent);
		bgWidth = YaodaziUtil.getPixbyPercent(0.19375, context, YaodaziUtil.Horizontal);
		sendImgHolder.chatImage.getLayoutParams().width = bgWidth;
		sendImgHolder.chatImage.getLayoutParams().height = (int) (bgWidth * 0.7258);

		sendImgHolder.chatImage
		    .setScaleType(ScaleType.FIT_XY);
		convertView.setTag(sendImgHolder);
		break;
	    case 8:
		// Failed outgoing text: same as type 2, but the resend button is looked up and shown; its
		// listener is attached during binding.
		convertView = factory.inflate(R.layout.sendmsgitem, null);
		sendViewHolder = new SendViewHolder();
		sendViewHolder.portraitImg = (ImageView) convertView
		    .findViewById(R.msgItem.portraitImg);
		sendViewHolder.portraitImg.getLayoutParams().width = width;
		sendViewHolder.portraitImg.getLayoutParams().height = width;
		context.setDefaultRoundImage(sendViewHolder.portraitImg, width,
		    width);
		sendViewHolder.userNameTx = (TextView) convertView
		    .findViewById(R.msgItem.username_tx);
		sendViewHolder.contentTx = (TextView) convertView
		    .findViewById(R.msgItem.msgContent);
		sendViewHolder.reSendBtn = (Button) convertView
		    .findViewById(R.msgItem.reSendBtn);
		sendViewHolder.reSendBtn.setVisibility(View.VISIBLE);
		sendViewHolder.reSendBtn.setTag(message);
		convertView.setTag(sendViewHolder);
		break;
	    case 9:
		// Failed outgoing image: same as type 3, with the image resend button shown.
		convertView = factory.inflate(R.layout.sendimgitem, null);
		sendImgHolder = new SendImageHolder();
		sendImgHolder.portraitImg = (ImageView) convertView
		    .findViewById(R.msgItem.portraitImg);
		sendImgHolder.portraitImg.getLayoutParams().width = width;
		sendImgHolder.portraitImg.getLayoutParams().height = width;
		context.setDefaultRoundImage(sendImgHolder.portraitImg, width,
		    width);
		sendImgHolder.userNameTx = (TextView) convertView
		    .findViewById(R.msgItem.username_tx);
		sendImgHolder.chatImage = (ImageView) convertView
		    .findViewById(R.msgItem.imgContent);
		bgWidth = YaodaziUtil.getPixbyPercent(0.19375, context, YaodaziUtil.Horizontal);
		sendImgHolder.chatImage.getLayoutParams().width = bgWidth;
		sendImgHolder.chatImage.getLayoutParams().height = (int) (bgWidth * 0.7258);

		sendImgHolder.chatImage
		    .setScaleType(ScaleType.FIT_XY);
		sendImgHolder.reSendImgBtn = (Button) convertView
		    .findViewById(R.msgItem.reSendImgBtn);
		sendImgHolder.reSendImgBtn.setVisibility(View.VISIBLE);
		sendImgHolder.reSendImgBtn.setTag(message);
		convertView.setTag(sendImgHolder);
		break;
	    case 10:
		// Failed outgoing text with a time header: combines the type 6 and type 8 setup.
		convertView = factory.inflate(R.layout.sendmsgitem, null);
		sendViewHolder = new SendViewHolder();
		sendViewHolder.createTimeTx = (TextView) convertView
		    .findViewById(R.msgItem.createTime_tx);
		sendViewHolder.createTimeTx.setVisibility(View.VISIBLE);
		sendViewHolder.portraitImg = (ImageView) convertView
		    .findViewById(R.msgItem.portraitImg);
		sendViewHolder.portraitImg.getLayoutParams().width = width;
		sendViewHolder.portraitImg.getLayoutParams().height = width;
		context.setDefaultRoundImage(sendViewHolder.portraitImg, width,
		    width);
		sendViewHolder.userNameTx = (TextView) convertView
		    .findViewById(R.msgItem.username_tx);
		sendViewHolder.contentTx = (TextView) convertView
		    .findViewById(R.msgItem.msgContent);
		sendViewHolder.reSendBtn = (Button) convertView
		    .findViewById(R.msgItem.reSendBtn);
		sendViewHolder.reSendBtn.setVisibility(View.VISIBLE);
		sendViewHolder.reSendBtn.setTag(message);
		convertView.setTag(sendViewHolder);
		break;
	    case 11:
		// Failed outgoing image with a time header: combines the type 7 and type 9 setup.
		convertView = factory.inflate(R.layout.sendimgitem, null);
		sendImgHolder = new SendImageHolder();
		sendImgHolder.createTimeTx = (TextView) convertView
		    .findViewById(R.msgItem.createTime_tx);
		sendImgHolder.createTimeTx.setVisibility(View.VISIBLE);
		sendImgHolder.portraitImg = (ImageView) convertView
		    .findViewById(R.msgItem.portraitImg);
		sendImgHolder.portraitImg.getLayoutParams().width = width;
		sendImgHolder.portraitImg.getLayoutParams().height = width;
		context.setDefaultRoundImage(sendImgHolder.portraitImg, width,
		    width);
		sendImgHolder.userNameTx = (TextView) convertView
		    .findViewById(R.msgItem.username_tx);
		sendImgHolder.chatImage = (ImageView) convertView
		    .findViewById(R.msgItem.imgContent);
		bgWidth = YaodaziUtil.getPixbyPercent(0.19375, context, YaodaziUtil.Horizontal);
		sendImgHolder.chatImage.getLayoutParams().width = bgWidth;
		sendImgHolder.chatImage.getLayoutParams().height = (int) (bgWidth * 0.7258);

		sendImgHolder.chatImage
		    .setScaleType(ScaleType.FIT_XY);
		sendImgHolder.reSendImgBtn = (Button) convertView
		    .findViewById(R.msgItem.reSendImgBtn);
		sendImgHolder.reSendImgBtn.setVisibility(View.VISIBLE);
		sendImgHolder.reSendImgBtn.setTag(message);
		convertView.setTag(sendImgHolder);
		break;

	    }
	} else {

	    // Recycled view: only the holder is recovered, and each pair of types shares a holder
	    // class, for example 0 and 4 both use FromViewHolder.
	    switch (type) {

	    case 0:
		fromViewHolder = (FromViewHolder) convertView.getTag();
		break;
	    case 1:
		fromImgHolder = (FromImageHolder) convertView.getTag();
		break;
	    case 2:
		sendViewHolder = (SendViewHolder) convertView.getTag();
		break;
	    case 3:
		sendImgHolder = (SendImageHolder) convertView.getTag();
		break;
	    case 4:
		fromViewHolder = (FromViewHolder) convertView.getTag();
		break;
	    case 5:
		fromImgHolder = (FromImageHolder) convertView.getTag();
		break;
	    case 6:
		sendViewHolder = (SendViewHolder) convertView.getTag();
		break;
	    case 7:
		sendImgHolder = (SendImageHolder) convertView.getTag();
		break;
	    case 8:
		sendViewHolder = (SendViewHolder) convertView.getTag();
		break;
	    case 9:
		sendImgHolder = (SendImageHolder) convertView.getTag();
		break;
	    case 10:
		sendViewHolder = (SendViewHolder) convertView.getTag();
		break;
	    case 11:
		sendImgHolder = (SendImageHolder) convertView.getTag();
		break;
	    }
	}
	// The size, as the 0.185185 horizontal fraction, passed to setRoundImage for the loaded
	// portrait. It is separate from the layout width set at inflation.
	int portraitWidth = YaodaziUtil.getPixbyPercent(0.185185, context, YaodaziUtil.Horizontal);
	// Listeners are rebuilt on every call and capture this call's message. Rebinding a recycled
	// row replaces the old listener, so a tap always refers to the message now shown.
	OnClickListener portraitOnclick = new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Intent intent = new Intent();
		// Only the id, portrait and name from the message are copied into the ActivityUser passed
		// to UsersActivity under the key "user".
		ActivityUser user = new ActivityUser();
		user.setUserId(message.getMemberId());
		user.setPortrait(message.getPortrait());
		user.setUserName(message.getUserName());
		intent.putExtra("user", user);

		intent.setClass(context, UsersActivity.class);
		context.startActivity(intent);
	    }

	};
	// Rebuilds a send request from the failed message. It is attached only to the resend buttons
	// of types 8-11.
	OnClickListener reSendOnclick = new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		SendMessageForm form = new SendMessageForm();
		form.setActivityId(activityId);
		form.setContent(message.getContent());
		form.setContentType(message.getContentType());
		String imageName = message.getImageName();
		if (imageName != null && !"".equals(imageName)) {
		    // Removes every slash, for example "a/b.jpg" becomes "ab.jpg". Null or empty names
		    // skip the replace.
		    imageName = imageName.replace("/", "");
		}
		form.setImageName(imageName + "");
		// The sender id comes from the member returned by UrlConnect.getMember(), not from the
		// message's memberId.
		form.setMemberId(UrlConnect.getMember().getId());
		// The failed message's id goes along with the form, so TalkActivity receives both the new
		// request and the entry it came from.
		context.sendMsg(form, true, message.getId());
	    }
	};
	// Binding runs on every call, for new and recycled views alike, and overwrites every text,
	// image and listener that can differ between messages.
	switch (type) {

	case 0:
	    // Only incoming rows (0, 1, 4, 5) get the portrait click listener that opens the sender's
	    // profile; outgoing rows set none.
	    context.setRoundImage(message.getPortrait(),
		fromViewHolder.portraitImg, portraitWidth, portraitWidth);
	    fromViewHolder.portraitImg.setOnClickListener(portraitOnclick);

	    fromViewHolder.userNameTx.setText(message.getUserName());

	    fromViewHolder.contentTx.setText(message.getContent());

	    break;
	case 1:
	    context.setRoundImage(message.getPortrait(),
		fromImgHolder.portraitImg, portraitWidth, portraitWidth);
	    fromImgHolder.portraitImg.setOnClickListener(portraitOnclick);
	    // Resets the picture to pics_bg before setChatImage, so a recycled row starts from that
	    // drawable rather than from the previous message's picture.
	    fromImgHolder.chatImage.setImageResource(R.drawable.pics_bg);
	    context.setChatImage(message.getImageUrl(), fromImgHolder.chatImage);

	    // Opens ActivityPic with the picture URL, this activity id and the activity's isCreator
	    // flag. The other picture listeners below pass the same three extras.
	    fromImgHolder.chatImage.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {

		    Intent intent = new Intent();
		    intent.setClass(context, ActivityPic.class);
		    intent.putExtra("imageUrl", (message.getImageUrl()));
		    intent.putExtra("activityId", activityId);
		    intent.putExtra("isCreator", context.isCreator);
		    context.startActivity(intent);
		}
	    });
	    
	    fromImgHolder.userNameTx.setText(message.getUserName());

	    break;
	case 2:
	    context.setRoundImage(message.getPortrait(),
		sendViewHolder.portraitImg, portraitWidth, portraitWidth);
	    sendViewHolder.userNameTx.setText(message.getUserName());

	    sendViewHolder.contentTx.setText(message.getContent());
	    break;
	case 3:

	    context.setRoundImage(message.getPortrait(),
		sendImgHolder.portraitImg, portraitWidth, portraitWidth);
	    // Unlike the incoming cases, outgoing pictures are not reset to pics_bg before loading.
	    context.setChatImage(message.getImageUrl(), sendImgHolder.chatImage);
	    sendImgHolder.chatImage.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {

		    Intent intent = new Intent();
		    intent.setClass(context, ActivityPic.class);
		    intent.putExtra("imageUrl", (message.getImageUrl()));
		    intent.putExtra("activityId", activityId);
		    intent.putExtra("isCreator", context.isCreator);

		    context.startActivity(intent);
		}
	    });

	    sendImgHolder.userNameTx.setText(message.getUserName());

	    break;

	case 4:
	    context.setRoundImage(message.getPortrait(),
		fromViewHolder.portraitImg, portraitWidth, portraitWidth);
	    fromViewHolder.portraitImg.setOnClickListener(portraitOnclick);

	    fromViewHolder.userNameTx.setText(message.getUserName());
	    fromViewHolder.contentTx.setText(message.getContent());
	    // createTimeTx is non-null here because type 4 views were inflated with it looked up;
	    // getStrCreateTime turns the stored timestamp into a short label.
	    fromViewHolder.createTimeTx.setText(getStrCreateTime(message
		.getCreateTime()));
	    break;
	case 5:
	    context.setRoundImage(message.getPortrait(),
		fromImgHolder.portraitImg, portraitWidth, portraitWidth);
	    fromImgHolder.portraitImg.setOnClickListener(portraitOnclick);
	    fromImgHolder.chatImage.setImageResource(R.drawable.pics_bg);
	    context.setChatImage(message.getImageUrl(), fromImgHolder.chatImage);

	    fromImgHolder.chatImage.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {

		    Intent intent = new Intent();
		    intent.setClass(context, ActivityPic.class);
		    intent.putExtra("isCreator", context.isCreator);
		    intent.putExtra("activityId", activityId);
		    intent.putExtra("imageUrl", (message.getImageUrl()));
		    context.startActivity(intent);
		}
	    });

	    fromImgHolder.userNameTx.setText(message.getUserName());
	    fromImgHolder.createTimeTx.setText(getStrCreateTime(message
		.getCreateTime()));
	    break;
	case 6:
	    context.setRoundImage(message.getPortrait(),
		sendViewHolder.portraitImg, portraitWidth, portraitWidth);
	    sendViewHolder.userNameTx.setText(message.getUserName());
	    sendViewHolder.contentTx.setText(message.getContent());
	    sendViewHolder.createTimeTx.setText(getStrCreateTime(message
		.getCreateTime()));
	    break;
	case 7:

	    context.setRoundImage(message.getPortrait(),
		sendImgHolder.portraitImg, portraitWidth, portraitWidth);
	    context.setChatImage(message.getImageUrl(), sendImgHolder.chatImage);
	    sendImgHolder.chatImage.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {

		    Intent intent = new Intent();
		    intent.setClass(context, ActivityPic.class);
		    intent.putExtra("imageUrl", (message.getImageUrl()));
		    intent.putExtra("isCreator", context.isCreator);
		    intent.putExtra("activityId", activityId);
		    context.startActivity(intent);
		}
	    });
	    sendImgHolder.userNameTx.setText(message.getUserName());
	    sendImgHolder.createTimeTx.setText(getStrCreateTime(message
		.getCreateTime()));
	    break;

	case 8:
	    context.setRoundImage(message.getPortrait(),
		sendViewHolder.portraitImg, portraitWidth, portraitWidth);
	    sendViewHolder.userNameTx.setText(message.getUserName());
	    sendViewHolder.contentTx.setText(message.getContent());
	    // The resend listener is reattached on each bind, so it always resends the message
	    // currently shown in this row.
	    sendViewHolder.reSendBtn.setOnClickListener(reSendOnclick);
	    break;
	case 9:
	    context.setRoundImage(message.getPortrait(),
		sendImgHolder.portraitImg, portraitWidth, portraitWidth);
	    // An image that never reached the server has no URL to load.
	    if (message.getImageUrl() != null) {
		context.setChatImage(message.getImageUrl(), sendImgHolder.chatImage);
	    }
	    sendImgHolder.chatImage.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {

		    Intent intent = new Intent();
		    intent.setClass(context, ActivityPic.class);
		    // Only this failed-image case adds "locationImageUrl", and it carries the same value
		    // as "imageUrl".
		    intent.putExtra("locationImageUrl", (message.getImageUrl()));
		    intent.putExtra("imageUrl", (message.getImageUrl()));
		    intent.putExtra("isCreator", context.isCreator);
		    intent.putExtra("activityId", activityId);
		    context.startActivity(intent);
		}
	    });
	    sendImgHolder.userNameTx.setText(message.getUserName());
	    sendImgHolder.reSendImgBtn.setOnClickListener(reSendOnclick);

	    break;
	case 10:
	    context.setRoundImage(message.getPortrait(),
		sendViewHolder.portraitImg, portraitWidth, portraitWidth);
	    sendViewHolder.userNameTx.setText(message.getUserName());

	    sendViewHolder.contentTx.setText(message.getContent());
	    sendViewHolder.createTimeTx.setText(getStrCreateTime(message
		.getCreateTime()));
	    sendViewHolder.reSendBtn.setOnClickListener(reSendOnclick);
	    break;
	case 11:
	    context.setRoundImage(message.getPortrait(),
		sendImgHolder.portraitImg, portraitWidth, portraitWidth);
	    // Same guard as type 9; a failed upload may have no URL to load.
	    if (message.getImageUrl() != null) {
		context.setChatImage(message.getImageUrl(), sendImgHolder.chatImage);
	    }
	    sendImgHolder.chatImage.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {

		    Intent intent = new Intent();
		    intent.setClass(context, ActivityPic.class);
		    intent.putExtra("imageUrl", (message.getImageUrl()));
		    intent.putExtra("isCreator", context.isCreator);
		    intent.putExtra("activityId", activityId);
		    context.startActivity(intent);
		}
	    });
	    sendImgHolder.userNameTx.setText(message.getUserName());
	    sendImgHolder.createTimeTx.setText(getStrCreateTime(message
		.getCreateTime()));
	    sendImgHolder.reSendImgBtn.setOnClickListener(reSendOnclick);
	    break;

	}

	return convertView;
    }

    // Converts a stored timestamp into a short header label, using the default time zone for both
    // the message and the current time. The same calendar day gives "HH:mm", another day in the
    // same year gives month and day as "MM-dd", and a different year gives the full "yyyy-MM-dd
    // HH:mm". If parsing fails, the input string is returned unchanged.
    private String getStrCreateTime(String createTime) {
	String strCreateTime = createTime;
	// Parsing with this pattern reads only the year through the minutes; DateFormat.parse may
	// leave the rest of the text unread, so trailing ":ss" seconds do not cause a failure.
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	try {
	    Date msgDate = format.parse(createTime);
	    Date nowDate = new Date();
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    String strMsgDate = dateFormat.format(msgDate);
	    String strNowDate = dateFormat.format(nowDate);
	    SimpleDateFormat yearformat = new SimpleDateFormat("yyyy");
	    String strYear = yearformat.format(msgDate);
	    String nowYear = yearformat.format(nowDate);
	    // 不是同一年，显示年月日
	    if (strYear.equals(nowYear)) {
		// Both strings include the year, so equality here means the same calendar day.
		if (strMsgDate.equals(strNowDate)) {
		    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		    strCreateTime = sdf2.format(msgDate);

		} else {
		    SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");
		    strCreateTime = sdf2.format(msgDate);

		}
	    } else {
		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		strCreateTime = sdf3.format(msgDate);
	    }
	} catch (ParseException e) {
	    e.printStackTrace();
	}

	return strCreateTime;

    }

    // Cached views for incoming text rows (types 0 and 4); createTimeTx is set only for type 4.
    class FromViewHolder {
	ImageView portraitImg;
	TextView contentTx;
	TextView userNameTx;
	TextView createTimeTx;
    }

    // Cached views for outgoing text rows (types 2, 6, 8 and 10). createTimeTx is set only for 6
    // and 10, and reSendBtn only for 8 and 10.
    class SendViewHolder {
	ImageView portraitImg;

	TextView contentTx;
	TextView userNameTx;
	TextView createTimeTx;
	Button reSendBtn;
    }

    // Cached views for incoming image rows (types 1 and 5). imgLy is the padded container around
    // the picture, and createTimeTx is set only for type 5.
    class FromImageHolder {
	ImageView portraitImg;
	ImageView chatImage;
	TextView userNameTx;
	TextView createTimeTx;
	LinearLayout imgLy;

    }

    // Cached views for outgoing image rows (types 3, 7, 9 and 11). createTimeTx is set only for 7
    // and 11, and reSendImgBtn only for 9 and 11.
    class SendImageHolder {

	ImageView portraitImg;

	ImageView chatImage;
	TextView userNameTx;
	TextView createTimeTx;

	Button reSendImgBtn;

    }
}
