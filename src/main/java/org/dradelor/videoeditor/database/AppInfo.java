/*
 * Holds one app entry and converts it to and from JSON. Only title and info are written and read,
 * so appID, ImageUrl and ApkUrl keep their defaults through a round trip. initFromJsonArray parses
 * an array by passing each element's text to initFromJson and keeping only the non-null results.
 */
package org.dradelor.videoeditor.database;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app 定义
 */
public class AppInfo {

	public int appID = 0;
	public String title = null;
	public String ImageUrl = null;
	public String ApkUrl = null;
	public String info = null;
	public AppInfo() {
	}
	public AppInfo(String title, String info){
		this.title = title;
		this.info = info;
	}

	/**
	 * When toJsonObject succeeds, it is called a second time and that result is stringified. If
	 * building failed and returned null, the result is an empty string.
	 */
	public String toJson() {
		Object localObject = toJsonObject();
		if (localObject == null) {
			localObject = "";
		} else {
			localObject = toJsonObject();
			localObject = localObject.toString();
		}
		return (String) localObject;
	}

	public JSONObject toJsonObject() {
		Object result = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("title", this.title);
			jsonObject.put("info", this.info);
			result = jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return (JSONObject) result;
	}

	/**
	 * Returns null instead of throwing when the text is not valid JSON or lacks either key,
	 * because getString throws JSONException for a missing key.
	 */
	public static AppInfo initFromJson(String json) {
		 AppInfo info = null;
		try {
		      JSONObject jsonObject = new JSONObject(json);
		      String title = jsonObject.getString("title");
		      String Url  = jsonObject.getString("info");
		      info = new AppInfo(title, Url);
		    }
		    catch (JSONException e) {
		      e.printStackTrace();
		    }
		return info;
	}

	/**
	 * A failure part way through stops the loop but keeps the entries already added. Text that is
	 * not a valid array gives an empty list.
	 */
	public static ArrayList<AppInfo> initFromJsonArray(String jsonArray) {
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		try {
			JSONArray array = new JSONArray(jsonArray);

			for (int i = 0; i <array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				AppInfo info = AppInfo.initFromJson(object.toString());
				if (info != null) {
					list.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
