/*
 * Builds the server URLs for the wall list, its hash and the wall images, and turns the JSON
 * replies into values for the walls table. getHash gives the empty string on any failure, and
 * parseCategories gives null on any failure. Each image URL repeats the id and the sizes: they are
 * joined in a hash segment and also sent as separate segments.
 */
package com.elbetor.audir8.json;

import android.content.ContentValues;

import com.elbetor.audir8.WallApp;
import com.elbetor.audir8.db.WallsTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService {
	private static String CAT_URL = WallApp.MAIN_URL + "api?action=getcat&catid=" + WallApp.CAT_ID;

	private static String HASH_URL = WallApp.MAIN_URL + "api?action=gethash&catid=" + WallApp.CAT_ID;

	public static String getImageUrl(String id, int w, int h) {
		// The id and the sizes are joined as text, so id "42" with w 690 and h 400 gives
		// hash/42690400.
		return WallApp.MAIN_URL + "api/action/getimage/hash/" + id + w + h + "/id/" + id + "/w/" + w + "/h/" + h;
	}

	public static String getImageUrlH(String id, int h) {
		return WallApp.MAIN_URL + "api/action/getimage/hash/" + id + h + "/id/" + id + "/h/" + h;
	}

	public static String getImageUrlW(String id, int w) {
		return WallApp.MAIN_URL + "api/action/getimage/hash/" + id + w + "/id/" + id + "/w/" + w;
	}

	public static String getHash() {
		// creating new JSON Parser
		JSONParser jParser = new JSONParser();

		JSONObject jsonFromUrl = jParser.getJSONFromUrl(HASH_URL);

		String hash = "";
		try {
			// A null reply makes this line throw, and the broad catch turns that into the empty
			// string.
			hash = jsonFromUrl.getString("hash");
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		return hash;
	}

	public static List<ContentValues> parseCategories() {
		// creating new JSON Parser
		JSONParser jParser = new JSONParser();

		JSONObject json = jParser.getJSONFromUrl(CAT_URL);

		// Any failure, even midway through the walls, gives null rather than a partial list.
		List<ContentValues> messages = new ArrayList<ContentValues>();

		try {
			JSONArray data = json.getJSONArray("walls");

			if (data != null) {
				for (int i = 0; i < data.length(); ++i) {
					JSONObject c = data.getJSONObject(i);

					String id = c.getString("ID");
					// A missing or non-numeric Position throws, and the whole call then returns
					// null.
					int pos = c.getInt("Position");

					ContentValues values = new ContentValues();
					// The wall's ID is also used as its title, and its date starts at 0.
					values.put(WallsTable.COLUMN_TITLE, id);
					values.put(WallsTable.COLUMN_DATE, 0);
					values.put(WallsTable.COLUMN_POSITION, pos);
					values.put(WallsTable.COLUMN_ID, id);
					messages.add(values);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return messages;
	}

}
