/*
 * Activity that shows the screen_testing layout and binds its views with ButterKnife.
 */
package com.cyvirix.substruct.ui;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.substruct.app.BaseActivity;

public class TestingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_testing);

        // Must follow setContentView, because ButterKnife looks up views that exist only once the
        // layout is inflated.
        ButterKnife.bind(this);
    }
}
