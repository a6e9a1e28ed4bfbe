/*
 * An empty activity that adds nothing to BaseActivity.
 */
package com.zenmedor.yaodazi.activity;

public class UpLoadImgActivity extends BaseActivity {
}
