package com.zenmedor.yaodazi.activity;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.LoginForm;
import com.zenmedor.yaodazi.entity.form.RegisterForm;

/**
 * Helpers of the create-event tests: members made through the app's UrlConnect, phone contacts
 * brought into the app's database the app's own way, and a settle that lets frames run (the tests
 * pause the Choreographer, because the loading dialog's swinging image never ends).
 */
public class Fixtures {

	static String newMobile() {
		return "13" + (100000000 + (int) (Math.random() * 899999999));
	}

	static String register(String userName) throws MobileError {
		String mobile = newMobile();
		RegisterForm form = new RegisterForm();
		form.setMobile(mobile);
		form.setPassWord("abcd12");
		form.setUserName(userName);
		UrlConnect.register(form);
		return mobile;
	}

	static void login(String mobile) throws MobileError {
		LoginForm form = new LoginForm();
		form.setMobile(mobile);
		form.setPassWord("abcd12");
		UrlConnect.login(form);
	}

	/** Runs what the app's threads post, and 100 ms of frames, until nothing is left (bounded). */
	static void settle() {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Serves the given phone rows (name, number) as the phone's contacts and opens
	 * AddLinkerActivity for an event, as DetailsActivity opens it, which uploads them and stores
	 * them with the registered ones marked.
	 */
	static void loadContacts(String[][] contacts) {
		PhoneContacts.rows = contacts;
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddLinkerActivity.class);
		intent.putExtra("activityId", 1);
		intent.putExtra("realName", "");
		intent.putExtra("activityName", "");
		AddLinkerActivity activity = Robolectric.buildActivity(AddLinkerActivity.class, intent).setup().get();
		settle();
		activity.finish();
	}

	/** Test stand-in for the phone's contacts provider: the phone rows a test gives. */
	public static class PhoneContacts extends ContentProvider {

		static String[][] rows;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < rows.length; i++) {
				Object[] row = new Object[projection.length];
				for (int j = 0; j < projection.length; j++) {
					if (projection[j].equals(ContactsContract.CommonDataKinds.Phone.NUMBER)) {
						row[j] = rows[i][1];
					} else if (projection[j].equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)) {
						row[j] = Integer.valueOf(i + 1);
					} else if (projection[j].equals(ContactsContract.RawContacts.VERSION)) {
						row[j] = Integer.valueOf(1);
					} else {
						row[j] = rows[i][0];
					}
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
