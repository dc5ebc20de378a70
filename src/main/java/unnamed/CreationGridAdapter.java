/*
 * Shows a given list of image paths as a grid of square thumbnails. Each tile decodes its file
 * afresh, and a tap sends the path on to the MyImage screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvovan.faceswap.MyImage;

import java.io.File;
import java.util.ArrayList;

/**
 * A thumbnail for each saved image path; a tap opens MyImage with the path as "imageID".
 */
public class CreationGridAdapter extends BaseAdapter {
    /**
     * Used both for the tile's size in pixels and as the size the thumbnail decode aims to stay
     * above.
     */
    private static final int THUMB_SIZE = 200;
    private final Context context;
    private final ArrayList<String> imagePaths;

    public CreationGridAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String path = imagePaths.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new AbsListView.LayoutParams(THUMB_SIZE, THUMB_SIZE));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // decodeScaledBitmap keeps the picture at least 200 by 200 when the file is that large,
        // and CENTER_CROP fills the square from it. A big file is therefore read at a power-of-two
        // fraction rather than at full size.
        imageView.setImageBitmap(CameraBitmapUtils.decodeScaledBitmap(new File(path), THUMB_SIZE, THUMB_SIZE));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyImage.class);
                intent.putExtra("imageID", path);
                context.startActivity(intent);
            }
        });
        return imageView;
    }
}
