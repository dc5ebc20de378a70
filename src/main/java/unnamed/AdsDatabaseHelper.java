/*
 * Keeps one server payload string in a single-table SQLite database. storeServerData drops and
 * recreates the table, then inserts the value, so afterwards the table holds one row.
 * loadServerData returns the server_data column of every row as a list.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class AdsDatabaseHelper extends SQLiteOpenHelper {

    public AdsDatabaseHelper(Context context) {
        super(context, "AdsManager", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The insert in storeServerData leaves id unset, so SQLite fills it in as the integer
        // primary key.
        db.execSQL("CREATE TABLE AdsData(id INTEGER PRIMARY KEY,server_data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change throws away all stored data rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS AdsData");
        onCreate(db);
    }

    public List<String> loadServerData() {
        List<String> tempAdsData = new ArrayList<>();

        String selectQuery = "SELECT  * FROM AdsData";

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // Index 1 is server_data, following the column order in the CREATE statement. An
                // empty table gives an empty list.
                tempAdsData.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tempAdsData;
    }

    // Replaces any previously stored data with the given value.
    public void storeServerData(String data) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS AdsData");
        // This must match the schema in onCreate, or loadServerData's column index breaks.
        db.execSQL("CREATE TABLE AdsData(id INTEGER PRIMARY KEY,server_data TEXT)");

        ContentValues values = new ContentValues();
        values.put("server_data", data);
        db.insert("AdsData", null, values);
        db.close();
    }
}
