// Stand-in for the Baidu search SDK's PoiResult: one page of places found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {

	final ArrayList<PoiInfo> pois = new ArrayList<PoiInfo>();

	/** Always a java.util.ArrayList. */
	public List<PoiInfo> getAllPoi() {
		return pois;
	}
}
