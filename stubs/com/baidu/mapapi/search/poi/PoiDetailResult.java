// Stand-in for the Baidu search SDK's PoiDetailResult (no detail search is ever issued, so there is
// never a name or address).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

	public String getName() {
		return null;
	}

	public String getAddress() {
		return null;
	}
}
