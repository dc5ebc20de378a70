/*
 * Feeds a grid from the shared static list AppListData.gridItems, which must be loaded first. It
 * makes one text tile per app, and tapping a tile opens that app's store page.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * A tile with the name of each app in AppListData.gridItems; a tap opens its store page.
 */
public class AppGridAdapter extends BaseAdapter {
    private final Context context;

    public AppGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return AppListData.gridItems.size();
    }

    @Override
    public Object getItem(int position) {
        return AppListData.gridItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, since the entries carry no other key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click listener below can reach this row's entry.
        final JSONObject app = AppListData.gridItems.get(position);
        TextView tile = new TextView(context);
        tile.setPadding(16, 16, 16, 16);
        tile.setText(app.optString("name"));
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme asks the device's store app for the page of the package named
                // in the entry.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + app.optString("package"))));
            }
        });
        return tile;
    }
}
