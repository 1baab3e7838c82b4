/*
 * Displays one image whose URL arrives as the intent's EXTRA_TEXT. Picasso loads it in the
 * background into the layout's image view.
 */
package com.cyvirix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.cyvirix.android.R;
import com.squareup.picasso.Picasso;

import base.BaseActivity;

public class ImageViewerActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewer);

		String url = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		Picasso.get().load(url).into((ImageView) findViewById(R.id.image));
	}
}
