/*
 * Viewer with the same layout and steps as MyImage: it decodes the file named by the imageID
 * extra, fits it to the screen and offers back, delete and share. Back and a successful delete
 * return to MainActivity rather than the list screen, with CLEAR_TOP and CLEAR_TASK, and then
 * finish. Each action shows the interstitial that onCreate starts loading, if it is ready by then.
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

public class Preview extends Activity {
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

		interstitialAd = new InterstitialAd(Preview.this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial));
		interstitialAd.loadAd(new AdRequest.Builder().build());

		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());

		metrics = new DisplayMetrics();

		// Reads the size of the default display through the window manager. The result is used as
		// the fit limits for FaceDetaction.scaleBitmap.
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

		// Decodes the file at full size with default options. Scaling to the screen follows.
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
		// Goes to MainActivity. CLEAR_TOP removes the activities above an existing instance
		// instead of stacking another one.
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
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
					Preview.this);
			alertDialog.setTitle("Confirm Delete...");
			alertDialog.setMessage("Are you sure you want delete this file?");
			alertDialog.setPositiveButton("YES", new ConfirmDeleteListener());

			alertDialog.setNegativeButton("NO", new CancelDeleteListener());

			// Unlike MyImage, the ad here waits until the user confirms the delete.
			alertDialog.show();


		}

		class CancelDeleteListener implements
				android.content.DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}

		}

		/**
		 * Deletes only when the file exists. On success it shows a toast, opens MainActivity and
		 * finishes. A failed delete is only logged, and a missing file does nothing.
		 */
		class ConfirmDeleteListener implements
				android.content.DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reads the path from the intent again; it comes from the same extra as imageId.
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
								MainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						finish();

					} else {
						Log.e("-->", "file not Deleted :" + path);
					}
				}


				// Runs whatever the delete did, including when the file was missing, so the ad can
				// show even when the user stays on this screen.
				if (interstitialAd.isLoaded()) {

					interstitialAd.show();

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
			iShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			iShare.setType("image/*");
			iShare.putExtra(Intent.EXTRA_STREAM, uri);

			startActivity(Intent.createChooser(iShare, "Share image"));


			// The ad follows the chooser launch at once.
			if (interstitialAd.isLoaded()) {

				interstitialAd.show();

			}

		}

	}

}
