/*
 * Checks the member profile screen that is reached from an event's joiner grid. It builds three
 * members and their events with helpers statically imported from DetailsActivityTest and with
 * UrlConnect.addFavorite, logs in as a joiner, opens the event details and taps the creator in the
 * grid. It then drives the UsersActivity that this tap starts. For each of four profile buttons,
 * list() taps the button, builds the UsersActivityList from the intent it started and waits until
 * its ListView has an adapter. names() then joins the activity names in adapter order, so one
 * assertEquals checks both the content and the order.
 */
package com.zenmedor.yaodazi.activity;

import static com.zenmedor.yaodazi.activity.DetailsActivityTest.*;
import static com.zenmedor.yaodazi.R.usersActivity.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.*;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.*;
import com.zenmedor.yaodazi.entity.form.ActivityActionForm;
import com.zenmedor.yaodazi.widget.ScrollLayout;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UsersActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void aJoinersProfileListsTheirCreatedJoinedInterestingAndCommonEvents() throws Exception {
		Member qiang = member("阿强");
		Member me = member("小美");
		Member jie = member("阿杰");
		// qiang creates two events: the hike and a night run that starts 30 * HOUR from now, which
		// together make up his created list.
		int hike = event(qiang, "周末爬山", null);
		event(qiang, "夜跑", new Date(System.currentTimeMillis() + 30 * HOUR));
		// qiang joins an event of jie's; this is the only entry expected in his joined list.
		join(qiang, event(jie, "看电影", null));
		int hotpot = event(jie, "吃火锅", null);
		// me joining qiang's hike makes the hike the one event the two share, as the
		// sameActivityBtn list shows.
		join(me, hike);
		// qiang marks jie's hotpot as a favourite, which makes it the one entry of his interesting
		// list.
		ActivityActionForm fav = new ActivityActionForm();
		fav.setActivityId(hotpot);
		fav.setMemberId(qiang.getId());
		UrlConnect.addFavorite(fav);
		login(me);
		DetailsActivity details = open(hike).get();
		assertEquals("退 出 活 动", text(details, R.activitydetails.bottomBtn)); // as a joiner
		// my page of joiners: the invite placeholder, then the creator
		((GridView) ((ScrollLayout) details.findViewById(R.activitydetails.scrolllayout)).getChildAt(0)).performItemClick(null, 1, 1);
		// The creator tap started an intent; setup() runs the profile from that intent as the app
		// would open it.
		UsersActivity profile = Robolectric.buildActivity(UsersActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
		assertEquals("阿强", text(profile, userName_tx));

		// Each expected string lists names in the adapter's order, so a change in item order fails
		// these asserts as surely as a wrong item does.
		assertEquals("周末爬山,夜跑", names(list(profile, submitActivityBtn)));
		assertEquals("看电影", names(list(profile, joinActivityBtn)));
		assertEquals("吃火锅", names(list(profile, xingquActivityBtn)));
		assertEquals("周末爬山", names(list(profile, sameActivityBtn)));
	}

	/** Taps a profile button and runs the list it starts until the list has come back. */
	private static UsersActivityList list(UsersActivity profile, int button) {
		profile.findViewById(button).performClick();
		final UsersActivityList list = Robolectric.buildActivity(UsersActivityList.class,
				shadowOf(profile).getNextStartedActivity()).create().start().resume().get();
		// The adapter stays null until the list has come back, so waitFor keeps checking until it
		// is set.
		waitFor(new Check() {
			public boolean done() {
				return ((ListView) list.findViewById(R.usersActivityList.lisView)).getAdapter() != null;
			}
		});
		return list;
	}

	private static String names(UsersActivityList list) {
		ListAdapter adapter = ((ListView) list.findViewById(R.usersActivityList.lisView)).getAdapter();
		String names = "";
		// A null adapter gives an empty string instead of throwing, so a missing list fails as a
		// readable assert mismatch.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names += (i > 0 ? "," : "") + ((ActivityDetails) adapter.getItem(i)).getActivityName();
		}
		return names;
	}
}
