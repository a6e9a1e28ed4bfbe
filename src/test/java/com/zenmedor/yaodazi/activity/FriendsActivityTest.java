package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.form.GetNotReadMessageForm;

/**
 * J13's friend picker on a new phone: it uploads the phone book and lists the registered friends
 * first, then phone contacts; search; select; the real-name dialog for the first contact; the picks
 * go back to AddActivity; the contact who registers later is told the typed name.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {

	private String contactMobile;

	@Before
	public void setUp() throws MobileError {
		TestSupport.reset();
		String friendMobile = Fixtures.register("老王");
		String otherMobile = Fixtures.register("老赵");
		Fixtures.login(Fixtures.register("小张"));
		contactMobile = Fixtures.newMobile();
		Fixtures.phoneBook(new String[][] { { "李四", contactMobile }, { "王五", friendMobile },
				{ "赵六", otherMobile }, { "家", "010-6234 5678" } });
	}

	@Test
	public void picksFriendsAndContactsForANewEvent() throws MobileError {
		AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
		((EditText) add.findViewById(R.addActivity.activity_name_et)).setText("周末爬山");
		add.findViewById(R.addActivity.loadcontactBtn).performClick();
		Intent toFriends = shadowOf(add).getNextStartedActivity();
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, toFriends).setup().visible().get();
		TestSupport.settle();

		// the registered friends first, under the members label; then the contact under its own
		ListView list = (ListView) friends.findViewById(R.friends.friendsLv);
		assertEquals(3, list.getAdapter().getCount());
		View friendRow = list.getAdapter().getView(0, null, list);
		assertEquals("王五", text(friendRow.findViewById(R.friendsitem.contactname_tx)));
		assertEquals(View.VISIBLE, friendRow.findViewById(R.friendsitem.yaodaziTx).getVisibility());
		View contactRow = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, contactRow.findViewById(R.friendsitem.contactTx).getVisibility());

		// search by part of the number: only the contact is left, labelled as a contact
		((EditText) friends.findViewById(R.friends.searchEt)).setText(contactMobile.substring(5));
		TestSupport.settle();
		assertEquals(1, list.getAdapter().getCount());
		contactRow = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, contactRow.findViewById(R.friendsitem.yaodaziTx).getVisibility());
		assertEquals(View.VISIBLE, contactRow.findViewById(R.friendsitem.contactTx).getVisibility());

		// picking the first contact asks for the inviter's real name
		contactRow.findViewById(R.friendsitem.linkBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("\"周末爬山\"活动。", text(dialog.findViewById(R.invite.acitivtyName)));
		((EditText) dialog.findViewById(R.invite.realName)).setText("张三");
		dialog.findViewById(R.invite.affirmBtn).performClick();
		assertEquals("张三", friends.getSharedPreferences("YAODAZI_Preferences", 0).getString("realName", ""));

		((EditText) friends.findViewById(R.friends.searchEt)).setText("");
		TestSupport.settle();
		list.getAdapter().getView(0, null, list).findViewById(R.friendsitem.linkBtn).performClick();

		// back returns both picks and the name to AddActivity
		friends.findViewById(R.id.backBtn).performClick();
		Intent result = shadowOf(friends).getResultIntent();
		assertEquals("张三", result.getStringExtra("realName"));
		shadowOf(add).receiveResult(toFriends, shadowOf(friends).getResultCode(), result);
		String info = text(add.findViewById(R.addActivity.addLinkLyinfo_tx));
		assertTrue(info, info.contains("李四") && info.contains("王五"));

		// no contact twice on the other invite screen; the new event invites both
		assertEquals(3, ((ListView) Fixtures.openLinkers().findViewById(R.friends.friendsLv)).getAdapter().getCount());
		((EditText) add.findViewById(R.addActivity.description_et)).setText("早上八点出发");
		assertEquals(2, Fixtures.submit(add, null).getMyInviters().size());

		// the contact who registers afterwards is told the name typed for the invitation
		Fixtures.register("李四", contactMobile);
		GetNotReadMessageForm form = new GetNotReadMessageForm();
		form.setMemberId(UrlConnect.getMember().getId());
		assertEquals("张三邀请你参加活动“周末爬山”", UrlConnect.getMyMessageList(form).get(0).getMessageContent());
	}

	@Test
	public void aKeywordTypedWhileTheListLoadsFiltersTheListThatArrives() {
		AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
		add.findViewById(R.addActivity.loadcontactBtn).performClick();
		ActivityController<FriendsActivity> shown = Robolectric.buildActivity(FriendsActivity.class, shadowOf(add).getNextStartedActivity()).create();
		((EditText) shown.get().findViewById(R.friends.searchEt)).setText(contactMobile.substring(5));
		shown.start().resume().visible();
		TestSupport.settle();
		assertEquals(1, ((ListView) shown.get().findViewById(R.friends.friendsLv)).getAdapter().getCount());
	}

	@Test
	public void opensOnAPhoneWithNoContacts() {
		Fixtures.phoneBook(new String[0][]);
		AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
		add.findViewById(R.addActivity.loadcontactBtn).performClick();
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		TestSupport.settle();
		assertEquals(0, ((ListView) friends.findViewById(R.friends.friendsLv)).getAdapter().getCount());
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
