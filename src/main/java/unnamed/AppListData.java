/*
 * load clears and refills both static lists from every stored string, so they reflect only the
 * latest load. AppGridAdapter reads gridItems afterwards.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The other apps listed on the home screen, read from the JSON array of {"name", "package"}
 * objects that AdsDatabaseHelper stores. gridItems leaves out this app itself.
 */
public class AppListData {
    public static ArrayList<JSONObject> availableItems = new ArrayList<JSONObject>();
    public static ArrayList<JSONObject> gridItems = new ArrayList<JSONObject>();

    public static void load(Context context) {
        // Clearing first keeps a second load from doubling every entry.
        availableItems.clear();
        gridItems.clear();
        for (String data : new AdsDatabaseHelper(context).loadServerData()) {
            // A string that is not a JSON array, or that holds a non-object element, ends only its
            // own loop with a logged trace. Entries read before the error stay, and the later
            // strings are still read.
            try {
                JSONArray apps = new JSONArray(data);
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = apps.getJSONObject(i);
                    availableItems.add(app);
                    if (!context.getPackageName().equals(app.optString("package"))) {
                        gridItems.add(app);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
