/*
 * Robolectric tests run the event chat against the test server, using the members creator and
 * joiner, the event activityId and helpers such as say, details, addEvent and waitUntil from
 * ChatTestBase. Every chat is built through start, which pushes its controller onto opened. leave
 * closes the newest chat, and the @After method closes any that remain, so a test can keep several
 * chats open and close them in reverse order. Rows are read from the ChatMessageAdapter wrapped
 * inside the list's header adapter. waitForRows polls until the row count matches and the last row
 * reports a successful send. pullDown feeds the list a synthetic drag while AsyncTask work runs
 * inline.
 */
package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.ActivityDetails;
import com.zenmedor.yaodazi.entity.ActivityUser;
import com.zenmedor.yaodazi.entity.Linker;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.MessageEntity;
import com.zenmedor.yaodazi.entity.form.GetNotReadMessageNumForm;
import com.zenmedor.yaodazi.entity.form.SendMessageForm;
import com.zenmedor.yaodazi.widget.ChatMessageAdapter;

@RunWith(RobolectricTestRunner.class)
public class TalkActivityTest extends ChatTestBase {

	/**
	 * The newest chat is kept last, so leave always removes the one opened most recently.
	 */
	private ArrayList<ActivityController<TalkActivity>> opened = new ArrayList<ActivityController<TalkActivity>>();

	/** Leaving a chat stops its poll thread. */
	@After
	public void leaveAll() {
		// Each leave removes one controller, so the loop ends once every chat opened in the test
		// is closed.
		while (!opened.isEmpty()) {
			leave();
		}
	}

	private TalkActivity start(Intent intent) {
		// setup takes the chat through create, start and resume before the pager frame below.
		ActivityController<TalkActivity> chat = Robolectric.buildActivity(TalkActivity.class, intent).setup();
		opened.add(chat);
		// frames wait for the clock: the pager attaches its pages on the next one
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return chat.get();
	}

	/** The chat as DetailsActivity's "搭 友 杂 话" opens it. */
	private TalkActivity open(Member member) throws Exception {
		// The member is set before the details request, so both the details and the chat act as
		// that member.
		UrlConnect.setMember(member);
		// The extras come from the server's current details, so a joinStatus changed earlier in a
		// test is read fresh.
		ActivityDetails details = details(member, activityId);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class);
		intent.putExtra("activityId", details.getActivityId());
		intent.putExtra("joinnerQty", details.getJoinnerQty());
		intent.putExtra("role", details.getRole());
		intent.putExtra("isTimeOut", details.getIsTimeOut());
		intent.putExtra("joinStatus", details.getJoinStatus());
		intent.putParcelableArrayListExtra("usersList", details.getUsers());
		intent.putParcelableArrayListExtra("inviters", details.getMyInviters());
		intent.putExtra("activityName", details.getActivityName());
		return start(intent);
	}

	/** The chat as MainActivity opens it from an unread message. */
	private TalkActivity fromMessage(int id) {
		// Only the id and "from" 1 are passed, so the chat must fetch the event itself, as
		// openedFromAMessageLoadsTheEventFirst checks.
		UrlConnect.setMember(creator);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class);
		intent.putExtra("activityId", id);
		intent.putExtra("from", 1);
		return start(intent);
	}

	private void leave() {
		// Pause, stop and destroy are called in lifecycle order on the popped controller.
		opened.remove(opened.size() - 1).pause().stop().destroy();
	}

	private static ChatMessageAdapter chat(TalkActivity activity) {
		ListView list = (ListView) activity.findViewById(R.talkActivity.chatList);
		// The list's adapter is a HeaderViewListAdapter because the list carries a header, so the
		// chat adapter must be unwrapped from it.
		return (ChatMessageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View row(TalkActivity activity, int row) {
		// A null convertView makes the adapter build a fresh row, so the returned view reflects
		// the item's current state.
		return chat(activity).getView(row, null, (ListView) activity.findViewById(R.talkActivity.chatList));
	}

	private static String text(TalkActivity activity, int row) {
		return chat(activity).getItem(row).getContent();
	}

	/** Waits until the chat shows that many rows, the last one sent or received. */
	private static void waitForRows(final TalkActivity activity, final int rows) throws Exception {
		waitUntil(new Check() {
			boolean ok() {
				// The count alone could match while the last message is still waiting for the
				// server. Checking isSendSuccess on that row waits out the send.
				return chat(activity).getCount() == rows && chat(activity).getItem(rows - 1).isSendSuccess();
			}
		});
	}

	private static int unread(Member member) throws Exception {
		GetNotReadMessageNumForm form = new GetNotReadMessageNumForm();
		form.setMemberId(member.getId());
		return UrlConnect.getMyMessageNum(form);
	}

	@Test
	public void twoMembersChat() throws Exception {
		// The joiner's text, with type 0, reaches the server before the creator opens the chat, so
		// it arrives through the chat's own loading.
		say(joiner, activityId, 0, "早上好");
		TalkActivity activity = open(creator);
		waitForRows(activity, 1);
		assertEquals("早上好", text(activity, 0));

		EditText input = (EditText) activity.findViewById(R.talkActivity.sendMsg_et);
		input.setText("我到了");
		activity.findViewById(R.talkActivity.sendMsgBtn).performClick();
		waitForRows(activity, 2);
		input.setText("在哪");
		// An Enter key press sends just like the button and produces the third row.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitForRows(activity, 3);
		leave();

		// reopened: the history comes from the phone, then the poll appends the newer line
		activity = open(creator);
		// The three rows are counted at once, with no wait, before the poll below adds anything.
		assertEquals(3, chat(activity).getCount());
		say(joiner, activityId, 0, "马上到");
		waitForRows(activity, 4);
		assertEquals("马上到", text(activity, 3));

		// the other member's phone receives what was sent here
		activity = open(joiner);
		// This chat opens as the joiner while the creator's stays open. It waits for the creator's
		// two lines, in the order they were sent.
		waitForRows(activity, 2);
		assertEquals("我到了", text(activity, 0));
		assertEquals("在哪", text(activity, 1));
	}

	@Test
	public void textWithFormCharactersArrivesWhole() throws Exception {
		TalkActivity activity = open(creator);
		((EditText) activity.findViewById(R.talkActivity.sendMsg_et)).setText("AA制 50% + 车费&门票=100");
		activity.findViewById(R.talkActivity.sendMsgBtn).performClick();
		waitForRows(activity, 1);
		activity = open(joiner);
		waitForRows(activity, 1);
		assertEquals("AA制 50% + 车费&门票=100", text(activity, 0));
	}

	@Test
	public void failedSendsShowResendAndResendingReplacesThem() throws Exception {
		// opened for an event the server does not know yet: the sends are refused
		int unknownId = activityId + 1;
		final TalkActivity activity = fromMessage(unknownId);
		((EditText) activity.findViewById(R.talkActivity.sendMsg_et)).setText("有人吗");
		activity.findViewById(R.talkActivity.sendMsgBtn).performClick();
		activity.findViewById(R.talkActivity.sendImgBtn).performClick();
		pickPicture(activity);
		// Only the count is awaited, because both sends fail and no row ever reports success.
		waitUntil(new Check() {
			boolean ok() {
				return chat(activity).getCount() == 2;
			}
		});
		View resendText = row(activity, 0).findViewById(R.msgItem.reSendBtn);
		assertEquals(View.VISIBLE, resendText.getVisibility());
		assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.msgItem.reSendImgBtn).getVisibility());

		// once the server has that event, resending succeeds and replaces the row
		assertEquals(unknownId, addEvent(creator, 2));
		resendText.performClick();
		// After the resend there are still two rows. The failed image row moves to index 0 and the
		// resent text is appended at index 1 with no resend button.
		waitForRows(activity, 2);
		assertEquals("有人吗", text(activity, 1));
		assertFalse(chat(activity).getItem(0).isSendSuccess());
		assertEquals(View.GONE, row(activity, 1).findViewById(R.msgItem.reSendBtn).getVisibility());
	}

	@Test
	public void sendsAnImageFromTheGalleryAndOpensIt() throws Exception {
		TalkActivity activity = open(creator);
		activity.findViewById(R.talkActivity.sendImgBtn).performClick();
		pickPicture(activity);
		waitForRows(activity, 1);
		MessageEntity sent = chat(activity).getItem(0);
		// A sent picture's URL points into the server's /upload/ path.
		assertTrue(sent.getImageUrl().startsWith(TestSupport.server().getBaseUrl() + "/upload/"));
		waitForToast("发送图片成功!");

		row(activity, 0).findViewById(R.msgItem.imgContent).performClick();
		Intent pic = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityPic.class.getName(), pic.getComponent().getClassName());
		assertEquals(sent.getImageUrl(), pic.getStringExtra("imageUrl"));
		// isCreator is true because this chat was opened as the creator.
		assertTrue(pic.getBooleanExtra("isCreator", false));
	}

	/** A file stands where the picture cache folder belongs: the picture is sent and shown, no thread dies. */
	@Test
	public void aBlockedPictureCacheStopsNothing() throws Exception {
		// A plain file is created where the cache folder would be, so no directory can be made at
		// that path.
		File cache = new File(Environment.getExternalStorageDirectory(), "yaodazi/imageCache");
		cache.getParentFile().mkdirs();
		new FileOutputStream(cache).close();
		// A one-slot array lets the anonymous handler record a throwable that the test reads
		// afterwards.
		final Throwable[] died = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable e) {
				died[0] = e;
			}
		});
		try {
			TalkActivity activity = open(creator);
			activity.findViewById(R.talkActivity.sendImgBtn).performClick();
			pickPicture(activity);
			waitForToast("发送图片成功!");
			// Building the row makes the chat show the picture while the cache path is blocked.
			row(activity, 0);
			// settle lets background work end before the handler is restored and checked.
			TestSupport.settle();
		} finally {
			// The earlier default handler is put back even if the body throws, so later tests are
			// unaffected.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(null, died[0]);
	}

	/** A picture whose download broke off midway is fetched whole when the chat shows it. */
	@Test
	public void aPictureBrokenOffMidwayIsFetchedAgain() throws Exception {
		String name = UrlConnect.uploadImage(jpeg());
		TalkActivity activity = open(creator);
		// The chat is handed the broken-off download of 100 bytes for the uploaded name, on an
		// ImageView that is not on screen.
		activity.setChatImage(brokenOff(name, new byte[100]), new ImageView(activity));
		TestSupport.settle();

		SendMessageForm form = new SendMessageForm();
		form.setActivityId(activityId);
		form.setMemberId(joiner.getId());
		// contentType 1 together with imageName sends the uploaded picture as the joiner's
		// message.
		form.setContentType(1);
		form.setImageName(name);
		UrlConnect.sendMessage(form);
		waitForRows(activity, 1);
		row(activity, 0);
		final File cached = new File(Environment.getExternalStorageDirectory(),
				"yaodazi/imageCache/upload_" + name);
		final int whole = jpeg().length;
		waitUntil(new Check() {
			boolean ok() {
				// The wait ends only once the cached file is as long as the full jpeg, so the
				// partial 100-byte copy must have been replaced.
				return cached.length() == whole;
			}
		});
	}

	@Test
	public void pullingDownLoadsOlderMessages() throws Exception {
		// Twenty-five messages are sent, and every third (3, 6 … 24, eight of them) uses type 1.
		// The text checks below skip those.
		for (int i = 1; i <= 25; i++) {
			say(joiner, activityId, i % 3 == 0 ? 1 : 0, "第" + i + "条");
		}
		TalkActivity activity = open(creator);
		waitForRows(activity, 25);
		leave();

		TalkActivity again = open(creator);
		// The reopened chat shows the newest 20 messages, numbers 6 to 25, so row 1 holds the 7th.
		assertEquals(20, chat(again).getCount());
		assertEquals("第7条", text(again, 1));
		pullDown(again);
		// The pull adds the five older messages, which puts message i at row i - 1.
		assertEquals(25, chat(again).getCount());
		for (int i = 1; i <= 25; i++) {
			if (i % 3 != 0) {
				assertEquals("第" + i + "条", text(again, i - 1));
			}
		}
		pullDown(again);
		// A second pull finds nothing older and leaves the count at 25.
		assertEquals(25, chat(again).getCount());
	}

	/** The finger drags from the top well past the header and lets go; a frame is laid out before the worker's answer. */
	private static void pullDown(TalkActivity activity) throws Exception {
		ListView list = (ListView) activity.findViewById(R.talkActivity.chatList);
		// The list must be scrolled to its top, or the drag would scroll the list instead of
		// pulling the header.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// An executor that runs each task on the calling thread makes the load triggered by the
		// release finish during dispatch.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable worker) {
				worker.run();
			}
		});
		// The finger goes down at y 10 and moves down to 1200. The last 1200 is sent as ACTION_UP,
		// and events are spaced 50 ms apart.
		int[] ys = { 10, 20, 300, 600, 900, 1200, 1200 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action, 150, ys[i], 0));
		}
		// Passing null restores the normal AsyncTask executor for the rest of the test.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The list is measured at its current size and laid out again, then idling runs the work
		// that was posted.
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void joinerPageListsTheCreatorFirstAndInvites() throws Exception {
		TalkActivity activity = open(joiner);
		ListView joiners = (ListView) activity.findViewById(R.talkActivity.joinner_Lv);
		// The creator is the joiner list's first entry, and its row shows the creator label.
		assertEquals(creator.getId(), ((ActivityUser) joiners.getAdapter().getItem(0)).getUserId());
		View first = joiners.getAdapter().getView(0, null, joiners);
		assertEquals(View.VISIBLE, first.findViewById(R.joinnerItem.creator_tx).getVisibility());

		activity.findViewById(R.talkActivity.linkBtn).performClick();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(AddLinkerActivity.class.getName(), pick.intent.getComponent().getClassName());
		// AddLinkerActivity goes back with one picked contact
		Linker friend = new Linker();
		friend.setMobile(mobile());
		ArrayList<Linker> picked = new ArrayList<Linker>();
		picked.add(friend);
		Intent result = new Intent().putParcelableArrayListExtra("linkerList", picked);
		// The result carries the picked contact list and a realName extra, as AddLinkerActivity
		// would return them.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, result.putExtra("realName", "小张"));
		waitForToast("已成功发送邀请!");
		// the friend signs up and finds the invitation
		assertEquals(1, unread(register("小王", friend.getMobile())));
	}

	@Test
	public void creatorTogglesRegistrationAndIsOnlineWhileInTheChat() throws Exception {
		TalkActivity activity = open(creator);
		TextView label = (TextView) activity.findViewById(R.talkActivity.stopJoin_tx);
		assertEquals("截止报名", label.getText().toString());
		// The creator's tap closes registration. The label flips and the server's joinStatus
		// becomes 0.
		activity.findViewById(R.talkActivity.stopJoinLy).performClick();
		waitForToast("截止报名成功, 搭友不能再参加这个活动!");
		assertEquals("开启报名", label.getText().toString());
		assertEquals(0, details(creator, activityId).getJoinStatus());
		// While registration is closed, the invite button only shows the refusal toast.
		activity.findViewById(R.talkActivity.linkBtn).performClick();
		waitForToast("对不起，活动已停止报名！");
		activity.findViewById(R.talkActivity.stopJoinLy).performClick();
		waitForToast("已开启报名!");
		assertEquals(1, details(creator, activityId).getJoinStatus());

		// online: no unread-chat message while in the chat, one after leaving it
		int before = unread(creator);
		say(joiner, activityId, 0, "在吗");
		assertEquals(before, unread(creator));
		leave();
		// settle lets the work started by leaving finish before the next message, so the server
		// sees the creator as gone.
		TestSupport.settle();
		say(joiner, activityId, 0, "在吗?");
		assertEquals(before + 1, unread(creator));
	}

	@Test
	public void openedFromAMessageLoadsTheEventFirst() throws Exception {
		TalkActivity live = fromMessage(activityId);
		// The joiner count reads "2", the creator and the joiner, once the event has loaded.
		waitForText((TextView) live.findViewById(R.talkActivity.joinnerCount_tx), "2");
		assertEquals(View.VISIBLE, live.findViewById(R.talkActivity.stopJoinLy).getVisibility());
		// an event that is over: no registration toggle, even for its creator
		TalkActivity over = fromMessage(addEvent(creator, -1));
		waitForText((TextView) over.findViewById(R.talkActivity.joinnerCount_tx), "1");
		assertEquals(View.GONE, over.findViewById(R.talkActivity.stopJoinLy).getVisibility());
	}
}
