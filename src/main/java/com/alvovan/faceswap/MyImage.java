/*
 * Shows one saved image and offers back, delete and share. The file path comes from the imageID
 * extra of the starting intent. onCreate decodes that file and fits it to the screen with
 * FaceDetaction.scaleBitmap, and the delete and share listeners read the same extra again. Back
 * and a successful delete both open MyCreationActivity with CLEAR_TOP and CLEAR_TASK and finish
 * this one. Each action shows the interstitial that onCreate starts loading, if it is ready by
 * then.
 */
package com.alvovan.faceswap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class MyImage extends Activity {
	ImageView imageView;
	ImageView backButton;
	ImageView shareButton;
	ImageView deleteButton;
	TextView titleText;
	Bitmap bitmap;
	String imageId;

	int screenWidth, screenHeight;

	boolean isReady = false;

	public static int imageIndex = 1;
	DisplayMetrics metrics;
	InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_image);

		interstitialAd = new InterstitialAd(MyImage.this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial));
		interstitialAd.loadAd(new AdRequest.Builder().build());

		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());

		metrics = new DisplayMetrics();

		// Reads the size of the default display through the window manager. The result is used as
		// the fit limits for the image.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		backButton = (ImageView) findViewById(R.id.back);
		shareButton = (ImageView) findViewById(R.id.share_icon);
		imageView = (ImageView) findViewById(R.id.displayimage);
		deleteButton = (ImageView) findViewById(R.id.delete);
		titleText = (TextView) findViewById(R.id.tilte);

		// The starting intent must carry extras. getExtras() returns null when there are none, and
		// this line then throws.
		imageId = getIntent().getExtras().getString("imageID");

		// Decodes the file at full size with default options. Fitting to the screen happens in the
		// next step.
		bitmap = BitmapFactory.decodeFile(imageId, new BitmapFactory.Options());
		bitmap = FaceDetaction.scaleBitmap(bitmap, screenWidth, screenHeight);

		imageView.setImageBitmap(bitmap);

		backButton.setOnClickListener(new BackClickListener());
		deleteButton.setOnClickListener(new DeleteClickListener());
		shareButton.setOnClickListener(new ShareClickListener());

	}

	class BackClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}

	}

	@Override
	public void onBackPressed() {
		// Returns to the list screen. CLEAR_TOP removes the activities above an existing
		// MyCreationActivity instead of stacking another one.
		Intent i = new Intent(getApplicationContext(), MyCreationActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
		if (interstitialAd.isLoaded()) {

			interstitialAd.show();

		}
	}

	class DeleteClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					MyImage.this);
			alertDialog.setTitle("Confirm Delete...");
			alertDialog.setMessage("Are you sure you want delete this file?");
			alertDialog.setPositiveButton("YES", new ConfirmDeleteListener());

			alertDialog.setNegativeButton("NO", new CancelDeleteListener());

			alertDialog.show();

			// The ad is shown as soon as the dialog is shown and does not wait for the user's
			// answer.
			if (interstitialAd.isLoaded()) {

				interstitialAd.show();

			}


		}

		class CancelDeleteListener implements
				android.content.DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}

		}

		/**
		 * Deletes only when the file exists. On success it shows a toast, reopens the list screen
		 * and finishes. A failed delete is only logged, and a missing file does nothing, so the
		 * user stays here in both cases.
		 */
		class ConfirmDeleteListener implements
				android.content.DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Reads the path from the intent again instead of using imageId; both come from
				// the same extra.
				String path = getIntent().getExtras().getString("imageID");
				File file = new File(path);
				if (file.exists()) {
					boolean deleted = file.delete();
					if (deleted) {
						Log.e("-->", "file Deleted :" + path);
						Toast.makeText(getApplicationContext(),
								"Photo Deleted succesfully", Toast.LENGTH_SHORT)
								.show();

						Intent i = new Intent(getApplicationContext(),
								MyCreationActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						finish();

					} else {
						Log.e("-->", "file not Deleted :" + path);
					}
				}



			}

		}
	}

	class ShareClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {

			String path = getIntent().getExtras().getString("imageID");
			Intent iShare = new Intent();
			iShare.setAction(Intent.ACTION_SEND);
			iShare.putExtra(Intent.EXTRA_EMAIL, new String[] {});
			iShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

			Uri uri = Uri.fromFile(new File(path));

			String text = "Get "
					+ getString(R.string.app_name)
					+ " aplication from here http://play.google.com/store/apps/details?id="
					+ getPackageName();

			iShare.putExtra(Intent.EXTRA_TEXT, text);
			// Grants the receiving app read access to the URI that is passed in EXTRA_STREAM.
			iShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			iShare.setType("image/*");
			iShare.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(iShare, "Share image"));


			if (interstitialAd.isLoaded()) {

				interstitialAd.show();

			}
		}
	}
}
