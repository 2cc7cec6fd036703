package com.elbetor.audir8.json;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class JSONParser {

	/**
	 * Gives null on any failure: no connection, an error status or a body that is no JSON object.
	 */
	public JSONObject getJSONFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
