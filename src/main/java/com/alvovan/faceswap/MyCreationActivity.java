/*
 * Lists the app's saved .jpg images in a grid. onCreate starts the ads, stores itself in a static
 * field and runs LoadImagesTask. That task scans the folder named after app_name on external
 * storage off the main thread, then hands the reversed list of paths to a new CreationGridAdapter
 * on the main thread. Back returns to MainActivity and shows the interstitial if one is ready.
 */
package com.alvovan.faceswap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.CreationGridAdapter;

public class MyCreationActivity extends Activity {

    ArrayList<String> imagePaths;
    GridView gridView;
    ImageView backButton;
    TextView titleText;
    public static CreationGridAdapter galleryAdapter;
    /**
     * Static handle to the running instance, set in onCreate. It is public so other classes can
     * reach this screen.
     */
    public static Activity creationActivity;
    InterstitialAd interstitialAd;

    public static ArrayList<String> cachedPaths = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        interstitialAd = new InterstitialAd(MyCreationActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        creationActivity = MyCreationActivity.this;
        gridView = (GridView) findViewById(R.id.gridView1);
        backButton = (ImageView) findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.tilte);

        backButton.setOnClickListener(new BackClickListener());

        new LoadImagesTask().execute();
    }

    class LoadImagesTask extends AsyncTask<Void, String, Boolean> {

        Cursor cursor = null;
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            // This is skipped while the activity is finishing, so progressDialog can stay null;
            // showImages checks for that before dismissing.
            if (!isFinishing()) {
                progressDialog = new ProgressDialog(MyCreationActivity.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                // In the platform Dialog, setCanceledOnTouchOutside(true) also turns cancelable
                // back on, so the dialog can still be dismissed by a touch outside it.
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.show();
            }
        }

        protected Boolean doInBackground(Void... param) {
            String storagepath = Environment.getExternalStorageDirectory()
                    .getPath()
                    + "/"
                    + getResources().getString(R.string.app_name);

            // imagePaths is a field. It is filled here on the background thread and read in
            // onPostExecute on the main thread, which runs after this method returns.
            imagePaths = new ArrayList<String>();
            File managerFile = new File(storagepath);

            // list() gives null when the folder is missing, can't be read or is a file.
            String[] fileNames = managerFile.list();
            if (fileNames != null)
                for (String clipFiles : fileNames) {
                    File sdCardFiles = new File(managerFile.getPath() + "/"
                            + clipFiles);
                    // The suffix test is case-sensitive, so names ending in .JPG are skipped.
                    // Subfolders are added only if their names end in jpg.
                    if (sdCardFiles.getName().endsWith("jpg"))
                        imagePaths.add(sdCardFiles.getPath());
                }

            // Reverses the order in which list() returned the names. That order is not guaranteed
            // to be by date.
            Collections.reverse(imagePaths);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showImages(result);
        }

        protected void showImages(Boolean result) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A new adapter is built on each load and also stored in the static galleryAdapter.
            galleryAdapter = new CreationGridAdapter(MyCreationActivity.this, imagePaths);
            gridView.setAdapter(galleryAdapter);
        }


    }


    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }

    }

    /**
     * Starts MainActivity and finishes this screen first. The ad is shown only if it has finished
     * loading by then.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(MyCreationActivity.this, MainActivity.class));
        finish();
        if (interstitialAd.isLoaded()) {

            interstitialAd.show();

        }
    }

}
