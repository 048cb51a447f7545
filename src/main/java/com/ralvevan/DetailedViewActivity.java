package com.ralvevan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import mission.two.seven.two.plus.R;

/**
 * The full picture of a post, with who posted it. The extras "imageUrl" and "created_by" name
 * them.
 */
public class DetailedViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailed_view);

		((TextView) findViewById(R.id.detailed_created_by)).setText(getIntent().getStringExtra("created_by"));
		Picasso.with(this).load(getIntent().getStringExtra("imageUrl")).into((ImageView) findViewById(R.id.detailed_image));
	}
}
