/*
 * Lets a user pick phone contacts to invite to an activity, keeping the phone address book, a
 * local database and the server in step. On the first visit (the "loadedLinker" preference unset)
 * the whole address book is uploaded with addLinkers. On later visits only the contacts the
 * database reports as added or updated are uploaded. Each upload reply in
 * handleCommunicationMessage leads to a registered-contacts request, whose reply updates the
 * database and builds the list through initView. Picks are kept in linkedList, filtered by the
 * search box, and returned to the caller by back or after an invite reply.
 */
package com.zenmedor.yaodazi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.activity.remote.AddLinkersRemoteTask;
import com.zenmedor.yaodazi.activity.remote.SignUpLinkerRemoteTask;
import com.zenmedor.yaodazi.base.database.DataBaseManager;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.entity.ActivityUser;
import com.zenmedor.yaodazi.entity.Inviter;
import com.zenmedor.yaodazi.entity.Linker;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.form.AddLinkersForm;
import com.zenmedor.yaodazi.entity.form.SignUpLinkerForm;
import com.zenmedor.yaodazi.widget.FriendAdapter;

import java.util.ArrayList;
import java.util.Map;

public class AddLinkerActivity extends BaseActivity{
	private ListView friendsLv;
	private FriendAdapter adapter;

	private EditText searchEt;

	private ArrayList<Linker> friendList;

	/**
	 * Added and updated contacts keyed "add" and "update", set by updateFriends and read again
	 * when the upload reply arrives; it is only filled on the loadedLinker path.
	 */
	private Map<String, ArrayList<Linker>> contactMap;

	private ArrayList<Linker> linkedList;// 已经邀请或关注过的联系人
	private int activityId;// 活动id
	private ArrayList<ActivityUser> joinUsers;// 活动中的成员
	private ArrayList<Inviter> inviters;// 活动中的邀请者
	/**
	 * Read in init, and true once setLoadedLinker has run after a full upload; it decides both the
	 * start-up path and the branch taken for an addLinkers reply.
	 */
	private boolean loadedLinker;
	private ArrayList<Linker> newContact;
	private boolean addNewContact =false;
	private boolean addAllContact = false;
	public String realName;
	public String activityName;
	/**
	 * Database linkers followed by saved address-book contacts; the adapter shows this list, and
	 * its entries get marked linked, invited or joined.
	 */
	private ArrayList<Linker> allLinkerList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends);
		// 读取参数
		Intent intent = getIntent();
		joinUsers = intent.getParcelableArrayListExtra("usersList");
		inviters = intent.getParcelableArrayListExtra("inviters");

		linkedList = intent.getParcelableArrayListExtra("linkerList");
		realName= intent.getStringExtra("realName");
		activityName = intent.getStringExtra("activityName");
		// The caller may pass no picks; an empty list lets initView and back work on it without
		// null checks.
		if (linkedList == null) {
			linkedList = new ArrayList<Linker>();
		}
		// 0 when the caller sent no id.
		activityId = intent.getIntExtra("activityId", 0);
		initNavly();
		searchEt = (EditText) findViewById(R.friends.searchEt);
		friendsLv = (ListView) findViewById(R.friends.friendsLv);

		// Only scroll-state changes matter here: any drag or fling hides the keyboard so it does
		// not cover the list.
		friendsLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当滑动列表是隐藏输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		friendsLv
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 当点击列表是隐藏输入法
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchEt.getWindowToken(),
								0);

					}
				});
		searchEt.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private byte[] mtext;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole field rather than the changed span, so each keystroke refilters
				// from the full keyword.
				String keyWord = searchEt.getText().toString();
				search(keyWord);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		init();
		
	}

	private void init() {
		//获取标记
		loadedLinker = getSharedPreferences(
				"YAODAZI_Preferences", 0).getBoolean("loadedLinker", false);
		// Already uploaded: show the database list right away, then upload only the changes.
		if (loadedLinker) {
			//统计数据
			tracker.trackEvent("Application Android", "Click", "/android/sendAddressBook", 1);
			// The fresh address book is saved before initView reads the contact rows from the
			// database.
			ArrayList<Linker> friends = YaodaziUtil.getPhoneContacts(this);
			DataBaseManager dbManager = new DataBaseManager(this);
			//将信息存入数据库
			dbManager.saveContact(friends);
			initView();
			updateFriends();
		} else {
			// First visit: nothing is shown until the registered-contacts reply calls initView.
			addAllContact = true;
			getPhoneContacts();
		}

	}

	private void initNavly() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		// 40 percent of the horizontal size, via getPixbyPercent, to fit the longer label.
		leftBtn.getLayoutParams().width = YaodaziUtil.getPixbyPercent(
				0.4, this, YaodaziUtil.Horizontal);
		leftBtn.setText("返回并发送邀请");

	}

	private void initView() {
		DataBaseManager dbManager = new DataBaseManager(this);
		allLinkerList = new ArrayList<Linker>();
		
		// Type 0 rows from the local database; contacts of contactType are appended after them.
		ArrayList<Linker> linkerList = YaodaziUtil.getLinkerFordb(this, 0);// 本地数据库数据
		
		ArrayList<Linker> contactList = dbManager.getLinker(0, DataBaseManager.contactType);
		allLinkerList.addAll(linkerList);
		allLinkerList.addAll(contactList);

		if (linkedList != null && linkedList.size() > 0) {

			// Works from a copy so linkedList can be refilled with the matching entries of
			// allLinkerList, the objects the adapter shows; the inner loop does not stop at the
			// first match, so every entry with that mobile is marked and added.
			ArrayList<Linker> copyLinkedList = new ArrayList<Linker>(linkedList);
			linkedList.clear();
			for (Linker linked : copyLinkedList) {
				for (Linker linker : allLinkerList) {
					if (linked.getMobile().equals(linker.getMobile())) {

						linker.setLinkStatus(true);// 设置关注状态
						linkedList.add(linker);
					}
				}
			}
		} else {
			linkedList = new ArrayList<Linker>();
		}//设置联系人关注状态
		

		if (inviters != null && inviters.size() > 0) {
			for (Inviter inviter : inviters) {
				for (Linker linker : allLinkerList) {
					if (linker.getMobile().equals(inviter.getMobile())) {

						linker.setInvite(true);// 设置邀请状态
						// One matching linker per inviter is enough to show the invited state.
						break;
					}
				}
			}
		}//设置联系人邀请状态

			// Joined users are matched by member id, not by mobile.
			if (joinUsers != null && joinUsers.size() > 0) {
				for (ActivityUser user : joinUsers) {
					for (Linker linker : allLinkerList) {
						if (linker.getMemberId() == user.getUserId()) {

							linker.setJoiner(true);// 参加状态
							break;
						}
					}
				}
			}
		
		// The adapter gets linkedList itself, so picks made in the list change the same list that
		// back returns.
		adapter = new FriendAdapter(this, allLinkerList, linkedList, activityName);
		friendsLv.setAdapter(adapter);
		// A keyword typed before the list was (re)built applies to the new list as well.
		if (searchEt.length() > 0) {
			search(searchEt.getText().toString());
		}
	}

	private View.OnClickListener getLinkOnclickListener(final Linker linker) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Button linkBtn = (Button) v;
				if (linkedList == null) {
					linkedList = new ArrayList<Linker>();
				}
				// The tag holds the current picked state; a tap flips label, colours, tag and
				// linkedList membership together. Example: tag true becomes false, the label reads
				// 邀请 and the linker is removed.
				if ((Boolean) v.getTag()) {
					linkBtn.setTag(false);
					linkBtn.setText("邀请");
					linkBtn.setTextColor(0xffE8E8E8);
					linkBtn.setBackgroundResource(R.drawable.mainbutton);
					linkedList.remove(linker);
				} else {
					linkBtn.setTag(true);
					linkBtn.setText("已邀请");
					linkBtn.setTextColor(0xff4E4E4E);
					linkBtn.setBackgroundColor(Color.TRANSPARENT);
					linkedList.add(linker);
				}

			}
		};
	}

	/**
	 * 获取通讯录好友
	 */
	private void getPhoneContacts() {

		friendList = YaodaziUtil.getPhoneContacts(this); // 读取通讯录
		addLinkers(this, friendList);
	}

	/** Uploads the mobiles of friendList with addLinkers (the first use here, the new contacts in FriendsActivity). */
	static void addLinkers(BaseActivity activity, ArrayList<Linker> friendList) {
		// For mobiles a and b this builds ",a,b"; the leading comma is dropped below to send
		// "a,b".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < friendList.size(); i++) {
			Linker linker = friendList.get(i);
			sb.append("," + linker.getMobile());
		}
		String mobiles = sb.toString();
		// With no linkers the string stays empty and is sent as is.
		if (mobiles.length() > 2) {
			mobiles = mobiles.substring(1, mobiles.length());
		}
		AddLinkersForm addLinkersForm = new AddLinkersForm();
		addLinkersForm.setMemberid(UrlConnect.getMember().getId());
		addLinkersForm.setMobiles(mobiles);
		activity.executeCommunicationTask(new AddLinkersRemoteTask(activity, addLinkersForm));
	}

	/** Marks the address book as uploaded, so later visits take the change-only path. */
	static void setLoadedLinker(Context context) {
		// Mode 0 is private, the same preferences file init reads.
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"YAODAZI_Preferences", 0).edit();
		editor.putBoolean("loadedLinker", true);
		editor.commit();
	}


	@Override
	public void handleCommunicationMessage(Message message) {
		// Replies are told apart by the "request" string in the message data.
		Bundle data = message.getData();
		String request = data.getString("request");
		if ("getSignUpLinker".equals(request)) {// 获取注册联系人
			ArrayList<Member> memberList = (ArrayList<Member>) data
					.get("memberList");
			if (memberList != null && memberList.size() > 0) {
				DataBaseManager dbManager = new DataBaseManager(this);
				dbManager.updateLinker(memberList);// 更新本地数据库
			}
			// Runs even when no members came back, so the list is built once this reply arrives.
			initView();
		} else if ("addLinkers".equals(request)) {// 存储联系人
			boolean addsuccess = data.getBoolean("addSuccess");
			if (addsuccess) {// 存储联系人成功，获取已注册联系人
				DataBaseManager dbManager = new DataBaseManager(this);
				// Change-only upload: write the same add and update lists that were sent into the
				// friends table.
				if(loadedLinker){
					ArrayList<Linker> updateList = contactMap.get("update");// 需要更新到数据库的数据
					ArrayList<Linker> addList = contactMap.get("add");// 需要添加到数据库的数据
					if (updateList != null && updateList.size() > 0) {
						dbManager.updateFriends(updateList);
					}
					if (addList != null && addList.size() > 0) {

						dbManager.saveFriends(addList);
					}
					SignUpLinkerForm form = new SignUpLinkerForm();
					form.setMemberId(UrlConnect.getMember().getId());
					executeCommunicationTaskNoProgressDialog(new SignUpLinkerRemoteTask(
							this, form));
				}else{
					// First full upload: store every contact, copy them into friends, and set the
					// flag so the next visit takes the change-only path.
					boolean saveSuccess = dbManager.saveContact(friendList);
					
					dbManager.copyContactToFriends();
					if(saveSuccess){
						SignUpLinkerForm form = new SignUpLinkerForm();
						form.setMemberId(UrlConnect.getMember().getId());
						executeCommunicationTaskNoProgressDialog(new SignUpLinkerRemoteTask(
								this, form));
					}
					setLoadedLinker(this);
				}	
			}
			// Sent after either branch and whatever addSuccess was, so a registered-contacts
			// reply, and with it initView, follows every addLinkers reply.
			SignUpLinkerForm form = new SignUpLinkerForm();
			form.setMemberId(UrlConnect.getMember().getId());
			executeCommunicationTaskNoProgressDialog(new SignUpLinkerRemoteTask(
					this, form));
		}else if("inviteFriend".equals(request)){
			boolean inviteSuccess = data.getBoolean("inviteSuccess");
			if(inviteSuccess){
				if(inviters == null){
					inviters = new ArrayList<Inviter>();
				}
				// Everyone picked becomes an inviter record so the caller sees them as already
				// invited.
				for(Linker linker : linkedList){
					Inviter inviter = new Inviter();
					inviter.setToMember(linker.getMemberId());
					inviter.setMobile(linker.getMobile());
					inviters.add(inviter);
				}
				Intent intent = new Intent();
				intent.setClass(this, TalkActivity.class);	
				
				// Only inviters go back on this path; back also returns linkedList and realName.
				intent.putParcelableArrayListExtra("inviters", inviters);
				setResult(RESULT_OK, intent);
				displayToast("已发送邀请!");
				finish();
			}else{
				displayToast("邀请失败!");
			}
			
		}
	}

	private void search(String s) {
		// On first use the list (and its adapter) exists only once the server has replied.
		if (adapter != null) {
			adapter.getFilter().filter(s);
		}
	}

	/**
	 * Returns the picked contacts, realName and the inviters to the caller.
	 */
	private void back() {
		// The result is set before finish so it reaches the caller when this activity closes.
		Intent intent = new Intent();
		intent.setClass(this, TalkActivity.class);	
		intent.putParcelableArrayListExtra("linkerList", linkedList);
		intent.putExtra("realName", realName);
		intent.putParcelableArrayListExtra("inviters", inviters);
		setResult(RESULT_OK, intent);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
		
		
		finish();
	}

	
	/**
	 * 更新数据库
	 */
	private void updateFriends() {

		friendList = YaodaziUtil.getPhoneContacts(this); // 读取通讯录

		DataBaseManager dbManager = new DataBaseManager(this);

		dbManager.saveContact(friendList);// 存储联系人到数据库
		// Read after saveContact has stored the current address book.
		contactMap = dbManager.getUpdateFriends();// 获取更新、添加的数据

		ArrayList<Linker> updateList = contactMap.get("update");// 需要更新到数据库的数据
		ArrayList<Linker> addList = contactMap.get("add");// 需要添加到数据库的数据

		StringBuffer sb = new StringBuffer();
		if (updateList != null && updateList.size() > 0) {
			for (int i = 0; i < updateList.size(); i++) {
				Linker linker = updateList.get(i);
				sb.append("," + linker.getMobile());
			}

		}
		if (addList != null && addList.size() > 0) {
			for (int i = 0; i < addList.size(); i++) {
				Linker linker = addList.get(i);
				sb.append("," + linker.getMobile());
			}
		}
		String mobiles = sb.toString();
		// Only when something changed is there an upload; its reply continues in
		// handleCommunicationMessage.
		if (mobiles.length() > 2) {
			mobiles = mobiles.substring(1, mobiles.length());
			AddLinkersForm addLinkersForm = new AddLinkersForm();
			addLinkersForm.setMemberid(UrlConnect.getMember().getId());
			addLinkersForm.setMobiles(mobiles);
			executeCommunicationTaskNoProgressDialog(new AddLinkersRemoteTask(this,
					addLinkersForm));

		} else {
			// Nothing changed: skip the upload and go straight to fetching registered contacts.
			SignUpLinkerForm form = new SignUpLinkerForm();
			form.setMemberId(UrlConnect.getMember().getId());
			executeCommunicationTaskNoProgressDialog(new SignUpLinkerRemoteTask(this,
					form));
		}
	}
}
