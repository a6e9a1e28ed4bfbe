/*
 * Drives the photo-album screen under Robolectric as three kinds of viewer: a joiner who uploads,
 * a non-member who is refused, and the creator who picks a cover and saves it. open makes the
 * given member current on UrlConnect, builds the activity from an intent carrying activityId and
 * the isCreate/isJoin flags, and waits for the gallery to get an adapter. waitForPhotos waits
 * further, until that adapter is an ArrayAdapter with a given count. upload goes through
 * UrlConnect directly, so its photos already exist when the screen first loads. The last test
 * holds two remote tasks on latches to check that each closes its own loading dialog.
 */
package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.activity.remote.BaseRemoteTask;
import com.zenmedor.yaodazi.activity.remote.RemoteExecution;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.ActivityPhoto;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.form.UploadActivityImageForm;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureBrowseTest extends ChatTestBase {

	/** The album as a tap on the details' cover opens it. */
	private PictureBrowse open(Member member, boolean isCreate, boolean isJoin) throws Exception {
		// Set before the activity is built, so the member is in place when the screen starts up.
		UrlConnect.setMember(member);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureBrowse.class);
		intent.putExtra("activityId", activityId);
		intent.putExtra("isCreate", isCreate);
		intent.putExtra("isJoin", isJoin);
		final PictureBrowse activity = Robolectric.buildActivity(PictureBrowse.class, intent).setup().get();
		waitUntil(new Check() {
			boolean ok() {
				// Passes as soon as any adapter is set; in the non-member test that first adapter
				// already yields the empty-album tile at position 0.
				return gallery(activity).getAdapter() != null;
			}
		});
		return activity;
	}

	private static Gallery gallery(Activity activity) {
		return (Gallery) activity.findViewById(R.picture_browse.pic_browse_gl);
	}

	private static void waitForPhotos(final Activity activity, final int count) throws Exception {
		waitUntil(new Check() {
			boolean ok() {
				// Both the type and the count must match, so the wait does not end on an adapter
				// that is not the photo list.
				return gallery(activity).getAdapter() instanceof ArrayAdapter
						&& gallery(activity).getAdapter().getCount() == count;
			}
		});
	}

	/** The joiner adds a photo from the details screen (its upload chain's two calls). */
	private void upload() throws Exception {
		UploadActivityImageForm form = new UploadActivityImageForm();
		form.setActivityId(activityId);
		form.setMemberId(joiner.getId());
		// The image goes up first and its returned name goes into the form, so the second call can
		// link that image to the activity for the joiner.
		form.setImageName(UrlConnect.uploadImage(jpeg()));
		UrlConnect.uploadActivityImage(form);
	}

	@Test
	public void joinerUploadsAPhotoAndItIsSelected() throws Exception {
		upload();
		PictureBrowse activity = open(joiner, false, true);
		waitForPhotos(activity, 1);
		activity.findViewById(R.picture_browse.uploadBtn).performClick();
		pickPicture(activity);
		waitForPhotos(activity, 2);
		waitForToast("图片上传成功!");
		// With one photo there before and one added, the new photo sits at index 1 and is left
		// selected.
		assertEquals(1, gallery(activity).getSelectedItemPosition());
	}

	@Test
	public void othersAreToldOnlyJoinersMayUpload() throws Exception {
		PictureBrowse activity = open(register("小赵"), false, false);
		assertEquals(View.GONE, activity.findViewById(R.picture_browse.bottom_ly).getVisibility());
		Gallery gallery = gallery(activity);
		// Builds the first tile fresh from the adapter instead of reading the gallery's laid-out
		// children.
		ImageView tile = (ImageView) gallery.getAdapter().getView(0, null, gallery);
		assertEquals(R.drawable.photozone_empty, shadowOf(tile.getDrawable()).getCreatedFromResId());
		tile.performClick();
		waitForToast("活动参与者才能上传图片,快来参加活动吧!");
	}

	@Test
	public void creatorSetsTheSelectedPhotoAsCoverAndSavesIt() throws Exception {
		upload();
		upload();
		PictureBrowse activity = open(creator, true, false);
		waitForPhotos(activity, 2);
		// Index 1 is the second of the two uploads; its URL is then checked by both the cover and
		// the save steps.
		gallery(activity).setSelection(1);
		String second = ((ActivityPhoto) gallery(activity).getAdapter().getItem(1)).getImageUrl();
		setAsCover(activity, second);
		saveToAlbum(activity, R.picture_browse.downloadBtn, second);
	}

	/** A request whose answer comes once the latch opens. */
	private static BaseRemoteTask answerOn(PictureBrowse activity, final CountDownLatch latch) {
		// The latch blocks this task's worker until the test counts it down; an interrupt only
		// ends the wait early, and the normal answer still follows.
		return new BaseRemoteTask(activity) {
			@Override
			public Message execTask() throws MobileError {
				try {
					latch.await();
				} catch (InterruptedException e) {
				}
				return super.execTask();
			}
		};
	}

	@Test
	public void overlappingRequestsEachCloseTheirOwnLoadingDialog() throws Exception {
		PictureBrowse activity = open(joiner, false, true);
		CountDownLatch first = new CountDownLatch(1);
		CountDownLatch second = new CountDownLatch(1);
		new RemoteExecution(activity, answerOn(activity, first)).execute();
		// Read right after execute, so it is the dialog this first request opened; the second
		// request's dialog is read the same way.
		final Dialog firstDialog = ShadowDialog.getLatestDialog();
		new RemoteExecution(activity, answerOn(activity, second)).execute();
		final Dialog secondDialog = ShadowDialog.getLatestDialog();
		// Only the first request is released, so the second dialog must still be showing when the
		// first has closed.
		first.countDown();
		waitUntil(new Check() {
			boolean ok() {
				return !firstDialog.isShowing();
			}
		});
		assertFalse(firstDialog.isShowing());
		assertTrue(secondDialog.isShowing());
		second.countDown();
		waitUntil(new Check() {
			boolean ok() {
				return !secondDialog.isShowing();
			}
		});
		assertFalse(secondDialog.isShowing());
	}
}
