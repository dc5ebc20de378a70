/*
 * Home screen that shows entries from AppListData in a one-row grid and lets the user pick a photo
 * from the camera or the gallery to pass on to FaceDetaction. onActivityResult decodes the picked
 * image into the static selectedBitmap, then starts FaceDetaction and finishes. Camera captures go
 * through tempFile, which onCreate places on external storage when it is mounted and in the app's
 * files folder otherwise. When the shared interstitialAd is loaded, most buttons show it and run
 * their action from onAdClosed, after reloadInterstitial() has replaced the instance. Back opens
 * ExitActivity, and its result code decides whether this activity finishes or opens the store
 * page.
 */
package com.alvovan.faceswap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.support.exitpage.ExitActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import unnamed.AppGridAdapter;
import unnamed.AppListData;
import unnamed.CameraBitmapUtils;

public class MainActivity extends Activity {

    /**
     * Public and static. Each success branch of onActivityResult assigns it right before starting
     * FaceDetaction and finishing, so it holds the image the next screen works on.
     */
    public static Bitmap selectedBitmap = null;
    /**
     * File the camera app writes into through EXTRA_OUTPUT. onActivityResult reads it back for
     * request code 1, so its folder must be chosen in onCreate before any capture starts.
     */
    public static File tempFile;
    GridView gridView;
    TextView noInText;
    ImageView createButton, cameraButton, galleryButton, rateUsButton;
    TextView privacyPolicyView;
    RelativeLayout popupLayout;

    /**
     * Screen size in pixels from onCreate. Both the camera and gallery decode paths use it as the
     * target size.
     */
    int screenWidth, screenHeight;
    /**
     * Listeners read this field when they are clicked, so a click after an ad closes works on the
     * new instance that reloadInterstitial() built.
     */
    InterstitialAd interstitialAd;
    public String storageState;

    @Override
    public void onBackPressed() {
        // onActivityResult checks 19999 to handle the exit screen's answer. Back never finishes
        // this activity directly.
        Intent intent = new Intent(MainActivity.this, ExitActivity.class);
        startActivityForResult(intent, 19999);
    }

    /**
     * Sizes the grid so that every item fits in one row: item 0's natural width times the item
     * count. For example, three items 120 px wide give a width of 360 px. This assumes all items
     * are as wide as item 0 and that the adapter has at least one item, because getView(0) is
     * called before the count is used.
     */
    private void adjustGridWidth(GridView gridView) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int count = listAdapter.getCount();
        View listItem = listAdapter.getView(0, null, gridView);
        // Both specs are 0, which is UNSPECIFIED with size 0, so the view reports its natural
        // width with no parent limit.
        listItem.measure(0, 0);
        int totalWidth = listItem.getMeasuredWidth();

        totalWidth *= count;

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = totalWidth;
        gridView.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        reloadInterstitial();


        gridView = (GridView) findViewById(R.id.gridView);
        noInText = (TextView) findViewById(R.id.noIn);
        AppListData.load(this);
        // The grid is filled only when more than one entry is available; otherwise the noIn text
        // shows. Setting the column count to the number of grid items puts them all in one row,
        // which matches the width that adjustGridWidth sets.
        if (AppListData.availableItems.size() > 1) {
            noInText.setVisibility(View.GONE);
            gridView.setNumColumns(AppListData.gridItems.size());
            gridView.setAdapter(new AppGridAdapter(MainActivity.this));
            adjustGridWidth(gridView);
        } else {
            noInText.setVisibility(View.VISIBLE);
        }

        interstitialAd = new InterstitialAd(MainActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        // These are the screen size from the application's resources. They later serve as decode
        // limits for both image sources.
        DisplayMetrics metrics = getApplicationContext().getResources()
                .getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        createButton = (ImageView) findViewById(R.id.btn_creation);
        popupLayout = (RelativeLayout) findViewById(R.id.pop);
        cameraButton = (ImageView) findViewById(R.id.cam);
        galleryButton = (ImageView) findViewById(R.id.gallery);

        storageState = Environment.getExternalStorageState();

        // With no mounted external storage, the capture target falls back to the internal files
        // folder.
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {

            tempFile = new File(Environment.getExternalStorageDirectory(),
                    "temp.jpg");
        } else {
            tempFile = new File(getFilesDir(), "temp.jpg");
        }

        createButton.setOnClickListener(new CreateClickListener());
        popupLayout.setOnClickListener(new PopupCloseListener());
        cameraButton.setOnClickListener(new CameraClickListener());
        galleryButton.setOnClickListener(new GalleryClickListener());

        rateUsButton = (ImageView) findViewById(R.id.rateus);

        rateUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When an ad is loaded, the action moves into onAdClosed and the ad is shown, so
                // the store opens only when the ad closes. reloadInterstitial() then
                // replaces interstitialAd, so the next click uses a new instance. Both branches
                // must open the same target.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            reloadInterstitial();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id="
                                            + getPackageName())));

                        }

                    });

                    interstitialAd.show();

                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + getPackageName())));

                }

            }
        });

        privacyPolicyView = (TextView) findViewById(R.id.pp);

        // Uses the same deferral as the rate button. The target is the URL held in the
        // PRIVACYPOLICY string, opened with ACTION_VIEW.
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            reloadInterstitial();

                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse(getResources().getString(
                                            R.string.PRIVACYPOLICY))));

                        }

                    });

                    interstitialAd.show();

                } else {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(getResources().getString(
                                    R.string.PRIVACYPOLICY))));

                }

            }
        });

    }

    /**
     * Handles three request codes: 19999 from the exit screen, 222 from the gallery and 1 from the
     * camera. The gallery and camera branches both end by setting selectedBitmap, starting
     * FaceDetaction and finishing. When those branches fail, the user stays on this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 19999) {
            // 29999 closes this activity. 39999 opens the store listing with the market: scheme
            // and falls back to the web URL when no app handles that scheme.
            if (resultCode == 29999) {
                finish();
            } else if (resultCode == 39999) {

                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(myAppLinkToMarket);
                }

            }
        }

        // Gallery result. The picked image's URI arrives in data.getData(); a cancelled pick, a
        // null intent or a missing URI leaves the screen unchanged.
        if (requestCode == 222 && data != null && resultCode == RESULT_OK) {

            if (data.getData() != null) {

                Uri selectedImage = data.getData();
                try {
                    // Decodes at full size first. Only an OutOfMemoryError leads to the
                    // downsampled path below, while file and IO errors print a trace and do
                    // nothing else.
                    selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                    startActivity(new Intent(MainActivity.this, FaceDetaction.class));
                    finish();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    // Fall back to decoding the whole image sampled down to about the screen size
                    // when the full image does not fit in memory
                    try {
                        // file: URIs carry the path directly. Other URIs go through the MediaStore
                        // lookup in getPathFromUri, which returns null when no row matches.
                        String picturePath = selectedImage.toString().contains("file:") ? selectedImage.getPath() : getPathFromUri(MainActivity.this, selectedImage);
                        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(picturePath, false);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The sample size is the larger of the two integer size ratios, and at
                        // least 1. For example, a 4000x3000 image on a 1080x1920 screen gives
                        // max(4000/1080, 3000/1920) = max(3, 1) = 3. An image smaller than the
                        // screen gives 0 for both ratios and so keeps 1.
                        options.inSampleSize = Math.max(1, Math.max(decoder.getWidth() / screenWidth, decoder.getHeight() / screenHeight));
                        // The region covers the whole image, so this is a full decode with
                        // sampling rather than a crop.
                        selectedBitmap = decoder.decodeRegion(new Rect(0, 0, decoder.getWidth(), decoder.getHeight()), options);
                        decoder.recycle();
                        startActivity(new Intent(MainActivity.this, FaceDetaction.class));
                        finish();
                    } catch (OutOfMemoryError e1) {
                        e1.printStackTrace();
                    } catch (NullPointerException e1) {
                        e1.printStackTrace();
                        // String.valueOf turns a null message into the text "null", so the toast
                        // call itself cannot fail on it.
                        Toast.makeText(MainActivity.this, String.valueOf(e1.getMessage()), Toast.LENGTH_SHORT).show();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }

        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // Camera result. The data intent is not checked here because a capture started with
            // EXTRA_OUTPUT may return none; the image is read from tempFile, decoded to about the
            // screen size, then passed through adjustBitmapForFile.
            selectedBitmap = CameraBitmapUtils.decodeScaledBitmap(tempFile, screenHeight, screenWidth);
            selectedBitmap = CameraBitmapUtils.adjustBitmapForFile(tempFile, selectedBitmap);

            // copy(..., true) gives a new mutable ARGB_8888 bitmap, whatever config and mutability
            // the decoded one had.
            selectedBitmap = selectedBitmap.copy(Bitmap.Config.ARGB_8888, true);
            startActivity(new Intent(MainActivity.this, FaceDetaction.class));
            finish();

        }
    }

    /**
     * Looks up the MediaStore DATA column for the URI and reads only the first row. Returns null
     * when no cursor or no row comes back.
     */
    @SuppressLint("NewApi")
    public static String getPathFromUri(Context context, Uri uri){
        String[] proj = { MediaStore.Images.Media.DATA };
        String result = null;

        CursorLoader cursorLoader = new CursorLoader(context, uri, proj, null, null,null);
        // loadInBackground runs the query synchronously on the calling thread. Here that is
        // onActivityResult, on the main thread.
        Cursor cursor = cursorLoader.loadInBackground();

        if(cursor != null){
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst())
                result = cursor.getString(column_index);
            cursor.close();
        }
        return result;
    }

    /**
     * Tapping the popup background hides it. The camera and gallery listeners also hide it once
     * their picker has started.
     */
    class PopupCloseListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            popupLayout.setVisibility(View.GONE);

        }

    }

    class CreateClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(MainActivity.this,
                    MyCreationActivity.class));
            finish();
            // MyCreationActivity starts whether or not an ad is loaded; the ad is only an extra.
            if (interstitialAd.isLoaded()) {
                {

                    interstitialAd.show();

                }
            }
        }
    }

    class CameraClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // This uses the same deferral as the rate button: the capture starts and the popup
            // hides only when the ad closes.
            if (interstitialAd.isLoaded()) {
                {

                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            reloadInterstitial();

                            // EXTRA_OUTPUT makes the camera write the full image to tempFile. That
                            // file is what onActivityResult decodes for request code 1.
                            Intent cameraIntent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(tempFile));
                            startActivityForResult(cameraIntent, 1);
                            popupLayout.setVisibility(View.GONE);

                        }

                    });

                    interstitialAd.show();

                }
            } else {
                Intent cameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(tempFile));
                startActivityForResult(cameraIntent, 1);
                popupLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Opens the image picker on the external images collection, either at once or after the ad
     * closes. The chosen URI returns under request code 222.
     */
    class GalleryClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                {

                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            reloadInterstitial();
                            Intent i = new Intent(
                                    Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                            startActivityForResult(i, 222);
                            popupLayout.setVisibility(View.GONE);
                        }

                    });

                    interstitialAd.show();

                }
            } else {
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, 222);
                popupLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Replaces the field with a new instance and starts loading it. No listener carries over from
     * the old instance, so each click handler sets its own before calling show().
     */
    public void reloadInterstitial() {
        interstitialAd = new InterstitialAd(MainActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());

    }

}
