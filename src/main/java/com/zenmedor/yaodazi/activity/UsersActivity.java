/*
 * Shows another user's name and round portrait from the "user" parcelable extra. It offers four
 * buttons that each open UsersActivityList. Every button carries an integer tag, and one shared
 * listener forwards that tag as "type" together with the user's id. UsersActivityList reads the
 * type to decide which activities to request.
 */
package com.zenmedor.yaodazi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.entity.ActivityUser;

public class UsersActivity extends BaseActivity{
	
	private ImageView portraitImg;
	private TextView userName_tx;
	private Button sameActivityBtn;
	private Button submitActivityBtn;
	private Button joinActivityBtn;
	private Button xingquActivityBtn;
	private ActivityUser user;
	
	/**
	 * These tags must match the ranges UsersActivityList checks: 0 to 3 run the per-user query,
	 * and 4 runs the query for activities shared with the current member.
	 */
	private final int same = 4;
	private final int submit = 0;
	private final int join = 1;
	private final int xingqu = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.users_activity);
		Intent intent = getIntent();
		// The user extra must be present, since initView and the click listener both dereference
		// it.
		user = (ActivityUser) intent.getParcelableExtra("user");
		findView();
		initView();
		setOnclickListener();
	}
	
	private void findView(){
		portraitImg = (ImageView) findViewById(R.usersActivity.portraitImg);
		userName_tx = (TextView) findViewById(R.usersActivity.userName_tx);
		sameActivityBtn = (Button) findViewById(R.usersActivity.sameActivityBtn);
		submitActivityBtn = (Button) findViewById(R.usersActivity.submitActivityBtn);
		joinActivityBtn = (Button) findViewById(R.usersActivity.joinActivityBtn);
		xingquActivityBtn = (Button) findViewById(R.usersActivity.xingquActivityBtn);
		sameActivityBtn.setTag(same);
		submitActivityBtn.setTag(submit);
		joinActivityBtn.setTag(join);
		xingquActivityBtn.setTag(xingqu);
	}
	
	private void initView(){
		userName_tx.setText(user.getUserName());
		// The portrait's width and height come from the horizontal and vertical screen dimensions
		// separately.
		setRoundImage(user.getPortrait(), portraitImg,YaodaziUtil.getPixbyPercent(0.185185, UsersActivity.this, YaodaziUtil.Horizontal),YaodaziUtil.getPixbyPercent(0.185185, UsersActivity.this, YaodaziUtil.Vertical));
	}
	
	private void setOnclickListener(){
		sameActivityBtn.setOnClickListener(listener);
		joinActivityBtn.setOnClickListener(listener);
		submitActivityBtn.setOnClickListener(listener);
		xingquActivityBtn.setOnClickListener(listener);
	}
	View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Every button given this listener had its tag set in findView, so the unboxing cast
			// always finds an Integer.
			int type =(Integer) v.getTag();
			intent.putExtra("type", type);
			intent.putExtra("userId", user.getUserId());
			intent.setClass(UsersActivity.this, UsersActivityList.class);
			startActivity(intent);
		}
		
	};
}
