package com.zenmedor.yaodazi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.activity.remote.SignUpLinkerRemoteTask;
import com.zenmedor.yaodazi.base.database.DataBaseManager;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.entity.Linker;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.form.SignUpLinkerForm;
import com.zenmedor.yaodazi.widget.FriendAdapter;

import java.util.ArrayList;

public class FriendsActivity extends BaseActivity {

	private EditText searchEt;
	private ListView friendsLv;
	private ArrayList<Linker> linkedList;
	private FriendAdapter adapter;
	private ArrayList<Linker> allLinkerList;
	private LinearLayout linkerLy;
	private LinearLayout ui_ly;
	public String activityName;
	private LinearLayout contactLy;
	private ArrayList<Linker> newContact;
	public String realName;

	@Override
	public void handleCommunicationMessage(Message msg) {
		Bundle bundle = msg.getData();
		String request = bundle.getString("request");
		if ("getSignUpLinker".equals(request)) {

			ArrayList<Member> memberList = (ArrayList<Member>) bundle
					.get("memberList");
			// The database is written only for a non-empty result, but the views are rebuilt
			// either way.
			if (memberList != null && memberList.size() > 0) {
				// 将结果保存到数据库中
				DataBaseManager dbManager = new DataBaseManager(this);
				dbManager.updateLinker(memberList);
			}
			// init() keeps the picks in linkedList.
			init();

		} else if ("addLinkers".equals(request)) {
			boolean addsuccess = bundle.getBoolean("addSuccess");
			if (addsuccess) {
				// 把新增的联系人保存到DB中
				DataBaseManager dbManager = new DataBaseManager(this);
				dbManager.saveFriends(newContact);
				AddLinkerActivity.setLoadedLinker(this);
				getSignUpLinker();
			}
		}
	}

	private void getSignUpLinker() {
		SignUpLinkerForm form = new SignUpLinkerForm();
		form.setMemberId(UrlConnect.getMember().getId());
		// The reply to this request comes back as "getSignUpLinker", which refreshes the
		// rows.
		executeCommunicationTaskNoProgressDialog(
				new SignUpLinkerRemoteTask(this, form));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends);

		Intent intent = getIntent();
		linkedList = intent.getParcelableArrayListExtra("linkedList");

		realName = intent.getStringExtra("realName");
		activityName = intent.getStringExtra("activityName");
		searchEt = (EditText) findViewById(R.friends.searchEt);
		friendsLv = (ListView) findViewById(R.friends.friendsLv);

		friendsLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scrolling the list hides the soft keyboard left open by the search box.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		friendsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);

			}
		});
		searchEt.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private byte[] mtext;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String keyWord = FriendsActivity.this.searchEt.getText()
						.toString();
				// The full current text is used for each change, not just the changed range.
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
		// Both listeners above read searchEt, and init() needs linkedList from the intent, so
		// these calls come after them.
		init();
		initNavly();
		// The phone's contacts that the local data does not hold yet are uploaded and saved as
		// AddLinkerActivity does; the registered ones are asked for either way.
		DataBaseManager dbManager = new DataBaseManager(this);
		dbManager.saveContact(YaodaziUtil.getPhoneContacts(this));
		newContact = dbManager.findNewFriends();
		if (newContact.size() > 0) {
			AddLinkerActivity.addLinkers(this, newContact);
		} else {
			getSignUpLinker();
		}
	}

	private void init() {
		DataBaseManager dbManager = new DataBaseManager(this);
		allLinkerList = new ArrayList<Linker>();
		ArrayList<Linker> linkerList = YaodaziUtil.getLinkerFordb(this, 0);
		ArrayList<Linker> contactList = dbManager.getLinker(0, DataBaseManager.contactType);

		allLinkerList.addAll(linkerList);
		allLinkerList.addAll(contactList);
		if (linkedList != null && linkedList.size() > 0) {
			// The copy is needed because linkedList is cleared and refilled below, so it ends up
			// holding the same Linker objects the adapter shows.
			ArrayList<Linker> copyLinkedList = new ArrayList<Linker>(
					linkedList);
			linkedList.clear();

			for (Linker linked : copyLinkedList) {
				for (Linker linker : allLinkerList) {
					// Linked entries are matched to the loaded list by mobile, so each getMobile()
					// here must be non-null. A linked entry whose mobile appears on several rows
					// marks and adds every one of them.
					if (linked.getMobile().equals(linker.getMobile())) {
						linker.setLinkStatus(true);
						linkedList.add(linker);
					}
				}
			}
		} else {
			// linkedList from the intent may be absent; an empty list keeps the adapter and the
			// click listener from seeing null.
			linkedList = new ArrayList<Linker>();
		}
		adapter = new FriendAdapter(FriendsActivity.this, allLinkerList,
				linkedList, activityName);
		friendsLv.setAdapter(adapter);
		// The list is rebuilt when the registered contacts arrive; a keyword typed before then
		// applies to it as well.
		if (searchEt.length() > 0) {
			search(searchEt.getText().toString());
		}
	}

	private void initNavly() {
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		leftBtn.getLayoutParams().width = YaodaziUtil.getPixbyPercent(0.4, this,
				YaodaziUtil.Horizontal);
		leftBtn.setText("返回并发送邀请");
	}

	private void initView() {
		ArrayList<Linker> linkerList = YaodaziUtil.getLinkerFordb(this, 0);
		DataBaseManager dbManager = new DataBaseManager(this);
		ArrayList<Linker> contactList = dbManager.getLinker(0, DataBaseManager.contactType);
		ArrayList<Linker> copyLinkerList = null;
		// Snapshot of the previous selection, taken before linkedList is cleared and rebuilt from
		// the rows that still match.
		if (linkedList != null && linkedList.size() > 0) {
			copyLinkerList = new ArrayList<Linker>(linkedList);
			linkedList.clear();
		}

		for (int i = 0; i < linkerList.size(); i++) {
			final Linker linker = linkerList.get(i);

			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mInflater.inflate(R.layout.friendlist_item, null);

			LinearLayout portraitImgBg = (LinearLayout) view
					.findViewById(R.friendsitem.portraitImgBg);
			int width = YaodaziUtil.getPixbyPercent(0.15625, this, YaodaziUtil.Horizontal);
			portraitImgBg.getLayoutParams().width = width;
			portraitImgBg.getLayoutParams().height = width;
			// Padding is 4% of the side, so a 100 px background gets 4 px on each edge.
			int padding = (int) (width * 0.04);
			portraitImgBg.setPadding(padding, padding, padding, padding);

			RelativeLayout ui_rl = (RelativeLayout) view
					.findViewById(R.friendsitem.ui_rl);
			ui_rl.getLayoutParams().height = YaodaziUtil.getPixbyPercent(
					0.11875, this, YaodaziUtil.Vertical);
			ui_rl.setPadding(YaodaziUtil.getPixbyPercent(0.015625, this, YaodaziUtil.Horizontal), 0,
					0, 0);

			// Odd rows get a grey background to stripe the list.
			if (i % 2 != 0) {
				ui_rl.setBackgroundColor(0xffefefef);
			}
			final ImageView portraitImg = (ImageView) view
					.findViewById(R.friendsitem.portraitImg);
			portraitImg.setTag(linker.getPortrait());
			portraitImg.setImageResource(R.drawable.portrait);
			setImage(linker.getPortrait(), portraitImg);
			TextView contactNametx = (TextView) view
					.findViewById(R.friendsitem.contactname_tx);
			TextView userNameTx = (TextView) view
					.findViewById(R.friendsitem.username_tx);
			Button linkBtn = (Button) view.findViewById(R.friendsitem.linkBtn);
			// The tag holds the Boolean invite state that the click listener casts and toggles, so
			// it must be set before the listener can run.
			linkBtn.setTag(false);
			linkBtn.getLayoutParams().height = YaodaziUtil.getPixbyPercent(
					0.066667, this, YaodaziUtil.Vertical);
			linkBtn.getLayoutParams().width = YaodaziUtil.getPixbyPercent(0.22,
					this, YaodaziUtil.Horizontal);
			linkBtn.setOnClickListener(getLinkOnclickListener(linker));

			boolean isSame = false;
			if (copyLinkerList != null && copyLinkerList.size() > 0) {
				int index = 0;
				for (; index < copyLinkerList.size(); index++) {
					Linker linked = copyLinkerList.get(index);
					// Registered linkers are matched by member id, while contacts below are
					// matched by mobile.
					if (linker.getMemberId() == linked.getMemberId()) {
						linkedList.add(linker);
						linkBtn.setTag(true);
						linkBtn.setText("已邀请");
						linkBtn.setTextColor(0xff4e4e4e);
						linkBtn.setBackgroundColor(0x0);
						isSame = true;
						break;
					}
				}
				if (isSame) {
					// Removing the match means each passed-in entry can mark at most one row.
					copyLinkerList.remove(index);
				}
			}

			contactNametx.setText(linker.getContactName());
			userNameTx.setText(linker.getUserName());
			linkerLy.addView(view);

		}
		for (int i = 0; i < contactList.size(); i++) {
			final Linker linker = contactList.get(i);
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mInflater.inflate(R.layout.friendlist_item, null);

			RelativeLayout ui_rl = (RelativeLayout) view
					.findViewById(R.friendsitem.ui_rl);
			ui_rl.getLayoutParams().height = YaodaziUtil.getPixbyPercent(
					0.11875, this, YaodaziUtil.Vertical);
			ui_rl.setPadding(YaodaziUtil.getPixbyPercent(0.015625, this, YaodaziUtil.Horizontal), 0,
					0, 0);
			LinearLayout portraitImgBg = (LinearLayout) view
					.findViewById(R.friendsitem.portraitImgBg);
			int width = YaodaziUtil.getPixbyPercent(0.15625, this, YaodaziUtil.Horizontal);
			portraitImgBg.getLayoutParams().width = width;
			portraitImgBg.getLayoutParams().height = width;
			int padding = (int) (width * 0.04);
			portraitImgBg.setPadding(padding, padding, padding, padding);
			if (i % 2 != 0) {
				ui_rl.setBackgroundColor(0xffefefef);
			}
			TextView contactNametx = (TextView) view
					.findViewById(R.friendsitem.contactname_tx);
			contactNametx.setText(linker.getContactName());
			TextView contactMobiletx = (TextView) view
					.findViewById(R.friendsitem.username_tx);
			contactMobiletx.setText(linker.getMobile());
			Button linkBtn = (Button) view.findViewById(R.friendsitem.linkBtn);
			linkBtn.getLayoutParams().height = YaodaziUtil.getPixbyPercent(
					0.066667, this, YaodaziUtil.Vertical);
			linkBtn.getLayoutParams().width = YaodaziUtil.getPixbyPercent(0.22,
					this, YaodaziUtil.Horizontal);
			linkBtn.setTag(false);
			linkBtn.setOnClickListener(getLinkOnclickListener(linker));

			boolean isSame = false;
			if (copyLinkerList != null && copyLinkerList.size() > 0) {
				int index = 0;
				for (; index < copyLinkerList.size(); index++) {
					Linker linked = copyLinkerList.get(index);
					if (linker.getMobile().equals(linked.getMobile())) {
						linkedList.add(linker);
						linkBtn.setTag(true);
						linkBtn.setText("已邀请");
						linkBtn.setTextColor(0xff4e4e4e);
						linkBtn.setBackgroundColor(0x0);
						isSame = true;
						break;
					}
				}
				if (isSame) {
					copyLinkerList.remove(index);
				}
			}
			contactLy.addView(view);
		}
	}

	private View.OnClickListener getLinkOnclickListener(final Linker linker) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Button linkBtn = (Button) view;
				if (linkedList == null) {
					linkedList = new ArrayList<Linker>();
				}
				// True means the row is currently invited, so a click withdraws the invite;
				// otherwise it adds the invite.
				if ((Boolean) view.getTag()) {
					linkBtn.setTag(false);
					linkBtn.setText("邀请");
					linkBtn.setTextColor(0xffe8e8e8);
					linkBtn.setBackgroundResource(R.drawable.mainbutton);
					// This removes by equals and takes only the first occurrence.
					linkedList.remove(linker);
				} else {
					linkBtn.setTag(true);
					linkBtn.setText("已邀请");
					linkBtn.setTextColor(0xff4e4e4e);
					linkBtn.setBackgroundColor(0x0);
					linkedList.add(linker);
				}
			}
		};
	}

	private void search(String keyWord) {
		// Filtering applies only to the adapter's list, not to the rows that initView adds to the
		// layouts.
		adapter.getFilter().filter(keyWord);
	}

	private void back() {
		Intent intent = new Intent();
		intent.setClass(this, AddActivity.class);
		intent.putParcelableArrayListExtra("linkedList", linkedList);
		intent.putExtra("realName", realName);
		// The result carries the current selection and realName back to the caller, and it is set
		// before finish().
		setResult(RESULT_OK, intent);// 回调
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 得到InputMethodManager的实例
		imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held back key calls back() only once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

}
