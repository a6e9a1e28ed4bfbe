package com.zenmedor.yaodazi.activity;

public class ActivityDetailsMap extends BaseMapActivity {
}
