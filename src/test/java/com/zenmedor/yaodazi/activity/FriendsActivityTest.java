package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.entity.Linker;

/**
 * J13's friend picker: registered friends first, then phone contacts; search; select; the
 * real-name dialog for the first contact; the picks go back to AddActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {

	private String contactMobile;

	@Before
	public void setUp() throws MobileError {
		TestSupport.reset();
		ShadowChoreographer.setPaused(true);
		String friendMobile = Fixtures.register("老王");
		Fixtures.login(Fixtures.register("小张"));
		contactMobile = Fixtures.newMobile();
		Fixtures.loadContacts(new String[][] { { "李四", contactMobile }, { "王五", friendMobile } });
	}

	@Test
	public void picksFriendsAndContactsForANewEvent() {
		AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
		((EditText) add.findViewById(R.addActivity.activity_name_et)).setText("周末爬山");
		add.findViewById(R.addActivity.loadcontactBtn).performClick();
		Intent toFriends = shadowOf(add).getNextStartedActivity();
		assertEquals("周末爬山", toFriends.getStringExtra("activityName"));
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, toFriends).setup().visible().get();

		// the registered friend first, under the members label; then the contact under its own
		ListView list = (ListView) friends.findViewById(R.friends.friendsLv);
		assertEquals(2, list.getAdapter().getCount());
		View friendRow = list.getAdapter().getView(0, null, list);
		assertEquals("王五", text(friendRow, R.friendsitem.contactname_tx));
		assertEquals("老王", text(friendRow, R.friendsitem.username_tx));
		assertEquals(View.VISIBLE, friendRow.findViewById(R.friendsitem.yaodaziTx).getVisibility());
		View contactRow = list.getAdapter().getView(1, null, list);
		assertEquals(contactMobile, text(contactRow, R.friendsitem.username_tx));
		assertEquals(View.VISIBLE, contactRow.findViewById(R.friendsitem.contactTx).getVisibility());

		// search by part of the number: only the contact is left, labelled as a contact
		((EditText) friends.findViewById(R.friends.searchEt)).setText(contactMobile.substring(5));
		Fixtures.settle();
		assertEquals(1, list.getAdapter().getCount());
		contactRow = list.getAdapter().getView(0, null, list);
		assertEquals("李四", text(contactRow, R.friendsitem.contactname_tx));
		assertEquals(View.GONE, contactRow.findViewById(R.friendsitem.yaodaziTx).getVisibility());
		assertEquals(View.VISIBLE, contactRow.findViewById(R.friendsitem.contactTx).getVisibility());

		// picking the first contact asks for the inviter's real name
		contactRow.findViewById(R.friendsitem.linkBtn).performClick();
		assertEquals("已选择\n再次点击以取消", text(contactRow, R.friendsitem.linkBtn));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("\"周末爬山\"活动。", text(dialog.findViewById(R.invite.acitivtyName)));
		((EditText) dialog.findViewById(R.invite.realName)).setText("张三");
		dialog.findViewById(R.invite.affirmBtn).performClick();
		assertEquals("张三", friends.getSharedPreferences("YAODAZI_Preferences", 0).getString("realName", ""));

		((EditText) friends.findViewById(R.friends.searchEt)).setText("");
		Fixtures.settle();
		list.getAdapter().getView(0, null, list).findViewById(R.friendsitem.linkBtn).performClick();

		// back returns both picks and the name to AddActivity
		friends.findViewById(R.id.backBtn).performClick();
		assertTrue(friends.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(friends).getResultCode());
		Intent result = shadowOf(friends).getResultIntent();
		ArrayList<Linker> picks = result.getParcelableArrayListExtra("linkedList");
		assertEquals(2, picks.size());
		assertEquals("张三", result.getStringExtra("realName"));
		shadowOf(add).receiveResult(toFriends, Activity.RESULT_OK, result);
		String info = text(add.findViewById(R.addActivity.addLinkLyinfo_tx));
		assertTrue(info, info.contains("李四") && info.contains("王五"));
	}

	private static String text(View row, int id) {
		return text(row.findViewById(id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
