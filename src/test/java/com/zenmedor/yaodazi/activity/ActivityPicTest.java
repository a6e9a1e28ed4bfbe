/*
 * Drives the picture viewer ActivityPic under Robolectric against the event that ChatTestBase sets
 * up. The first test opens the joiner's chat picture as the creator. It waits for the picture to
 * reach the image cache, copies it into the album and makes it the event cover. The second test
 * first shows a picture from a server that sends only part of it. It then shows the same picture
 * from the real server and checks that the cache file ends up as long as the whole JPEG.
 */
package com.zenmedor.yaodazi.activity;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.os.Environment;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.TestSupport;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityPicTest extends ChatTestBase {

	@Test
	public void savesThePictureAndTheCreatorSetsItAsTheCover() throws Exception {
		// contentType 1 uploads a small JPEG, so the returned message carries the url of a real
		// uploaded picture.
		String imageUrl = say(joiner, activityId, 1, null).getImageUrl();
		// the creator taps the joiner's picture in the chat
		UrlConnect.setMember(creator);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPic.class);
		intent.putExtra("imageUrl", imageUrl);
		intent.putExtra("activityId", activityId);
		// The screen is opened as the creator's, and setAsCover later expects the 设为封面 button in
		// its nav bar.
		intent.putExtra("isCreator", true);
		ActivityPic activity = Robolectric.buildActivity(ActivityPic.class, intent).setup().get();
		saveToAlbum(activity, R.activity_pic.downloadBtn, imageUrl);

		setAsCover(activity, imageUrl);
	}

	/** A picture whose download broke off midway is fetched whole when it is opened again. */
	@Test
	public void aPictureBrokenOffMidwayIsFetchedAgain() throws Exception {
		// This makes a 320x240 picture with a white diagonal, where x*3/4 maps the 320 columns
		// onto rows 0 to 239.
		BufferedImage picture = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 320; x++) {
			picture.setRGB(x, x * 3 / 4, 0xffffff);
		}
		ByteArrayOutputStream whole = new ByteArrayOutputStream();
		ImageIO.write(picture, "jpg", whole);
		String name = UrlConnect.uploadImage(whole.toByteArray());
		// The broken server sends two thirds of the JPEG (for example 3000 of 4500 bytes) and
		// announces more, so the first viewing gets a truncated download.
		show(brokenOff(name, Arrays.copyOf(whole.toByteArray(), whole.size() * 2 / 3)));
		TestSupport.settle();
		show(TestSupport.server().getBaseUrl() + "/upload/" + name);
		TestSupport.settle();
		// For a /upload/ url the cache file is named upload_ plus the picture's name, and equal
		// length shows that the partial file was replaced by the whole picture.
		assertEquals(whole.size(), new File(Environment.getExternalStorageDirectory(),
				"yaodazi/imageCache/upload_" + name).length());
	}

	/**
	 * This opens the viewer without isCreator, and setup() carries it through create, start and
	 * resume so that it begins loading imageUrl.
	 */
	private void show(String imageUrl) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPic.class);
		intent.putExtra("imageUrl", imageUrl);
		intent.putExtra("activityId", activityId);
		Robolectric.buildActivity(ActivityPic.class, intent).setup();
	}
}
