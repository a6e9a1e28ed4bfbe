package com.zenmedor.yaodazi.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityPicTest extends ChatTestBase {

	@Test
	public void savesThePictureAndTheCreatorSetsItAsTheCover() throws Exception {
		String imageUrl = say(joiner, activityId, 1, null).getImageUrl();
		// the creator taps the joiner's picture in the chat
		UrlConnect.setMember(creator);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPic.class);
		intent.putExtra("imageUrl", imageUrl);
		intent.putExtra("activityId", activityId);
		intent.putExtra("isCreator", true);
		ActivityPic activity = Robolectric.buildActivity(ActivityPic.class, intent).setup().get();
		saveToAlbum(activity, R.activity_pic.downloadBtn, imageUrl);

		setAsCover(activity, imageUrl);
	}
}
