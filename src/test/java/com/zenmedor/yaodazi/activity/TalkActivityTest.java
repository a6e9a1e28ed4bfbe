package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.ActivityUser;
import com.zenmedor.yaodazi.entity.Linker;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.MessageEntity;
import com.zenmedor.yaodazi.entity.form.GetNotReadMessageNumForm;
import com.zenmedor.yaodazi.widget.ChatMessageAdapter;

@RunWith(RobolectricTestRunner.class)
public class TalkActivityTest {

	private Member creator;
	private Member joiner;
	private int activityId;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		creator = ChatFixture.register("小李");
		joiner = ChatFixture.register("小张");
		activityId = ChatFixture.addEvent(creator, 2);
		ChatFixture.join(joiner, activityId);
	}

	private ActivityController<TalkActivity> open(Member member) throws Exception {
		ChatFixture.login(member);
		Intent intent = ChatFixture.talkIntent(RuntimeEnvironment.getApplication(),
				ChatFixture.details(member, activityId));
		return Robolectric.buildActivity(TalkActivity.class, intent).setup();
	}

	private static ChatMessageAdapter chat(TalkActivity activity) {
		ListView list = (ListView) activity.findViewById(R.talkActivity.chatList);
		return (ChatMessageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static void waitForRows(final TalkActivity activity, final int rows) throws Exception {
		ChatFixture.waitUntil(new ChatFixture.Check() {
			boolean ok() {
				ChatMessageAdapter adapter = chat(activity);
				if (adapter.getCount() != rows) {
					return false;
				}
				for (int i = 0; i < rows; i++) {
					if (!adapter.getItem(i).isSendSuccess()) {
						return false;
					}
				}
				return true;
			}
		});
	}

	private static String text(TalkActivity activity, int row) {
		return chat(activity).getItem(row).getContent();
	}

	@Test
	public void twoMembersChat() throws Exception {
		ChatFixture.say(joiner, activityId, 0, "早上好");
		ActivityController<TalkActivity> first = open(creator);
		TalkActivity activity = first.get();
		waitForRows(activity, 1);
		assertEquals("早上好", text(activity, 0));
		assertEquals(0, chat(activity).getItem(0).getType());

		EditText input = (EditText) activity.findViewById(R.talkActivity.sendMsg_et);
		input.setText("我到了");
		activity.findViewById(R.talkActivity.sendMsgBtn).performClick();
		waitForRows(activity, 2);
		input.setText("在哪");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitForRows(activity, 3);
		assertEquals("", input.getText().toString());
		assertEquals(2, chat(activity).getItem(2).getType());
		first.pause().stop().destroy();

		// reopened: the history comes from the phone, then the poll appends the newer line
		activity = open(creator).get();
		assertEquals(3, chat(activity).getCount());
		assertEquals("在哪", text(activity, 2));
		ChatFixture.say(joiner, activityId, 0, "马上到");
		waitForRows(activity, 4);
		assertEquals("马上到", text(activity, 3));

		// the other member's phone receives what was sent here
		activity = open(joiner).get();
		waitForRows(activity, 2);
		assertEquals("我到了", text(activity, 0));
		assertEquals("在哪", text(activity, 1));
	}

	@Test
	public void failedSendShowsResendAndResendingReplacesIt() throws Exception {
		// a chat opened from a message for an event the server does not know yet: sends are refused
		ChatFixture.login(creator);
		int unknownId = activityId + 1;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class);
		intent.putExtra("activityId", unknownId);
		intent.putExtra("from", 1);
		final TalkActivity activity = Robolectric.buildActivity(TalkActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.talkActivity.sendMsg_et)).setText("有人吗");
		activity.findViewById(R.talkActivity.sendMsgBtn).performClick();
		ChatFixture.waitUntil(new ChatFixture.Check() {
			boolean ok() {
				return chat(activity).getCount() == 1;
			}
		});
		assertFalse(chat(activity).getItem(0).isSendSuccess());
		ListView list = (ListView) activity.findViewById(R.talkActivity.chatList);
		View row = chat(activity).getView(0, null, list);
		Button resend = (Button) row.findViewById(R.msgItem.reSendBtn);
		assertEquals(View.VISIBLE, resend.getVisibility());

		// the server now has that event: resending succeeds and the row is replaced, not doubled
		assertEquals(unknownId, ChatFixture.addEvent(creator, 2));
		resend.performClick();
		waitForRows(activity, 1);
		assertEquals("有人吗", text(activity, 0));
		row = chat(activity).getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.msgItem.reSendBtn).getVisibility());
	}

	@Test
	public void sendsAnImageFromTheGalleryAndOpensIt() throws Exception {
		TalkActivity activity = open(creator).get();
		activity.findViewById(R.talkActivity.sendImgBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.camera.sdpicBtn).performClick();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		File picked = new File(activity.getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(picked);
		out.write(ChatFixture.jpeg());
		out.close();
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		shadowOf(Looper.getMainLooper()).idle();

		// PicPreViewer shows the compressed picture; its OK hands the bytes back
		ShadowActivity.IntentForResult preview = shadow.getNextStartedActivityForResult();
		assertEquals(PicPreViewer.class.getName(), preview.intent.getComponent().getClassName());
		byte[] bytes = preview.intent.getByteArrayExtra("prebytes");
		shadow.receiveResult(preview.intent, Activity.RESULT_OK, new Intent().putExtra("prebytes", bytes));
		waitForRows(activity, 1);
		MessageEntity sent = chat(activity).getItem(0);
		assertEquals(1, sent.getContentType());
		assertTrue(sent.getImageUrl().startsWith(TestSupport.server().getBaseUrl() + "/upload/"));
		assertTrue(ShadowToast.showedToast("发送图片成功!"));

		ListView list = (ListView) activity.findViewById(R.talkActivity.chatList);
		chat(activity).getView(0, null, list).findViewById(R.msgItem.imgContent).performClick();
		Intent pic = shadow.getNextStartedActivity();
		assertEquals(ActivityPic.class.getName(), pic.getComponent().getClassName());
		assertEquals(sent.getImageUrl(), pic.getStringExtra("imageUrl"));
		assertEquals(activityId, pic.getIntExtra("activityId", 0));
		assertTrue(pic.getBooleanExtra("isCreator", false));
	}

	@Test
	public void pullingDownLoadsOlderMessages() throws Exception {
		for (int i = 1; i <= 25; i++) {
			ChatFixture.say(joiner, activityId, 0, "第" + i + "条");
		}
		ActivityController<TalkActivity> first = open(creator);
		waitForRows(first.get(), 25);
		first.pause().stop().destroy();

		final TalkActivity activity = open(creator).get();
		assertEquals(20, chat(activity).getCount());
		assertEquals("第6条", text(activity, 0));
		ListView list = (ListView) activity.findViewById(R.talkActivity.chatList);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// the finger drags from the top until the header shows and then well past it
		int[] ys = { 10, 20, 300, 600, 900, 1200 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action, 150, ys[i], 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 250, MotionEvent.ACTION_UP, 150, 1200, 0));
		ChatFixture.waitUntil(new ChatFixture.Check() {
			boolean ok() {
				return chat(activity).getCount() == 25;
			}
		});
		assertEquals("第1条", text(activity, 0));
	}

	@Test
	public void joinerPageListsTheCreatorFirstAndInvites() throws Exception {
		TalkActivity activity = open(joiner).get();
		ListView joiners = (ListView) activity.findViewById(R.talkActivity.joinner_Lv);
		ActivityUser first = (ActivityUser) joiners.getAdapter().getItem(0);
		assertEquals(creator.getId(), first.getUserId());
		View row = joiners.getAdapter().getView(0, null, joiners);
		assertEquals(View.VISIBLE, row.findViewById(R.joinnerItem.creator_tx).getVisibility());

		activity.findViewById(R.talkActivity.linkBtn).performClick();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(AddLinkerActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(activityId, pick.intent.getIntExtra("activityId", 0));
		// AddLinkerActivity going back with one picked contact
		String friend = ChatFixture.mobile();
		Linker linker = new Linker();
		linker.setMobile(friend);
		ArrayList<Linker> picked = new ArrayList<Linker>();
		picked.add(linker);
		Intent result = new Intent();
		result.putParcelableArrayListExtra("linkerList", picked);
		result.putExtra("realName", "小张");
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, result);
		ChatFixture.waitUntil(new ChatFixture.Check() {
			boolean ok() {
				return ShadowToast.showedToast("已成功发送邀请!");
			}
		});
		// the friend signs up and finds the invitation
		assertEquals(1, unread(ChatFixture.register("小王", friend)));
	}

	@Test
	public void creatorClosesAndReopensRegistration() throws Exception {
		final TalkActivity activity = open(creator).get();
		final TextView label = (TextView) activity.findViewById(R.talkActivity.stopJoin_tx);
		assertEquals(View.VISIBLE, activity.findViewById(R.talkActivity.stopJoinLy).getVisibility());
		assertEquals("截止报名", label.getText().toString());
		activity.findViewById(R.talkActivity.stopJoinLy).performClick();
		ChatFixture.waitUntil(new ChatFixture.Check() {
			boolean ok() {
				return ShadowToast.showedToast("截止报名成功, 搭友不能再参加这个活动!");
			}
		});
		assertEquals("开启报名", label.getText().toString());
		assertEquals(0, ChatFixture.details(creator, activityId).getJoinStatus());

		activity.findViewById(R.talkActivity.stopJoinLy).performClick();
		ChatFixture.waitUntil(new ChatFixture.Check() {
			boolean ok() {
				return ShadowToast.showedToast("已开启报名!");
			}
		});
		assertEquals("截止报名", label.getText().toString());
		assertEquals(1, ChatFixture.details(creator, activityId).getJoinStatus());
	}

	@Test
	public void onlineWhileInTheChat() throws Exception {
		ActivityController<TalkActivity> chat = open(creator);
		TestSupport.settle();
		int before = unread(creator);
		ChatFixture.say(joiner, activityId, 0, "在吗");
		assertEquals(before, unread(creator));
		chat.pause().stop().destroy();
		TestSupport.settle();
		ChatFixture.say(joiner, activityId, 0, "在吗?");
		assertEquals(before + 1, unread(creator));
	}

	@Test
	public void openedFromAMessageLoadsTheEventFirst() throws Exception {
		TalkActivity live = fromMessage(activityId);
		assertEquals("2", ((TextView) live.findViewById(R.talkActivity.joinnerCount_tx)).getText().toString());
		assertEquals(View.VISIBLE, live.findViewById(R.talkActivity.stopJoinLy).getVisibility());
		// an event that is over: no registration toggle, even for its creator
		TalkActivity over = fromMessage(ChatFixture.addEvent(creator, -1));
		assertEquals(View.GONE, over.findViewById(R.talkActivity.stopJoinLy).getVisibility());
	}

	/** The chat as MainActivity opens it from an unread message: the event id and from = 1. */
	private TalkActivity fromMessage(int id) throws Exception {
		ChatFixture.login(creator);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class);
		intent.putExtra("activityId", id);
		intent.putExtra("from", 1);
		final TalkActivity activity = Robolectric.buildActivity(TalkActivity.class, intent).setup().get();
		ChatFixture.waitUntil(new ChatFixture.Check() {
			boolean ok() {
				TextView count = (TextView) activity.findViewById(R.talkActivity.joinnerCount_tx);
				return !"0".equals(count.getText().toString());
			}
		});
		return activity;
	}

	private static int unread(Member member) throws Exception {
		GetNotReadMessageNumForm form = new GetNotReadMessageNumForm();
		form.setMemberId(member.getId());
		return UrlConnect.getMyMessageNum(form);
	}
}
