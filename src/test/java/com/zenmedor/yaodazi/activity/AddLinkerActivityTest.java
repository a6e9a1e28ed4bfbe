/*
 * Tests the contact picker AddLinkerActivity, opened from the joiner page of DetailsActivity. The
 * phone's contacts are served by PhoneBook, a ContentProvider registered under the contacts
 * authority. Helpers imported from DetailsActivityTest set up members, events, joins and logins.
 * invite taps the joiner grid's first item and returns the started intent, linkers waits for the
 * list to reach a given size, and linkButton finds a contact's row button. The tests cover the
 * first visit's upload flag and invitation, filtering by a key typed early, and button labels for
 * joined, invited and new contacts.
 */
package com.zenmedor.yaodazi.activity;

import static com.zenmedor.yaodazi.activity.DetailsActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.*;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.entity.*;
import com.zenmedor.yaodazi.widget.ScrollLayout;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AddLinkerActivityTest {

	/** The phone's contacts as the contacts provider gives them (name, number, sort key, contact id, version). */
	public static class PhoneBook extends ContentProvider {
		/**
		 * This list is static and shared by all tests, which is why setUp clears it.
		 */
		static ArrayList<Object[]> rows = new ArrayList<Object[]>();

		/**
		 * uri, selection and sort order are ignored, and every row is returned under the requested
		 * projection, so each row must match the projection's column count and order.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		/**
		 * Only queries are served, and inserts, updates and deletes change nothing.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() {
		TestSupport.reset();
		PhoneBook.rows.clear();
		// Registering under ContactsContract.AUTHORITY routes the app's contact queries to
		// PhoneBook.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	@Test
	public void theFirstVisitUploadsThePhoneBookAndThePickIsInvited() throws Exception {
		Member creator = member("阿强");
		Member wang = member("老王");
		int id = hikeWithTwoContacts(creator, wang);
		DetailsActivity details = open(id).get();
		Intent toPick = invite(details);
		AddLinkerActivity pick = Robolectric.buildActivity(AddLinkerActivity.class, toPick).setup().get();
		ListView list = linkers(pick, 2);
		// The picker records in its preferences that the phone book has been loaded once.
		assertTrue(pick.getSharedPreferences("YAODAZI_Preferences", 0).getBoolean("loadedLinker", false));
		linkButton(list, "老王").performClick();
		pick.findViewById(R.id.backBtn).performClick(); // 返回并发送邀请
		assertTrue(pick.isFinishing());

		// The picker's result is handed back to the details screen, which sends the invitation.
		shadowOf(details).receiveResult(toPick, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		waitToast("已成功发送邀请!");
		// The server now lists wang's mobile among the event's inviters.
		assertEquals(wang.getMobile(), fetch(creator, id).getMyInviters().get(0).getMobile());
	}

	@Test
	public void aKeywordTypedBeforeTheFirstListArrivesFiltersIt() throws Exception {
		int id = hikeWithTwoContacts(member("阿强"), member("老王"));
		// Only create() runs here, so the keyword is typed before start and resume load the list.
		ActivityController<AddLinkerActivity> shown = Robolectric.buildActivity(AddLinkerActivity.class, invite(open(id).get())).create();
		((EditText) shown.get().findViewById(R.friends.searchEt)).setText("laowang");
		// Only one of the two contacts matches the sort key laowang.
		ListView list = linkers(shown.start().resume().visible().get(), 1);
		assertEquals("老王", ((Linker) list.getAdapter().getItem(0)).getContactName());
	}

	@Test
	public void laterVisitsUploadTheNewMobilesAndMarkTheInvitedAndTheJoined() throws Exception {
		Member creator = member("阿强");
		Member wang = member("老王");
		Linker li = new Linker();
		// A non-member mobile is made from wang's number with its first two digits replaced by 15.
		li.setMobile("15" + wang.getMobile().substring(2));
		int id = event(creator, "周末爬山", null, li);
		join(wang, id);
		contact("老王", "laowang", wang.getMobile(), 1);
		contact("小李", "xiaoli", li.getMobile(), 2);
		login(creator);
		DetailsActivity details = open(id).get();
		AddLinkerActivity first = Robolectric.buildActivity(AddLinkerActivity.class, invite(details)).setup().get();
		linkers(first, 2);
		first.findViewById(R.id.backBtn).performClick();
		// Leaving without a pick still returns the contact who was already invited.
		ArrayList<Inviter> kept = shadowOf(first).getResultIntent().getParcelableArrayListExtra("inviters");
		assertEquals(li.getMobile(), kept.get(0).getMobile());

		// A new member's contact is added for the second visit, which must upload only this new
		// mobile.
		Member zhao = member("小赵");
		contact("小赵", "xiaozhao", zhao.getMobile(), 3);
		login(creator);
		ListView list = linkers(Robolectric.buildActivity(AddLinkerActivity.class, invite(details)).setup().get(), 3);
		// The contact who joined reads 已参加, the invited one 已邀请, and the new one 选择.
		assertEquals("已参加", linkButton(list, "老王").getText().toString());
		assertEquals("已邀请", linkButton(list, "小李").getText().toString());
		assertEquals("选择", linkButton(list, "小赵").getText().toString());
	}

	/** The creator's hike, the phone book holding the member wang and a non-member; the creator logs in. */
	private static int hikeWithTwoContacts(Member creator, Member wang) throws Exception {
		int id = event(creator, "周末爬山", null);
		contact("老王", "laowang", wang.getMobile(), 1);
		// 小李's number is the same digits as wang's with 15 in front, so it is a mobile that
		// belongs to no member.
		contact("小李", "xiaoli", "15" + wang.getMobile().substring(2), 2);
		login(creator);
		return id;
	}

	private static void contact(String name, String sortKey, String mobile, int contactId) {
		// The row is in PhoneBook's column order: name, mobile, sort key, contact id, version. The
		// version is always 1 here.
		PhoneBook.rows.add(new Object[] { name, mobile, sortKey, contactId, 1 });
	}

	/** Taps the "invite" placeholder of the joiner page: the picker it starts. */
	private static Intent invite(DetailsActivity details) {
		((GridView) ((ScrollLayout) details.findViewById(R.activitydetails.scrolllayout)).getChildAt(0)).performItemClick(null, 0, 0);
		// The tap must start the picker and nothing else.
		Intent toPick = shadowOf(details).getNextStartedActivity();
		assertEquals(AddLinkerActivity.class.getName(), toPick.getComponent().getClassName());
		return toPick;
	}

	/** Waits for the picker's list to hold the given number of rows. */
	private static ListView linkers(AddLinkerActivity pick, final int rows) {
		final ListView list = (ListView) pick.findViewById(R.friends.friendsLv);
		waitFor(new Check() {
			public boolean done() {
				// The adapter is still null until the first list arrives.
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
		assertEquals(rows, list.getAdapter().getCount());
		return list;
	}

	private static Button linkButton(ListView list, String contactName) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (contactName.equals(((Linker) adapter.getItem(i)).getContactName())) {
				// getView with no convert view builds a fresh row for this item, whose button is
				// returned.
				return (Button) adapter.getView(i, null, list).findViewById(R.friendsitem.linkBtn);
			}
		}
		// The assertion fails with the name that was not found in the list.
		throw new AssertionError(contactName);
	}
}
