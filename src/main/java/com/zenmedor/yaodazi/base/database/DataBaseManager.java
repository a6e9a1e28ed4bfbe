/*
 * Keeps the app's local SQLite data behind one manager whose methods mostly follow the same
 * pattern: open the database through DatabaseHelper, run one query or write, copy the result into
 * entity objects, then close before returning. It covers the signed-in member, map search history,
 * the phone address book (contact table) and the friends list built from it, activity chat
 * messages, cached activity lists, and a scratch joinners table used to match activity
 * participants to contacts. Friend syncing runs across several calls: saveContact replaces the
 * contacts, getUpdateFriends finds changed and new ones, and updateFriends or saveFriends write
 * them into friends. updateLinker then attaches member data by mobile. Chat queries are scoped to
 * the member returned by UrlConnect.getMember().
 */
package com.zenmedor.yaodazi.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.ActivityDetails;
import com.zenmedor.yaodazi.entity.ActivityUser;
import com.zenmedor.yaodazi.entity.ChatMessage;
import com.zenmedor.yaodazi.entity.Linker;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.MessageEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @desc:数据管理层，各种查询方法
 * */
public class DataBaseManager {
	/**
	 * Owns the open/close cycle; each method here opens through it and closes before returning, so
	 * no cursor or database handle outlives a call.
	 */
	private DatabaseHelper mDatabaseHelper;
	/**
	 * Table names used in several methods; the other tables (friends in some places,
	 * activityChats, joinners, activityDetails, mapsearchhistory) are written inline.
	 */
	private final String MEMBERTABLENAME = "member";
	private final String FRIENDSTABLENAME = "friends";
	private final String CONTACTTABLENAME = "contact";
	
	/** 0-linker好友  1-contacts手机通讯录 */
	public static final int linkerType = 0, contactType = 1; 
	
	private Context context;

	/**
	 * Only builds the helper; no database is opened until a method runs.
	 */
	public DataBaseManager(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		this.context = context;
	}

	/**
	 * 清除本地登陆信息
	 * 
	 * @param mobile
	 * @return
	 */
	public long deleteLoginInfo(String mobile) {
		long i = 0;
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		// Returns the number of rows removed, so 0 means no stored member had that mobile.
		i = mSQLiteDatabase.delete(MEMBERTABLENAME, "mobile=?", mobile == null ? null : new String[]{mobile});
		mDatabaseHelper.close();
		return i;
	}

	/**
	 * 获取登陆信息
	 * 
	 * @param id
	 * @return
	 */
	public Member getMember(int id) {
		Member mMember = null;
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		// The int id is concatenated into the where clause; at most the first matching row is
		// read.
		Cursor cursor = mSQLiteDatabase.query(MEMBERTABLENAME, new String[]{"id", "mobile", "username", "portrait"}, "id="+id, null, null, null, null);

		// Column indexes are resolved once from the cursor before any row is read.
		int mobileColumn = cursor.getColumnIndex("mobile");
		int usernameColumn = cursor.getColumnIndex("username");
		int portraitColumn = cursor.getColumnIndex("portrait");

		String mobile, userName, portrait;
		// When nothing matches, mMember stays null and the caller gets null.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			mobile = cursor.getString(mobileColumn);
			userName = cursor.getString(usernameColumn);
			portrait = cursor.getString(portraitColumn);

			mMember = new Member();
			// The id comes from the argument rather than the row, since the query matched on it.
			mMember.setId(id);
			mMember.setMobile(mobile);
			mMember.setUserName(userName);
			mMember.setPortrait(portrait);
		}
		cursor.close();
		mDatabaseHelper.close();
		return mMember;
	}
	
	public Member getMember(String mobile) {
		Member mMember = null;
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		// The mobile is passed as a bound argument instead of being concatenated into the clause.
		Cursor cursor = mSQLiteDatabase.query(MEMBERTABLENAME, new String[]{"id", "mobile", "username", "portrait"}, "mobile=?", mobile == null ? null : new String[]{mobile}, null, null, null);

		int idColumn = cursor.getColumnIndex("id");
		int usernameColumn = cursor.getColumnIndex("username");
		int portraitColumn = cursor.getColumnIndex("portrait");

		int id;
		String userName, portrait;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			id = cursor.getInt(idColumn);
			userName = cursor.getString(usernameColumn);
			portrait = cursor.getString(portraitColumn);

			mMember = new Member();
			mMember.setId(id);
			// The mobile is taken from the argument because the row was selected by it.
			mMember.setMobile(mobile);
			mMember.setUserName(userName);
			mMember.setPortrait(portrait);
		}
		cursor.close();
		mDatabaseHelper.close();
		return mMember;
	}

	/**
	 * 保存登陆信息
	 * 
	 * @param member
	 */
	public void saveMember(Member member) {
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		ContentValues content = new ContentValues();
		content.put("id", member.getId());
		content.put("mobile", member.getMobile());
		content.put("username", member.getUserName());
		content.put("portrait", member.getPortrait());
		// This always adds a new row; to change an existing member, updateMember rewrites the row
		// by id instead.
		mSQLiteDatabase.insert(MEMBERTABLENAME, null, content);
		mDatabaseHelper.close();
	}

	/***
	 * 保存搜索历史
	 * 
	 * */
	public void saveSearchHistory(String searchname) {
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		ContentValues content = new ContentValues();
		content.put("searchname", searchname);
		// Every call adds a row, so repeated searches are stored repeatedly and getSearchHistory
		// returns them all.
		mSQLiteDatabase.insert("mapsearchhistory", null, content);
		mDatabaseHelper.close();
	}

	/**
	 * 更新登陆信息
	 * 
	 * @param member
	 */
	public void updateMember(Member member) {
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		ContentValues content = new ContentValues();
		content.put("mobile", member.getMobile());
		content.put("username", member.getUserName());
		content.put("portrait", member.getPortrait());
		// Rows are matched by id, and id is left out of the values, so the row keeps its key.
		String where = "id="+member.getId();
		mSQLiteDatabase.update(MEMBERTABLENAME, content, where, null);
		mDatabaseHelper.close();
	}

	/**
	 * 查找新朋友,即通讯录中还不在好友列表里的联系人
	 * 
	 * @return
	 */
	public ArrayList<Linker> findNewFriends() {
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();

		// A contact counts as new only when neither its contactId nor its mobile is already in
		// friends. For example, contact (contactId 5, mobile M) is skipped if some friend row has
		// contactId 9 but mobile M.
		String where = "contactId NOT IN (SELECT contactId FROM friends) and mobile NOT IN (SELECT mobile FROM friends)";
		Cursor cursor = mSQLiteDatabase.query(CONTACTTABLENAME, new String[] { "contactId",
				"mobile", "contactName", "sortKey", "version" }, where, null, null, null, null);

		// Stays null only if the cursor is null; when no contact qualifies the caller gets an
		// empty list.
		ArrayList<Linker> linkerList = null;
		if (cursor != null) {
			int mobileColumn = cursor.getColumnIndex("mobile");
			int contactNameColumn = cursor.getColumnIndex("contactName");
			int sortKeyColumn = cursor.getColumnIndex("sortKey");
			int contactIdColumn = cursor.getColumnIndex("contactId");
			int versionColumn = cursor.getColumnIndex("version");

			linkerList = new ArrayList<Linker>();
			if (cursor.moveToFirst()){
				do {
					Linker linker = new Linker();
					linker.setContactId(cursor.getInt(contactIdColumn));
					linker.setMobile(cursor.getString(mobileColumn));
					linker.setContactName(cursor.getString(contactNameColumn));
					linker.setSortKey(cursor.getString(sortKeyColumn));
					linker.setVersion(cursor.getInt(versionColumn));
					linkerList.add(linker);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		mDatabaseHelper.close();
		return linkerList;
	}

	/**
	 * 把之前保存的通讯录导入到好友列表
	 */
	public void copyContactToFriends() {
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		// Appends to friends without clearing it first; group by mobile collapses contacts that
		// share a mobile into one inserted row, with SQLite choosing which contactId and name from
		// the group are kept.
		String sql = "INSERT INTO friends(mobile, contactId, contactName, sortKey, version) SELECT mobile, contactId, contactName,sortKey, version FROM contact group by mobile";
		mSQLiteDatabase.execSQL(sql);
		mDatabaseHelper.close();
	}

	/***
	 * 添加朋友
	 * 
	 * @param newContact
	 *            需要添加的朋友列表
	 */
	public void saveFriends(ArrayList<Linker> newContact) {
		// Precondition: newContact must hold at least one element, because the do-while reads
		// index 0 before it compares i with the size.
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		int i = 0;
		// All inserts run in one transaction, so they are committed together when
		// setTransactionSuccessful is followed by endTransaction.
		mSQLiteDatabase.beginTransaction();
		do {
			Linker linker = newContact.get(i);

			ContentValues content = new ContentValues();
			content.put("contactId", linker.getContactId());
			content.put("mobile", linker.getMobile());
			content.put("contactName", linker.getContactName());
			content.put("sortKey", linker.getSortKey());
			content.put("version", linker.getVersion());
			mSQLiteDatabase.insert("friends", null, content);
			i++;
		} while (i < newContact.size());
		mSQLiteDatabase.setTransactionSuccessful();
		mSQLiteDatabase.endTransaction();
		mDatabaseHelper.close();
	}

	/**
	 * 保存通讯录
	 * 
	 * @param friendList
	 *            需要保存的通讯录列表
	 * @return 是否保存成功
	 */
	public boolean saveContact(ArrayList<Linker> friendList) {
		// Stays true unless the try block throws.
		boolean result = true;
		SQLiteDatabase mSQLiteDatabase = null;
		try{
			mSQLiteDatabase = mDatabaseHelper.open();
			int i = 0;
			mSQLiteDatabase.beginTransaction();
			String sql = "delete from " + CONTACTTABLENAME;
			mSQLiteDatabase.execSQL(sql);
			// The old contact rows are deleted and the new ones inserted in one transaction, so the
			// table is replaced as a whole; an empty address book leaves it empty.
			while (i < friendList.size()) {
				Linker linker = friendList.get(i);
	
				ContentValues content = new ContentValues();
				content.put("mobile", linker.getMobile());
				content.put("contactName", linker.getContactName());
				content.put("sortKey", linker.getSortKey());
				content.put("contactId", linker.getContactId());
				content.put("version", linker.getVersion());
				mSQLiteDatabase.insert(CONTACTTABLENAME, null, content);
				i++;
			}
			mSQLiteDatabase.setTransactionSuccessful();
		}catch(Exception e){
			// Any exception from opening, deleting or inserting is reported as false; the
			// transaction is ended (rolled back unless marked successful) and the helper is
			// closed either way.
			result = false;
			e.printStackTrace();
		}finally{
			// endTransaction is called only if beginTransaction was reached; if open() itself
			// threw, mSQLiteDatabase is still null.
			if (mSQLiteDatabase != null && mSQLiteDatabase.inTransaction()) {
				mSQLiteDatabase.endTransaction();
			}
			mDatabaseHelper.close();
		}
		return result;
	}
	/**
	 * 更新好友，根据手机号进行关联
	 * 
	 * @param memberList
	 */
	public void updateLinker(ArrayList<Member> memberList) {
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		// Each member is matched to friend rows by mobile, and every row with that mobile receives
		// the member's id, username and portrait. Setting memberId above 0 moves the row from the
		// contact group into the friend group in getLinker.
		for (Member member : memberList) {
			String where = "mobile = ?";
			String[] whereArgs = member.getMobile() == null ? null : new String[] { member.getMobile() };
			ContentValues content = new ContentValues();

			content.put("memberId", member.getId());
			content.put("username", member.getUserName());
			content.put("portrait", member.getPortrait());
			mSQLiteDatabase.update(FRIENDSTABLENAME, content, where, whereArgs);
		}
		mDatabaseHelper.close();
	}

	/**
	 * 更新好友列表的版本值
	 * 
	 * @param updateList
	 */
	public void updateFriends(ArrayList<Linker> updateList) {
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		for (Linker linker : updateList) {
			// Matches friends._id, which getUpdateFriends stores in the Linker's id.
			String where = "_id = " + linker.getId();
			ContentValues content = new ContentValues();
			// memberId is reset to 0, so the row drops back into the contact group of getLinker
			// until updateLinker attaches a member again.
			content.put("memberId", 0);
			content.put("mobile", linker.getMobile());
			content.put("contactName", linker.getContactName());
			content.put("version", linker.getVersion());
			mSQLiteDatabase.update("friends", content, where, null);
		}
		mDatabaseHelper.close();
	}

	/**
	 * 获取好友列表中需要更新的好友,包含刚导入的新好友
	 * @return
	 */
	public Map<String, ArrayList<Linker>> getUpdateFriends() {
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		Map<String, ArrayList<Linker>> map = new HashMap<String, ArrayList<Linker>>();
		// Pairs each contact with the friend row that has the same contactId and keeps pairs where
		// the contact's version is higher. For example, contact version 3 against friend version 2
		// is returned with the friend's _id and the contact's fields; equal versions are not.
		String sql = "select friends._id, contact.contactId, contact.mobile, contact.contactName, contact.sortKey, contact.version from "+CONTACTTABLENAME+" inner join friends on contact.contactId = friends.contactId where contact.version > friends.version";

		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		if (cursor != null) {
			// The only _id in the select list is friends._id, so this index points at the friend
			// row's key.
			int friendsIdColumn = cursor.getColumnIndex("_id");
			int contactIdColumn = cursor.getColumnIndex("contactId");
			int mobileColumn = cursor.getColumnIndex("mobile");
			int contactNameColumn = cursor.getColumnIndex("contactName");
			int sortkeyColumn = cursor.getColumnIndex("sortKey");
			int versionColumn = cursor.getColumnIndex("version");

			if (cursor.moveToFirst()) {
				ArrayList<Linker> updateLinkerList = new ArrayList<Linker>();
				do {
					Linker linker = new Linker();
					linker.setId(cursor.getInt(friendsIdColumn));
					linker.setContactId(cursor.getInt(contactIdColumn));
					linker.setMobile(cursor.getString(mobileColumn));
					linker.setContactName(cursor.getString(contactNameColumn));
					linker.setSortKey(cursor.getString(sortkeyColumn));
					linker.setVersion(cursor.getInt(versionColumn));
					updateLinkerList.add(linker);
				} while (cursor.moveToNext());
				// The "update" key is present only when at least one changed row was found.
				map.put("update", updateLinkerList);
			}
			cursor.close();
		}
		
		// findNewFriends opens and closes the helper itself; its list goes under "add" only if it
		// is not empty, so the returned map can be empty.
		ArrayList<Linker> newFriends = findNewFriends();
		if (newFriends != null && newFriends.size() > 0) {
			map.put("add", newFriends);
		}
		mDatabaseHelper.close();
		return map;
	}

	/**
	 * 好友的联系次数加1
	 * 
	 * @param linkerList
	 */
	public void updateLinkerCount(ArrayList<Linker> linkerList) {
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		for (Linker linker : linkerList) {
			// Friend rows are matched by memberId. The new count is the Linker's own linkCount
			// plus 1, not the stored value plus 1, so a Linker carrying 4 writes 5 no matter what
			// the row held.
			String where = "memberId = " + linker.getMemberId();
			ContentValues content = new ContentValues();
			content.put("linkCount", linker.getLinkCount() + 1);
			mSQLiteDatabase.update("friends", content, where, null);
		}
		mDatabaseHelper.close();
	}

	/**
	 * 分类获取好友
	 * 
	 * @param number
	 *            需要获取的好友数量0-所有
	 * @param linkerType
	 *            需要返回的好友类型
	 * @return
	 */
	public ArrayList<Linker> getLinker(int number, int linkerType) {
		String where = null;
		String orderByStr = null;
		// Any other type value leaves where null, so every friends row is returned.
		switch (linkerType) {
		case DataBaseManager.linkerType://获取好友列表
			orderByStr = "sortKey asc";
			where = "memberId>0";
			break;
		case DataBaseManager.contactType://获取通讯录列表
			orderByStr = "sortKey asc";
			where = "memberId=0";
			break;
		}
		String limitStr = null;
		if (number > 0) {
			// Builds an "offset,count" limit; number 10 gives "0,10", the first ten rows in
			// sortKey order. A value of 0 or below leaves no limit.
			limitStr = "0," + number;
		}

		ArrayList<Linker> linkerList = null;
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		Cursor cursor = mSQLiteDatabase.query(false, "friends", null, where, null, null, null, orderByStr, limitStr);
		if (cursor != null) {
			int memberIdColumn = cursor.getColumnIndex("memberId");
			int mobileColumn = cursor.getColumnIndex("mobile");
			int contactNameColumn = cursor.getColumnIndex("contactName");
			int usernameColumn = cursor.getColumnIndex("username");
			int portraitColumn = cursor.getColumnIndex("portrait");
			int linkCountColumn = cursor.getColumnIndex("linkCount");
			int sortKeyColumn = cursor.getColumnIndex("sortKey");

			linkerList = new ArrayList<Linker>();
			if (cursor.moveToFirst()) {
				do {
					Linker linker = new Linker();
					linker.setMemberId(cursor.getInt(memberIdColumn));
					linker.setMobile(cursor.getString(mobileColumn));
					linker.setContactName(cursor.getString(contactNameColumn));
					linker.setUserName(cursor.getString(usernameColumn));
					linker.setPortrait(cursor.getString(portraitColumn));
					linker.setLinkCount(cursor.getInt(linkCountColumn));
					// Builds the search text by joining sortKey, username and mobile. A null
					// column becomes the text "null" through Java string concatenation; for
					// example, sortKey "wang", username null and mobile "139" give "wangnull139".
					String matchStr = cursor.getString(sortKeyColumn) + cursor.getString(usernameColumn) + cursor.getString(mobileColumn);
					linker.setMatchStr(matchStr);
					linkerList.add(linker);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		mDatabaseHelper.close();
		return linkerList;
	}

	/**
	 * 保存群发的聊天信息
	 * 
	 * @param chatMessage
	 */
	public void saveChatMsg(ChatMessage chatMessage, int activityId) {
		// Rows are tagged with the signed-in member's id so that the chat queries below return
		// only that account's messages.
		int sendMemberId = UrlConnect.getMember().getId();
		// Every message in this batch gets the chat's end time as its receiveTime, which
		// getLastChatMsgTime later reads.
		String receiveTime = chatMessage.getEndTime();
		ArrayList<MessageEntity> messageList = chatMessage.getMessageList();

		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		// All messages of the batch are inserted in one transaction and committed together.
		mSQLiteDatabase.beginTransaction();
		for (MessageEntity message : messageList) {
			ContentValues content = new ContentValues();
			content.put("receiveTime", receiveTime);
			content.put("activityId", activityId);
			content.put("formMemberId", message.getMemberId());
			content.put("portrait", message.getPortrait());
			content.put("userName", message.getUserName());
			content.put("content", message.getContent());
			content.put("contentType", message.getContentType());
			content.put("createTime", message.getCreateTime());
			content.put("imageUrl", message.getImageUrl());
			content.put("type", message.getType());
			content.put("sendMemberId", sendMemberId);
			content.put("imageName", message.getImageName());
			mSQLiteDatabase.insert("activityChats", null, content);
		}
		mSQLiteDatabase.setTransactionSuccessful();
		mSQLiteDatabase.endTransaction();
		mDatabaseHelper.close();
	}
	
	/**
	 * Single-message form: uses the message's own receiveTime and returns the row id from insert,
	 * which callers can pass as chatMsgId to updateChatMsg or deleteChatMsg.
	 */
	public long saveChatMsg(MessageEntity message, int activityId){
		long result = 1;
		int sendMemberId = UrlConnect.getMember().getId();
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		ContentValues content = new ContentValues();
		content.put("activityId", activityId);
		content.put("formMemberId", message.getMemberId());
		content.put("portrait", message.getPortrait());
		content.put("userName", message.getUserName());
		content.put("content", message.getContent());
		content.put("contentType", message.getContentType());
		content.put("createTime", message.getCreateTime());
		content.put("imageUrl", message.getImageUrl());
		content.put("imageName", message.getImageName());
		content.put("type", message.getType());
		content.put("receiveTime", message.getReceiveTime());
		content.put("sendMemberId", sendMemberId);
		result = mSQLiteDatabase.insert("activityChats", null, content);
		mDatabaseHelper.close();
		
		return result;
		
	}

	/**
	 * 查询最新的聊天记录时间轴
	 * 
	 * @param activityId
	 * @return
	 */
	public String getLastChatMsgTime(int activityId, int sendMemberId) {
		String endtime = null;

		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		// The first attempt looks only at rows with type below 2 for this activity and sender.
		String where = "activityId = " + activityId + " and type < 2 and sendMemberId = " + sendMemberId;
		String orderByStr = "receiveTime desc";
		String limitStr = "0, 1";
		// Descending receiveTime with limit "0, 1" yields the newest row. The sort compares text,
		// so it follows time order only for a fixed-width format like the one used in the fallback
		// below.
		Cursor cursor = mSQLiteDatabase.query("activityChats", new String[] { "receiveTime" }, where, null, null, null, orderByStr, limitStr);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int receiveTimeColumn = cursor.getColumnIndex("receiveTime");

				endtime = cursor.getString(receiveTimeColumn);
			}
			cursor.close();
		}
		// Fallback when no type-below-2 row exists (or its receiveTime is null): if any row with
		// type below 4 has sendSuccess = 1, a fixed timestamp string is returned; otherwise the
		// result stays null.
		if(endtime == null){
			where = "activityId = " + activityId + " and type < 4 and sendMemberId = " + sendMemberId + " and sendSuccess = 1";
			cursor = mSQLiteDatabase.query("activityChats", new String[] { "receiveTime" }, where, null, null, null, orderByStr, limitStr);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					endtime = "2012-01-02 01:01:01";
				}
				cursor.close();
			}
		}

		mDatabaseHelper.close();
		return endtime;
	}

	/**
	 * 读取地图搜索历史
	 * 
	 * @return
	 * */
	public ArrayList<String> getSearchHistory() {
		// Reads every stored search with no ordering given.
		SQLiteDatabase mSqLiteDatabase = mDatabaseHelper.open();
		Cursor cursor = mSqLiteDatabase.query("mapsearchhistory", null, null, null, null, null, null);
		// Stays null when the table is empty, rather than becoming an empty list.
		ArrayList<String> searchs = null;
		if (cursor != null && cursor.moveToFirst()) {
			searchs = new ArrayList<String>();
			do {
				String s = cursor.getString(cursor.getColumnIndex("searchname"));
				searchs.add(s);
			} while (cursor.moveToNext());
		}
		cursor.close();
		mDatabaseHelper.close();
		return searchs;
	}

	/**
	 * 获取某次活动中的聊天内容列表
	 * 
	 * @param activityId
	 *            活动id
	 * @return
	 */
	public ArrayList<MessageEntity> getChatMsgList(int activityId) {
		ArrayList<MessageEntity> messageList = null;
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		// Limited to this activity, types below 4, and the signed-in member's own stored rows.
		String where = "activityId = " + activityId + " and type < 4 and sendMemberId = " + UrlConnect.getMember().getId();
		String orderByStr = "createTime desc";
		// The newest 20 rows by createTime form the first page; getMoreChatMsgList loads older
		// ones.
		String limitStr = "0, 20";
		Cursor cursor = mSQLiteDatabase.query("activityChats", null, where, null, null, null, orderByStr, limitStr);
		if (cursor != null) {
			int idColumn = cursor.getColumnIndex("_id");
			int formMemberIdColumn = cursor.getColumnIndex("formMemberId");
			int portraitColumn = cursor.getColumnIndex("portrait");
			int userNameColumn = cursor.getColumnIndex("userName");
			int contentColumn = cursor.getColumnIndex("content");
			int contentTypeColumn = cursor.getColumnIndex("contentType");
			int createTimeColumn = cursor.getColumnIndex("createTime");
			int imageUrlColumn = cursor.getColumnIndex("imageUrl");
			int imageNameColumn = cursor.getColumnIndex("imageName");
			int typeColumn = cursor.getColumnIndex("type");
			int sendSuccessColumn = cursor.getColumnIndex("sendSuccess");
			
			// The query returns newest first, and walking from last to first reverses that, so the
			// list runs from oldest to newest. With 25 messages, it holds the newest 20 with the
			// oldest of those first.
			if (cursor.moveToLast()) {
				messageList = new ArrayList<MessageEntity>();
				do {
					MessageEntity message = new MessageEntity();
					message.setId(cursor.getInt(idColumn));
					message.setContent(cursor.getString(contentColumn));
					message.setMemberId(cursor.getInt(formMemberIdColumn));
					message.setPortrait(cursor.getString(portraitColumn));
					message.setUserName(cursor.getString(userNameColumn));
					message.setContentType(cursor.getInt(contentTypeColumn));
					message.setCreateTime(cursor.getString(createTimeColumn));
					message.setImageUrl(cursor.getString(imageUrlColumn));
					message.setType(cursor.getInt(typeColumn));
					message.setImageName(cursor.getString(imageNameColumn));
					int sendSuccess =  cursor.getInt(sendSuccessColumn);
					// Only a stored 1 counts as sent successfully; any other value gives false.
					message.setSendSuccess(sendSuccess == 1 ? true : false);
					messageList.add(message);
				} while (cursor.moveToPrevious());
			}
			cursor.close();
		}
		mDatabaseHelper.close();
		return messageList;
	}

	/**
	 * 获取某个最后一条聊天id之前的聊天内容列表
	 * 
	 * @param activityId
	 *            活动id
	 * @return
	 */
	public ArrayList<MessageEntity> getMoreChatMsgList(int activityId, int lastId) {
		ArrayList<MessageEntity> messageList = null;
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		// Paging goes by row id: with lastId 50, only rows with _id below 50 are candidates, and
		// the newest 20 of those by createTime are taken.
		String where = "activityId = " + activityId + " and type < 4 and sendMemberId = " + UrlConnect.getMember().getId() + " and _id<" + lastId;
		String orderByStr = "createTime desc";
		String limitStr = "0, 20";
		Cursor cursor = mSQLiteDatabase.query("activityChats", null, where, null, null, null, orderByStr, limitStr);
		if (cursor != null) {
			int idColumn = cursor.getColumnIndex("_id");
			int formMemberIdColumn = cursor.getColumnIndex("formMemberId");
			int portraitColumn = cursor.getColumnIndex("portrait");
			int userNameColumn = cursor.getColumnIndex("userName");
			int contentColumn = cursor.getColumnIndex("content");
			int contentTypeColumn = cursor.getColumnIndex("contentType");
			int createTimeColumn = cursor.getColumnIndex("createTime");
			int imageUrlColumn = cursor.getColumnIndex("imageUrl");
			int imageNameColumn = cursor.getColumnIndex("imageName");
			int typeColumn = cursor.getColumnIndex("type");
			// Read from last to first, as in getChatMsgList, so the page is also oldest first.
			if (cursor.moveToLast()) {
				messageList = new ArrayList<MessageEntity>();
				do {
					MessageEntity message = new MessageEntity();
					message.setId(cursor.getInt(idColumn));
					message.setContent(cursor.getString(contentColumn));
					message.setMemberId(cursor.getInt(formMemberIdColumn));
					message.setPortrait(cursor.getString(portraitColumn));
					message.setUserName(cursor.getString(userNameColumn));
					message.setContentType(cursor.getInt(contentTypeColumn));
					message.setCreateTime(cursor.getString(createTimeColumn));
					message.setImageUrl(cursor.getString(imageUrlColumn));
					message.setType(cursor.getInt(typeColumn));
					message.setImageName(cursor.getString(imageNameColumn));
					// The sendSuccess index is looked up for every row, unlike the other columns,
					// but the result is the same.
					int sendSuccessColumn = cursor.getColumnIndex("sendSuccess");
					int sendSuccess =  cursor.getInt(sendSuccessColumn);
					message.setSendSuccess(sendSuccess == 1 ? true : false);
					messageList.add(message);
				} while (cursor.moveToPrevious());
			}
			cursor.close();
		}
		mDatabaseHelper.close();
		return messageList;
	}

	/**
	 * Stores the participants in joinners and then joins them to contact by mobile, reporting
	 * which list positions belong to people in the address book.
	 */
	public ArrayList<HashMap<String, String>> getJoinnerInContact(ArrayList<ActivityUser> users) {
		ArrayList<HashMap<String, String>> list = null;
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		mSQLiteDatabase.beginTransaction();
		String where = null;
		String[] whereArgs = null;
		// A null where clause deletes every row, so joinners holds only the current call's
		// participants.
		mSQLiteDatabase.delete("joinners", where, whereArgs);
		for (int i = 0; i < users.size(); i++) {
			ContentValues content = new ContentValues();
			// listIndex records the position in users so that each result can be tied back to its
			// participant.
			content.put("listIndex", i);
			content.put("mobile", users.get(i).getMobile());
			content.put("memberId", users.get(i).getUserId());
			mSQLiteDatabase.insert("joinners", null, content);
		}
		mSQLiteDatabase.setTransactionSuccessful();
		// The transaction is ended before the join runs, so the query sees the newly inserted
		// rows.
		mSQLiteDatabase.endTransaction();
		// group by listIndex gives one row per participant even if several contacts share the
		// mobile, ordered by position descending. For users [A, B, C] where only A and C are in
		// the contacts, the rows are (2, C's name) and then (0, A's name).
		String sql = "select distinct joinners.[listIndex], contact.[contactName] from joinners, contact where joinners.[mobile] = contact.[mobile] group by listIndex order by listIndex desc";
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		HashMap<String, String> map;
		if (null != cursor && cursor.moveToFirst()) {
			list = new ArrayList<HashMap<String, String>>();
			do {
				map = new HashMap<String, String>();
				// The position is stored in the map as a string.
				map.put("listIndex", cursor.getInt(0) + "");
				map.put("contactName", cursor.getString(1));
				list.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		mDatabaseHelper.close();
		return list;
	}

	/**
	 * 保存活动列表信息到sqlite
	 * @param categoryListId
	 * @param activityDetailsList
	 */
	public void saveActivityDetails(int categoryListId, ArrayList<ActivityDetails> activityDetailsList) {
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		mSQLiteDatabase.beginTransaction();
		// Only rows of this category list are removed before reinserting, so cached lists of other
		// categories are kept.
		String whereClause = "CategoryListId="+categoryListId;	
		mSQLiteDatabase.delete("activityDetails", whereClause, null);
		
		ContentValues content = null;
		for(ActivityDetails details : activityDetailsList){
			content = new ContentValues();
			content.put("ActivityId", details.getActivityId());
			content.put("ActivityName", details.getActivityName());
			content.put("BeginDate", details.getBeginDate());
			content.put("JoinnerQty", details.getJoinnerQty());
			content.put("PositionName", details.getPositionName());
			content.put("CategoryId", details.getCategoryId());
			// The category list comes from the argument, not from the details object, so every row
			// is filed under the list that was passed in.
			content.put("CategoryListId", categoryListId);
			
			mSQLiteDatabase.insert("activityDetails", null, content);
		}
		
		mSQLiteDatabase.setTransactionSuccessful();
		mSQLiteDatabase.endTransaction();
		mDatabaseHelper.close();
	}

	//查询一般活动的列表
	public ArrayList<ActivityDetails> getActivityDetailsByCategoryId(int categoryListId) {
		ArrayList<ActivityDetails> activityDetailsList = null;
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		// A null limit means every cached row of this category list is returned.
		String selection = "CategoryListId="+categoryListId;
		String limit = null;
		ActivityDetails details = null;
		Cursor cursor = mSQLiteDatabase.query("activityDetails", 
				new String[]{"ActivityId", "ActivityName", "BeginDate",
				"JoinnerQty", "PositionName", "CategoryId", 
				}, selection, null, null, null, null, limit);
		
		if(cursor != null){
			int activityidColumnIndex = cursor.getColumnIndex("ActivityId");
			int activityNameColumnIndex = cursor.getColumnIndex("ActivityName");
			int beginDateColumnIndex = cursor.getColumnIndex("BeginDate");
			int joinnerQtyColumnIndex = cursor.getColumnIndex("JoinnerQty");
			int positionNameColumnIndex = cursor.getColumnIndex("PositionName");
			int categoryIdColumnIndex = cursor.getColumnIndex("CategoryId");
			
			if (cursor.moveToFirst()) {
				// The list is created only when at least one row exists; otherwise null is
				// returned.
				activityDetailsList = new ArrayList<ActivityDetails>();
				do{
					details = new ActivityDetails();
					details.setActivityId(cursor.getInt(activityidColumnIndex));
					details.setActivityName(cursor.getString(activityNameColumnIndex));
					details.setBeginDate(cursor.getString(beginDateColumnIndex));
					details.setJoinnerQty(cursor.getInt(joinnerQtyColumnIndex));
					details.setPositionName(cursor.getString(positionNameColumnIndex));
					details.setCategoryId(cursor.getInt(categoryIdColumnIndex));
					activityDetailsList.add(details);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		mDatabaseHelper.close();
		return activityDetailsList;
	}
	
	/**
	 * 修改聊天时间戳
	 * @param chatMsgId
	 * @param sendTime
	 */
	public void updateChatMsg(long chatMsgId, String sendTime) {
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		ContentValues values = new ContentValues();
		values.put("createTime", sendTime);
		// Targets one chat row by _id, such as the id returned by saveChatMsg(MessageEntity, int).
		mSQLiteDatabase.update("activityChats", values, "_id="+chatMsgId, null);
		mSQLiteDatabase.close();
	}
	
	public void updateChatMsg(String imageUrl, long chatMsgId, String sendTime){
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		ContentValues values = new ContentValues();
		values.put("createTime", sendTime);
		// Same as the two-argument form but also stores the image URL with the new time.
		values.put("imageUrl", imageUrl);
		mSQLiteDatabase.update("activityChats", values, "_id="+chatMsgId, null);
		mSQLiteDatabase.close();
	}
	
	public void updateChatMsg(long chatMsgId, int sendSuccess){
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		ContentValues values = new ContentValues();
		// getChatMsgList reads a stored 1 as sent successfully, and getLastChatMsgTime's fallback
		// looks only at rows with 1.
		values.put("sendSuccess", sendSuccess);
		mSQLiteDatabase.update("activityChats", values, "_id="+chatMsgId, null);
		mSQLiteDatabase.close();
	}

	public void deleteChatMsg(int chatMsgId) {
		SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.open();
		// Removes the single chat row with that _id.
		mSQLiteDatabase.delete("activityChats", "_id="+chatMsgId, null);
		mSQLiteDatabase.close();
	}

}
