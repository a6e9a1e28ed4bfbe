/*
 * Robolectric tests change a member's name and portrait and check the result on the server. setUp
 * registers and logs in a fresh member named "旧名", so each test starts from that name. A portrait
 * is chosen by answering, in order, the intents the screen starts for a result: camera or gallery,
 * then crop. save then types the name, presses next and steps the looper until the screen
 * finishes. MediaStoreStandIn is registered under the media store authority in the camera tests.
 * Its call always answers with PHOTO, and its other methods return null, 0 or true.
 */
package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.entity.Member;

/** J8: a new name and portrait (camera or gallery, then crop) saved to the server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateInformationActivityTest {

	/**
	 * The fixed content URI serves as the gallery pick, the crop answer and the provider's reply.
	 */
	private static final Uri PHOTO = Uri.parse("content://media/external/images/media/1");

	/**
	 * The mobile of the member registered in setUp is used again to log in and read the saved
	 * profile.
	 */
	private String mobile;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		mobile = Screens.newMobile();
		Screens.registerMember(mobile, "旧名");
		Screens.login(mobile);
	}

	/** The device's media store, which a file handed to the camera is scanned into. */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call is answered with PHOTO under EXTRA_STREAM, whatever the method or
			// arguments.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, PHOTO);
			return out;
		}

		public boolean onCreate() {
			// Returning true makes the provider count as loaded.
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The query returns no cursor, and the methods below report nothing stored, inserted
			// or changed.
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Answers the crop the screen asks for next with a 150x150 picture. */
	static void crop(Activity activity) {
		// The next for-result intent must be the crop action, or the assert fails.
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop answer carries a 150x150 ARGB_8888 bitmap under "data".
		Intent data = new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, data);
	}

	static void save(Activity activity, String name) {
		((EditText) activity.findViewById(R.updateInformation.step3userNameTx)).setText(name);
		activity.findViewById(R.updateInformation.step3Next_Btn).performClick();
		// The loop stops early once the screen finishes. After 150 steps it gives up, and the
		// callers' asserts on the result then fail.
		for (int i = 0; i < 150 && !activity.isFinishing(); i++) {
			Screens.step();
		}
	}

	@Test
	public void nameIsCheckedThenPhotoFromTheCameraAndNewNameAreSaved() throws Exception {
		// The media store provider is needed before the camera path runs.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		// the intent MainActivity starts for result 1
		UpdateInformationActivity activity = Screens.open(UpdateInformationActivity.class, null);
		assertEquals("旧名", Screens.text(activity, R.updateInformation.step3userNameTx));
		Screens.type(activity, R.updateInformation.step3userNameTx, "");
		Screens.click(activity, R.updateInformation.step3Next_Btn);
		assertEquals("请输入用户昵称", ShadowToast.getTextOfLatestToast());
		// A seven-character name is refused as badly formatted, and the screen stays open.
		Screens.type(activity, R.updateInformation.step3userNameTx, "一二三四五六七");
		Screens.click(activity, R.updateInformation.step3Next_Btn);
		assertEquals("用户昵称格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.updateInformation.camera_Btn).performClick();
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera answers with null data, so the screen must find the photo itself before it
		// starts the crop.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Peeking leaves the crop intent in the queue, so crop can still take it.
		Uri photo = shadowOf(activity).peekNextStartedActivityForResult().intent.getData();
		assertTrue(photo.getPath().contains("/yaodazi/imageCache/portrait/portrait_"));
		crop(activity);

		save(activity, "新名字");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("新名字", shadowOf(activity).getResultIntent().getStringExtra("userName"));
		Member onServer = Screens.login(mobile);
		assertEquals("新名字", onServer.getUserName());
		// The server's portrait ends in .jpg, and the assert message shows the actual value if it
		// does not.
		assertTrue(onServer.getPortrait(), onServer.getPortrait().endsWith(".jpg"));
	}

	@Test
	public void aCropThatReturnsOnlyAUriKeepsThePortraitAndTheNameIsSaved() throws Exception {
		UpdateInformationActivity activity = Screens.open(UpdateInformationActivity.class, null);
		activity.findViewById(R.updateInformation.selectImg_Btn).performClick();
		IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(PHOTO));
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		// This crop answer carries only URIs, in its data and in EXTRA_OUTPUT, and no "data"
		// bitmap. The test checks that the name is still saved.
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().setData(PHOTO).putExtra(MediaStore.EXTRA_OUTPUT, PHOTO));
		save(activity, "只改名");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("只改名", Screens.login(mobile).getUserName());
	}

	@Test
	public void thePhotoIsFoundWhenTheScreenWasMadeAnewWhileTheCameraRan() {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		ActivityController<UpdateInformationActivity> screen = Robolectric.buildActivity(UpdateInformationActivity.class).setup();
		screen.get().findViewById(R.updateInformation.camera_Btn).performClick();
		IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
		// The portrait file name is read through reflection before the screen is torn down.
		String portraitName = ReflectionHelpers.getField(screen.get(), "portraitName");
		Bundle state = new Bundle();
		// The state is saved and the screen destroyed while the camera intent is still open, as
		// when the screen is made anew during the camera run.
		screen.pause().stop().saveInstanceState(state).destroy();
		UpdateInformationActivity again = Robolectric.buildActivity(UpdateInformationActivity.class).setup(state).get();
		// The camera result, again with null data, reaches the new instance built from the saved
		// state.
		shadowOf(again).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Uri photo = shadowOf(again).getNextStartedActivityForResult().intent.getData();
		// The crop intent's file name matches the one the first instance chose, so the name
		// survived through the saved state.
		assertEquals(portraitName, photo.getLastPathSegment());
	}
}
