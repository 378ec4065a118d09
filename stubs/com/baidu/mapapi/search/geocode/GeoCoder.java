// Replacement for the Baidu search SDK's GeoCoder: reverse geocoding answers, on the main thread,
// the address of the nearest place in places.json (see com.baidu.mapapi.search.Places).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		PoiInfo nearest = null;
		if (option.location != null) {
			for (PoiInfo p : Places.all()) {
				// On equal distance the earlier place in places.json wins, since only a strictly
				// smaller distance replaces the current nearest.
				if (nearest == null || Places.distance(option.location, p.location) < Places.distance(option.location, nearest.location))
					nearest = p;
			}
		}
		if (nearest == null)
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		else
			result.address = nearest.address;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}
}
