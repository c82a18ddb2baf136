/*
 * Finishes itself as soon as it is created, without setting any layout.
 */
package com.mivabex.carstudent.activitys;

import android.os.Bundle;

import com.mivabex.carstudent.base.BaseActivity;

public class ExitActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
