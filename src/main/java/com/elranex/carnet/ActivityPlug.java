/*
 * Activity that only runs the default FragmentActivity creation and sets no layout of its own.
 */
package com.elranex.carnet;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 行车记录仪插件页：只有mstar版本由ActivityHome打开，本构建为market版（直接下载插件）
 */
public class ActivityPlug extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
