/*
 * Lists activities tied to one user, based on the "type" and "userId" extras. Types 0 to 3 send a
 * per-user query with that type as its data type. Type 4 sends a query pairing the current member
 * with that user. Any other value, including the -1 default, sends nothing. The reply in
 * handleCommunicationMessage either fills the list or shows an explanatory empty message.
 */
package com.zenmedor.yaodazi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.activity.remote.GetCommActivityRemoteTask;
import com.zenmedor.yaodazi.activity.remote.GetUsersActivityRemoteTask;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.ActivityDetails;
import com.zenmedor.yaodazi.entity.form.GetSameActivityForm;
import com.zenmedor.yaodazi.entity.form.GetUsersActivityForm;
import com.zenmedor.yaodazi.widget.MyActivityListAdapter;

import java.util.ArrayList;

public class UsersActivityList extends BaseActivity {

	private ListView activityListView;
	private int type;
	private int userId;
	private TextView emptyActivity_tv;

	@Override
	public void handleCommunicationMessage(Message msg) {
		Bundle data = msg.getData();
		ArrayList<ActivityDetails> activityList = data
				.getParcelableArrayList("activityList");
		// A non-empty reply gets an adapter, and tapping a row opens DetailsActivity with that
		// row's activityId.
		if (activityList != null && activityList.size() > 0) {
			MyActivityListAdapter adapter = new MyActivityListAdapter(
					UsersActivityList.this, activityList);
			activityListView.setAdapter(adapter);
			activityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ActivityDetails mActivity = (ActivityDetails) parent
							.getItemAtPosition(position);
					Intent intent = new Intent();
					intent.putExtra("activityId", mActivity.getActivityId());
					intent.setClass(UsersActivityList.this,
							DetailsActivity.class);
					startActivity(intent);
				}
			});
			emptyActivity_tv.setVisibility(View.GONE);
		} else {
			emptyActivity_tv.setVisibility(View.VISIBLE);
			activityListView.setVisibility(View.GONE);
			// Types above 1 (2 and 4 from UsersActivity) get the shared-activity message, while 0
			// and 1 get the invitation message.
			if (type > 1) {
				emptyActivity_tv.setText(getResources().getString(
						R.string.gongtongactivity));
			} else {
				emptyActivity_tv.setText(getResources().getString(
						R.string.yaoqingactivity));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usersactivitylist);
		Intent intent = getIntent();
		// Both extras default to -1 when absent. A type of -1 matches neither branch below, so no
		// request is sent.
		type = intent.getIntExtra("type", -1);
		userId = intent.getIntExtra("userId", -1);
		activityListView = (ListView) findViewById(R.usersActivityList.lisView);
		emptyActivity_tv = (TextView) findViewById(R.usersActivityList.emptyActivity_tv);
		if (type >= 0 && type < 4) {
			GetUsersActivityForm form = new GetUsersActivityForm();
			form.setMemberId(userId);
			form.setDataType(type);
			executeCommunicationTask(new GetUsersActivityRemoteTask(this, form));
		} else if (type == 4) {
			GetSameActivityForm form = new GetSameActivityForm();
			form.setMyMemberId(UrlConnect.getMember().getId());
			form.setOrtherMemberId(userId);
			executeCommunicationTask(new GetCommActivityRemoteTask(this, form));
		}
	}
}
