package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.form.LoginForm;

/** J8: a new name and portrait (camera or gallery, then crop) saved to the server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateInformationActivityTest {

	private static final Uri PHOTO = Uri.parse("content://media/external/images/media/1");

	private String mobile;

	@Before
	public void setUp() throws Exception {
		Screens.reset();
		// the device's media store: a file handed to the camera is scanned into it
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		mobile = RegisterOrLoginActivityTest.newMobile();
		RegisterOrLoginActivityTest.registerMember(mobile, "pass1234", "旧名");
		login();
	}

	/** Logs in through the app's own call, as the member the screen edits. */
	private Member login() throws Exception {
		LoginForm form = new LoginForm();
		form.setMobile(mobile);
		form.setPassWord("pass1234");
		return UrlConnect.login(form);
	}

	/** Stands in for the device's media store: every scanned file gets the same content URI. */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, PHOTO);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static UpdateInformationActivity open() {
		// the intent MainActivity starts for result 1
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateInformationActivity.class);
		UpdateInformationActivity activity = Robolectric.buildActivity(UpdateInformationActivity.class, intent)
				.setup().get();
		Screens.run(2);
		return activity;
	}

	private static void save(UpdateInformationActivity activity, String name) {
		((EditText) activity.findViewById(R.updateInformation.step3userNameTx)).setText(name);
		activity.findViewById(R.updateInformation.step3Next_Btn).performClick();
		for (int i = 0; i < 150 && !activity.isFinishing(); i++) {
			Screens.step();
		}
	}

	@Test
	public void photoFromTheCameraAndNewNameAreSaved() throws Exception {
		UpdateInformationActivity activity = open();
		assertEquals("旧名", ((EditText) activity.findViewById(R.updateInformation.step3userNameTx)).getText().toString());
		activity.findViewById(R.updateInformation.camera_Btn).performClick();
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(PHOTO, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertTrue(crop.intent.getData().getPath().contains("/yaodazi/imageCache/portrait/portrait_"));
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		save(activity, "新名字");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("新名字", shadowOf(activity).getResultIntent().getStringExtra("userName"));

		Member onServer = login();
		assertEquals("新名字", onServer.getUserName());
		assertTrue(onServer.getPortrait(), onServer.getPortrait().endsWith(".jpg"));
		InputStream in = new URL(onServer.getPortrait()).openStream();
		assertTrue(in.read() >= 0);
		in.close();
	}

	@Test
	public void nameIsCheckedAndACancelledCropKeepsThePortrait() throws Exception {
		UpdateInformationActivity activity = open();
		View save = activity.findViewById(R.updateInformation.step3Next_Btn);
		EditText name = (EditText) activity.findViewById(R.updateInformation.step3userNameTx);
		name.setText("");
		save.performClick();
		assertEquals("请输入用户昵称", ShadowToast.getTextOfLatestToast());
		name.setText("一二三四五六七");
		save.performClick();
		assertEquals("用户昵称格式不正确", ShadowToast.getTextOfLatestToast());
		Screens.run(5);
		assertFalse(activity.isFinishing());

		activity.findViewById(R.updateInformation.selectImg_Btn).performClick();
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);

		save(activity, "改名");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Member onServer = login();
		assertEquals("改名", onServer.getUserName());
		assertEquals("", onServer.getPortrait());
	}
}
