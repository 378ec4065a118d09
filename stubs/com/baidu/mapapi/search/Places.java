// Part of the replacement for the Baidu search service (not an SDK class): the places of
// places.json, read once from the class path, and the distance between two points.
package com.baidu.mapapi.search;

import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Places {

	private static List<PoiInfo> places;

	public static synchronized List<PoiInfo> all() {
		// The list is kept even when reading fails, so a missing or bad places.json leaves it
		// empty, or holding the places read before the error.
		if (places != null)
			return places;
		places = new ArrayList<PoiInfo>();
		try {
			InputStream in = Places.class.getClassLoader().getResourceAsStream("com/baidu/mapapi/search/places.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			JSONArray arr = new JSONArray(new String(out.toByteArray(), "UTF-8"));
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				PoiInfo p = new PoiInfo();
				p.name = o.getString("name");
				p.address = o.getString("address");
				p.location = new LatLng(o.getDouble("latitude"), o.getDouble("longitude"));
				places.add(p);
			}
		} catch (Exception e) {
			Log.e("Places", "cannot read places.json: " + e);
		}
		return places;
	}

	/** Great-circle distance in metres. */
	public static double distance(LatLng a, LatLng b) {
		double la1 = Math.toRadians(a.latitude), la2 = Math.toRadians(b.latitude);
		double dLa = la2 - la1, dLo = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
