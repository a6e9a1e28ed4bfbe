/*
 * Creates and upgrades the app's local SQLite database. On first open, onCreate builds nine tables
 * for members, friends, contacts, activity chats, joinners, activity details, users, activity
 * pictures and map search history. An upgrade from version 1 drops every table, resets two stored
 * preference values and then calls onCreate to rebuild the tables. Callers get the database
 * through open(), and that call makes SQLiteOpenHelper run onCreate or onUpgrade when needed.
 */
package com.zenmedor.yaodazi.base.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenmedor.yaodazi.YaoDaziApplication;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "yaodazi.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, but onUpgrade only
	 * acts when the old version is 1.
	 */
	public static final int DB_VERSION = 2;

	/**
	 * The file opened is always DB_NAME, because that is the name passed to the superclass.
	 */
	public DatabaseHelper(Context context, String dbName) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * The first call creates or upgrades the file through onCreate or onUpgrade, and the same
	 * helper instance is returned on later calls.
	 */
	public SQLiteDatabase open() throws SQLException {
		return this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table member ("
				+ "id integer, mobile varchar(20), username varchar(32), portrait varchar(32))");
		// The _id INTEGER PRIMARY KEY column aliases the rowid, so SQLite assigns it when an
		// insert leaves it out.
		db.execSQL("create table friends ("
				+ "_id INTEGER PRIMARY KEY, contactId integer, memberId integer default 0, mobile varchar(20),"
				+ " contactName varchar(32), username varchar(32), portrait varchar(32),"
				+ " linkCount integer default 0, sortKey varchar(32), version integer)");
		db.execSQL("create table contact (contactId integer, mobile varchar(20)," +
				" contactName varchar(32), sortKey varchar(32), version integer)");
		// sendSuccess defaults to 1, so a row inserted without the column counts as sent.
		db.execSQL("create table activityChats ("
				+ "_id INTEGER PRIMARY KEY, sendMemberId integer, activityId integer, formMemberId integer,"
				+ " portrait varchar(32), userName varchar(32), content text,"
				+ " contentType integer,createTime timestamp,imageName varchar(32),"
				+ " imageUrl varchar(32), type integer, receiveTime timestamp,"
				+ " sendSuccess integer default 1)");
		db.execSQL("create table joinners (memberid integer, listIndex integer, mobile varchar(32))");
		db.execSQL("create table activityDetails (" +
						"ActivityId integer, " +
						"ActivityName varchar(32), " +
						"DetailDescription text, " +
						"BeginDate timestamp, " +
						"BeginWeek varchar(32), " +
						"EndDate timestamp, " +
						"PositionName text, " +
						"CreatorName varchar(32), " +
						"CreatorContact varchar(32), " +
						"FavoriteQty integer, " +
						"JoinnerQty integer, " +
						"Role integer, " +
						"IsJoin integer, " +
						"IsFav integer, " +
						"LogoImage varchar(32), " +
						"Lat varchar(32), " +
						"Lon varchar(32), " +
						"CategoryId integer, " +
						"CategoryListId integer)");
		db.execSQL("create table users (ActivityId integer, IsCreator integer, Portrait varchar(32)," +
				" UserName varchar(32), UserId integer, Mobile varchar(16), contactName varchar(32))");
		db.execSQL("create table activityPics (MemberId integer, PictureUrl varchar(32))");
		db.execSQL("create table mapsearchhistory (_id integer primary key,searchname varchar(32))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only old version 1 is handled; any other old version leaves the schema as it is.
		if(oldVersion == 1) {
			// "if exists" keeps the upgrade from failing when a table is missing.
			db.execSQL("drop table if exists member");
			db.execSQL("drop table if exists friends");
			db.execSQL("drop table if exists contact");
			db.execSQL("drop table if exists activityChats");
			db.execSQL("drop table if exists joinners");
			db.execSQL("drop table if exists activityDetails");
			db.execSQL("drop table if exists users");
			db.execSQL("drop table if exists activityPics");
			db.execSQL("drop table if exists mapsearchhistory");

			SharedPreferences preferences = YaoDaziApplication.getInstance().getSharedPreferences("YAODAZI_Preferences",
					Context.MODE_PRIVATE);
			//获取编辑器
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("loadedLinker", false);
			editor.putString("lastGetActivityListTime", "0");
			// commit() writes the preferences synchronously before the tables are recreated.
			editor.commit();

			// Rebuilds the tables with the current schema, so all local rows from version 1 are
			// discarded.
			onCreate(db);
		}
	}
}
