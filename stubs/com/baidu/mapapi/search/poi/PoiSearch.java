// Replacement for the Baidu search SDK's PoiSearch: a nearby search over places.json (see
// com.baidu.mapapi.search.Places). Places whose name or address contains the keyword and that lie
// within the radius of the point, nearest first, 10 a page; answered on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

	private static final int PAGE_SIZE = 10;

	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchNearby(final PoiNearbySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		if (option.location != null && option.keyword != null) {
			for (PoiInfo p : Places.all()) {
				if (!p.name.contains(option.keyword) && !p.address.contains(option.keyword))
					continue;
				if (option.radius > 0 && Places.distance(option.location, p.location) > option.radius)
					continue;
				found.add(p);
			}
			Collections.sort(found, new Comparator<PoiInfo>() {
				@Override
				public int compare(PoiInfo a, PoiInfo b) {
					return Double.compare(Places.distance(option.location, a.location), Places.distance(option.location, b.location));
				}
			});
		}
		final PoiResult result = new PoiResult();
		int from = option.pageNum * PAGE_SIZE;
		if (from >= 0 && from < found.size())
			result.pois.addAll(found.subList(from, Math.min(found.size(), from + PAGE_SIZE)));
		if (result.pois.isEmpty())
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGetPoiResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
