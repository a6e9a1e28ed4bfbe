/*
 * Shows a picture handed in as bytes under the "prebytes" extra, lets the user turn it in quarter
 * turns, and hands the result back to the caller. onCreate sizes the bottom bar and buttons from
 * screen fractions, decodes the extras and wires three click handlers that share the bitmap
 * fields. The rotate handler keeps a turned copy in resizedBitmap. Confirm returns that copy
 * re-encoded, or the untouched input bytes if it was never turned, with RESULT_OK. Cancel returns
 * RESULT_CANCELED, and the "AddActivity" extra picks the class set on the returned intent.
 */
package com.zenmedor.yaodazi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;

import java.io.ByteArrayOutputStream;

public class PicPreViewer extends BaseActivity {

    private Button okbtn;
    private Button cancelbtn;
    private byte[] bytes;
    private ImageView image_iv;
    /**
     * Starts as "" so the equality checks in the handlers fail without extras and PictureBrowse is
     * chosen; a missing "AddActivity" key gives null, which also fails the check.
     */
    private String picfrom = "";
    private Bitmap bitmap;
    /**
     * Null until the first rotate click, and confirm relies on that to choose between re-encoding
     * and the original bytes.
     */
    private Bitmap resizedBitmap;
    /**
     * Counts rotate clicks and is never reset or wrapped; since the angle is rotations * 90,
     * values such as 4 and 8 both give an upright image.
     */
    private int rotations;
    private LinearLayout bottom_ly;
    private Button xuanzhuan_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_preview);
        image_iv = (ImageView) findViewById(R.pic_preview.image_iv);
        bottom_ly = (LinearLayout) findViewById(R.pic_preview.bottom_ly);
        okbtn = (Button) findViewById(R.pic_preview.okbtn);
        cancelbtn = (Button) findViewById(R.pic_preview.cancelbtn);

        xuanzhuan_btn = (Button) findViewById(R.pic_preview.xuanzhuan_btn);

        // Bar height is 0.08333 of the vertical size via getPixbyPercent, side padding is 0.015 of
        // the horizontal size, and each button is 0.20 of it.
        bottom_ly.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, YaodaziUtil.getPixbyPercent(0.08333, this, YaodaziUtil.Vertical)));
        bottom_ly.setPadding(YaodaziUtil.getPixbyPercent(0.015, this, YaodaziUtil.Horizontal), 0, YaodaziUtil.getPixbyPercent(0.015, this, YaodaziUtil.Horizontal), 0);
        okbtn.getLayoutParams().width = YaodaziUtil.getPixbyPercent(0.20, this, YaodaziUtil.Horizontal);
        cancelbtn.getLayoutParams().width = YaodaziUtil.getPixbyPercent(0.20, this, YaodaziUtil.Horizontal);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bytes2Bimap reads b.length, so the extras must carry a "prebytes" array.
            bytes = bundle.getByteArray("prebytes");
            bitmap = Bytes2Bimap(bytes);
            image_iv.setImageBitmap(bitmap);
            picfrom = bundle.getString("AddActivity");
        }
        okbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if ("AddActivity".equals(picfrom)) {
                    intent.setClass(PicPreViewer.this,
                            AddActivity.class);
                } else {
                    intent.setClass(PicPreViewer.this,
                            PictureBrowse.class);
                }
                // Only a rotated image is re-encoded; an unrotated one goes back as the exact
                // bytes received, with no added JPEG loss.
                if (resizedBitmap != null) {
                    byte[] bs = Bitmap2Bytes(resizedBitmap);
                    intent.putExtra("prebytes", bs);
                } else {
                    intent.putExtra("prebytes", bytes);
                }

                setResult(RESULT_OK, intent);
                finish();
            }
        });
        cancelbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if ("AddActivity".equals(picfrom)) {
                    intent.setClass(PicPreViewer.this,
                            AddActivity.class);
                } else {
                    intent.setClass(PicPreViewer.this,
                            PictureBrowse.class);
                }
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        xuanzhuan_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rotations++;
                Matrix matrix = new Matrix();
                matrix.postScale(1f, 1f);
                // Each click rotates the original bitmap by the running total, not the last
                // result: rotations=1 gives 90, rotations=2 gives 180, and rotations=4 is back to upright.
                matrix.postRotate(rotations * 90);
                // Always turns the decoded original, never the last result; for a 400x300 bitmap,
                // rotations=1 yields a 300x400 copy, and true filters the resampling.
                resizedBitmap =
                        Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
                image_iv.setAdjustViewBounds(true);
                image_iv.setImageDrawable(bmd);

            }
        });

    }

    private Bitmap Bytes2Bimap(byte[] b) {
        // An empty array gives null without decoding; decodeByteArray itself also returns null for
        // data it cannot decode.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    // Bitmap to byte[]
    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 50 JPEG, so a rotated picture returns lossy and without any alpha channel.
        bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        return baos.toByteArray();
    }
}
