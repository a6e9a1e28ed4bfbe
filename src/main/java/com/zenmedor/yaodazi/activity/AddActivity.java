package com.zenmedor.yaodazi.activity;

public class AddActivity extends BaseActivity {
}
