/*
 * Shows a picture picked in MainActivity scaled to the screen, lets the user place sticker views
 * over it and saves the composed result as a JPEG before opening Preview. onCreate scales
 * MainActivity.selectedBitmap and, unless AppState.mode is 0, shows it in an OverlayView inside
 * canvasLayout. The crop button then adds stickers from AppState, or in mode 1 one sticker plus a
 * gallery pick whose result onActivityResult shows as the new background. The static
 * primarySticker and secondarySticker track which sticker is in edit mode, and every selection
 * path clears both before marking one. Saving clears edit mode, copies canvasLayout's drawing
 * cache, writes it to a folder named after the app and asks the media scanner to index it.
 */
package com.alvovan.faceswap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AppState;
import unnamed.StickerView;
import unnamed.OverlayView;

public class FaceDetaction extends Activity {
    /**
     * Filled from the display size in onCreate; image fitting uses the height minus 250 px, and
     * each sticker view gets a screen-sized area.
     */
    static public int screenHeight, screenWidth;
    int imageHeight, imageWidth;
    StickerView stickerOne, stickerTwo;
    boolean stickersAdded = false;
    FaceImageView faceImageView;
    OverlayView faceOverlay;
    /**
     * Holds the overlay or background image and the stickers; captureCanvas saves exactly what it
     * shows.
     */
    RelativeLayout canvasLayout;
    File savedFile;
    String folderName;
    String savedPath;
    Bitmap sourceBitmap, resultBitmap;
    DisplayMetrics metrics;
    InterstitialAd interstitialAd;
    ImageView singleImageView, cropButton, saveButton, backButton;
    private ArrayList<View> stickerOneList, stickerTwoList;
    private File outputDir;
    /**
     * Static, so the static clearSelection can reach them; after any selection method at most one
     * of the two is in edit mode.
     */
    private static StickerView primarySticker = null, secondarySticker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facedetect);

        // Ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        faceImageView = (FaceImageView) findViewById(R.id.facedet);
        cropButton = (ImageView) findViewById(R.id.crop);
        saveButton = (ImageView) findViewById(R.id.save);
        canvasLayout = (RelativeLayout) findViewById(R.id.facelay);
        singleImageView = (ImageView) findViewById(R.id.single_img);
        backButton = (ImageView) findViewById(R.id.back);

        // The bitmap arrives through a static field of MainActivity; without one the activity
        // closes before any listener is attached.
        sourceBitmap = MainActivity.selectedBitmap;
        if (sourceBitmap == null) {
            finish();
            return;
        }
        stickerOneList = new ArrayList<View>();
        stickerTwoList = new ArrayList<View>();

        sourceBitmap = scaleBitmap(sourceBitmap, screenWidth, screenHeight - 250);

        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        faceImageView.setLayoutParams(lp);

        faceImageView.setImage(sourceBitmap);
        faceImageView.reset();
        // faceImageView is sized and loaded but hidden; the visible picture comes from the overlay
        // or singleImageView.
        faceImageView.setVisibility(View.GONE);

        backButton.setOnClickListener(new BackClickListener());


        // Mode 0 goes straight back through onBackPressed; every other mode builds the overlay.
        if (AppState.mode == 0) {
            Toast.makeText(FaceDetaction.this, "Please choose another image", Toast.LENGTH_SHORT).show();
            FaceDetaction.this.onBackPressed();
        } else {
            try {
                faceOverlay = new OverlayView(FaceDetaction.this);
                faceOverlay.setLayoutParams(new ViewGroup.LayoutParams(imageWidth, imageHeight));
                final Matrix matrix = new Matrix();
                // scaleBitmap already caps the width at screenWidth, so this factor is at least 1;
                // a 1080 px wide image on a 1080 px screen gives exactly 1.
                float scale = screenWidth / (1f * sourceBitmap.getWidth());
                matrix.setScale(scale, scale);
                Log.d("faceswap", "mainactivity scale " + scale);
                final OverlayView overlay = faceOverlay;
                final int bitmapHeight = sourceBitmap.getHeight();
                final int bitmapWidth = sourceBitmap.getWidth();
                System.out.println("MyHandeW " + bitmapHeight + "*" + bitmapWidth);
                Handler handler = new Handler();
                // Posted with a 100 ms delay so it runs after onCreate returns, giving the overlay
                // added below time to be laid out; before layout faceOverlay.getWidth() reports 0.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        overlay.setImage(Bitmap.createBitmap(sourceBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true));
                        // In each dimension canvasLayout takes the smaller of
                        // OverlayView.baseBitmap's size and the overlay's laid-out size, centred
                        // in its parent.
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.min(OverlayView.baseBitmap.getWidth(), faceOverlay.getWidth()), Math.min(OverlayView.baseBitmap.getHeight(), faceOverlay.getHeight()));
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        canvasLayout.setLayoutParams(lp);
                    }
                }, 100);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "press back and try with another picture...", Toast.LENGTH_SHORT).show();
            }
            canvasLayout.addView(faceOverlay);
        }

        cropButton.setOnClickListener(new CropClickListener());

        singleImageView.setOnTouchListener(new TouchBlocker());

        saveButton.setOnClickListener(new SaveClickListener());

    }

    /**
     * Needs outputDir and resultBitmap set first, as SaveClickListener does. The name carries the
     * current time in milliseconds, so an existing file is replaced only by a save in the same
     * millisecond. Returns false when writing or scanning throws, after printing the stack trace.
     */
    private boolean saveBitmap() {
        boolean saved = true;
        savedPath = buildImagePath();
        savedFile = new File(savedPath);
        if (savedFile.exists()) {
            savedFile.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(savedFile);
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
            // The file is given to the media scanner both directly and through the scan-file
            // broadcast so that gallery apps list it.
            MediaScannerConnection.scanFile(FaceDetaction.this, new String[]{savedFile.getAbsolutePath()}, new String[]{"image/jpg"}, null);
            scanFile(savedFile);
        } catch (Exception e) {
            e.printStackTrace();
            saved = false;
        }
        return saved;
    }

    private void scanFile(File imageFile) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imageFile);
        scanIntent.setData(contentUri);
        sendBroadcast(scanIntent);
    }

    public String buildImagePath() {
        return outputDir.getAbsolutePath() + "/" + "img_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Reads folderName, so folderName must be set first; mkdirs also creates missing parent
     * folders.
     */
    private File getOutputDir() {
        File baseDir = Environment.getExternalStorageDirectory();
        File outputDir = new File(baseDir,
                folderName);

        if (!outputDir.exists())
            outputDir.mkdirs();
        return outputDir;
    }

    /**
     * Captures canvasLayout at its own size, including the stickers; buildDrawingCache draws the
     * layout's current state into the cache.
     */
    public Bitmap captureCanvas() {
        canvasLayout.postInvalidate();
        canvasLayout.setDrawingCacheEnabled(true);
        canvasLayout.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(canvasLayout
                .getDrawingCache());
        canvasLayout.destroyDrawingCache();
        return bitmap;
    }

    public static void clearSelection() {
        if (primarySticker != null) {
            primarySticker.setInEdit(false);
        }
        if (secondarySticker != null) {
            secondarySticker.setInEdit(false);
        }
    }

    class CropClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The first click swaps the crop button for the save button and adds stickers. In mode
            // 1 only one sticker is added, from AppState.pickedBitmap with base size 0 by 0, while
            // the gallery pick started just before returns later to onActivityResult with request
            // code 222.
            if (!stickersAdded) {
                faceOverlay.reset();
                saveButton.setVisibility(View.VISIBLE);
                cropButton.setVisibility(View.GONE);
                if (AppState.mode == 1) {
                    Toast.makeText(getApplicationContext(), "Choose Another Image", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 222);
                    addFirstSticker(AppState.pickedBitmap, 0, 0);
                } else {
                    addFirstSticker(AppState.firstStickerBitmap, AppState.firstStickerWidth, AppState.firstStickerHeight);
                    addSecondSticker(AppState.secondStickerBitmap, AppState.secondStickerWidth, AppState.secondStickerHeight);
                }
                stickersAdded = true;
            } else if (AppState.mode != 1) {
                final Bitmap temp = stickerOne.getImage();
                stickerOne.setImage(stickerTwo.getImage());
                stickerTwo.setImage(temp);
            }

            // Show Ad
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Order matters: edit mode is cleared before the capture, folderName is set before
            // getOutputDir reads it, and outputDir and resultBitmap are set before saveBitmap uses
            // them.
            clearSelection();
            folderName = (getResources().getString(R.string.app_name));
            outputDir = getOutputDir();
            resultBitmap = captureCanvas();
            boolean saved = saveBitmap();
            if (saved) {
                Toast.makeText(getApplicationContext(), "Image Saved in " + folderName, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(FaceDetaction.this, Preview.class);
                intent.putExtra("imageID", savedPath);
                startActivity(intent);
                FaceDetaction.this.finish();
            } else {
                Toast.makeText(getApplicationContext(), "Error in Image Saved ",
                        Toast.LENGTH_SHORT).show();
            }
            // Show Ad
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    class TouchBlocker implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Touching the plain image deselects both stickers; returning true consumes the touch.
            clearSelection();
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves the current image unchanged.
        if ((requestCode == 222) && (null != data) && (resultCode == RESULT_OK) && (data.getData() != null)) {
            Uri _uri = data.getData();
            try {
                // After a full-size decode, the overlay is swapped for singleImageView, and both
                // it and canvasLayout are sized to the scaled image so that a capture matches it.
                sourceBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), _uri);
                canvasLayout.removeView(faceOverlay);
                singleImageView.setVisibility(View.VISIBLE);
                sourceBitmap = scaleBitmap(sourceBitmap, screenWidth,
                        screenHeight - 250);

                imageWidth = sourceBitmap.getWidth();
                imageHeight = sourceBitmap.getHeight();

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasLayout.setLayoutParams(lp);
                RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                newLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                singleImageView.setLayoutParams(newLayoutParams);
                singleImageView.setImageBitmap(sourceBitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError ome) {
                // The full-size decode ran out of memory, so the image is read again from its file
                // path at reduced size.
                try {
                    String path;
                    // file: URIs already carry the path; other URIs are looked up in the media
                    // store's DATA column, which can yield null.
                    if (_uri.toString().contains("file:"))
                        path = _uri.getPath();
                    else
                        path = getRealPathFromUri(this, _uri);
                    BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(path, false);
                    // The whole image, sampled down to about the screen size.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // For a 4000 x 3000 image on a 1080 x 1920 screen the integer ratios are 3 and
                    // 1, so inSampleSize is 3; an image no larger than the screen gets 1.
                    options.inSampleSize = Math.max(1, Math.max(decoder.getWidth() / screenWidth, decoder.getHeight() / screenHeight));
                    sourceBitmap = decoder.decodeRegion(new Rect(0, 0, decoder.getWidth(), decoder.getHeight()), options);
                    decoder.recycle();
                    canvasLayout.removeView(faceOverlay);
                    singleImageView.setVisibility(View.VISIBLE);
                    sourceBitmap = scaleBitmap(sourceBitmap, screenWidth, screenHeight - 250);
                    imageWidth = sourceBitmap.getWidth();
                    imageHeight = sourceBitmap.getHeight();
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    canvasLayout.setLayoutParams(lp);
                    RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                    newLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    singleImageView.setLayoutParams(newLayoutParams);
                    singleImageView.setImageBitmap(sourceBitmap);
                } catch (OutOfMemoryError e2) {
                    e2.printStackTrace();
                } catch (NullPointerException e3) {
                    e3.printStackTrace();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the query yields no cursor or no row. loadInBackground runs on the
     * calling thread.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String result = cursor.moveToFirst() ? cursor.getString(column_index) : null;
            cursor.close();
            return result;
        }
        return null;
    }

    /**
     * onDelete removes whichever view stickerOne refers to at that moment from stickerOneList and
     * canvasLayout.
     */
    class FirstStickerListener implements StickerView.OperationListener {

        @Override
        public void onDelete() {
            stickerOneList.remove(stickerOne);
            canvasLayout.removeView(stickerOne);
        }

        @Override
        public void onSelect(StickerView view) {
            // Leaves view as the only sticker in edit mode: the old primary is cleared, view is
            // marked, and the secondary is cleared too.
            primarySticker.setInEdit(false);
            primarySticker = view;
            primarySticker.setInEdit(true);
            if (secondarySticker != null)
                secondarySticker.setInEdit(false);
        }
    }

    /**
     * Mirrors FirstStickerListener for stickerTwo, stickerTwoList and secondarySticker.
     */
    class SecondStickerListener implements StickerView.OperationListener {

        @Override
        public void onDelete() {
            stickerTwoList.remove(stickerTwo);
            canvasLayout.removeView(stickerTwo);
        }

        @Override
        public void onSelect(StickerView view) {
            secondarySticker.setInEdit(false);
            secondarySticker = view;
            secondarySticker.setInEdit(true);
            if (primarySticker != null)
                primarySticker.setInEdit(false);
        }

    }

    /**
     * Each sticker view covers a screen-sized area in canvasLayout and is selected as soon as it
     * is added, taking the second sticker out of edit mode.
     */
    private void addFirstSticker(Bitmap stickerBitmap, int baseWidth, int baseHeight) {
        stickerOne = new StickerView(this);
        stickerOne.init(stickerBitmap, baseWidth, baseHeight);
        stickerOne.setOperationListener(new FirstStickerListener());
        canvasLayout.addView(stickerOne, new RelativeLayout.LayoutParams(screenWidth, screenHeight));
        stickerOneList.add(stickerOne);
        selectFirstSticker(stickerOne);
    }

    private void addSecondSticker(Bitmap stickerBitmap, int baseWidth, int baseHeight) {
        stickerTwo = new StickerView(this);
        stickerTwo.init(stickerBitmap, baseWidth, baseHeight);
        stickerTwo.setOperationListener(new SecondStickerListener());
        canvasLayout.addView(stickerTwo, new RelativeLayout.LayoutParams(screenWidth, screenHeight));
        stickerTwoList.add(stickerTwo);
        selectSecondSticker(stickerTwo);
    }

    private void selectSecondSticker(StickerView view) {
        if (secondarySticker != null) {
            secondarySticker.setInEdit(false);
        }
        if (primarySticker != null) {
            primarySticker.setInEdit(false);
        }
        secondarySticker = view;
        secondarySticker.setInEdit(true);
    }

    private void selectFirstSticker(StickerView view) {
        if (primarySticker != null) {
            primarySticker.setInEdit(false);
        }
        if (secondarySticker != null) {
            secondarySticker.setInEdit(false);
        }
        primarySticker = view;
        primarySticker.setInEdit(true);
    }

    /**
     * Fits bitmap inside wantedWidth by wantedHeight, keeping the aspect ratio and scaling up as
     * well as down, with truncated integer sides. Landscape or square images first fill the width
     * and portrait ones the height, falling back to the other side when that overflows; 500 x 400
     * into 1080 x 1670 becomes 1080 x 864.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth >= bitmapHeight) {
            int tempWidth = wantedWidth;
            // For 4000 x 3000 into 1080 x 1670: 3000*1080/4000 = 810 fits, giving 1080 x 810.
            int tempHeight = bitmapHeight * tempWidth / bitmapWidth;
            if (tempHeight > wantedHeight) {
                wantedWidth = wantedHeight * tempWidth / tempHeight;
            } else {
                wantedWidth = tempWidth;
                wantedHeight = tempHeight;
            }
        } else {
            int tempHeight = wantedHeight;
            // For 3000 x 4000 into 1080 x 1670: 3000*1670/4000 = 1252 exceeds 1080, so the height
            // becomes 1080*1670/1252 = 1440, giving 1080 x 1440.
            int tempWidth = bitmapWidth * tempHeight / bitmapHeight;
            if (tempWidth > wantedWidth) {
                wantedHeight = wantedWidth * tempHeight / tempWidth;
            } else {
                wantedHeight = tempHeight;
                wantedWidth = tempWidth;
            }
        }
        return Bitmap.createScaledBitmap(bitmap, wantedWidth, wantedHeight, true);
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * Both the system back key and the back button open a new MainActivity and finish this one,
     * then show the interstitial if it is loaded.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(FaceDetaction.this, MainActivity.class));
        finish();

        // Show Ad
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

}
