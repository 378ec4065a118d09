// Stand-in for the Baidu map SDK's BaiduMap: keeps the map centre it is given, which its projection
// reports. It draws nothing, and there are no gestures on the stand-in view, so the status-change
// listener is never called.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private LatLng centre;

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setTrafficEnabled(boolean enabled) {
	}

	public void setMapStatus(MapStatusUpdate update) {
		centre = update.target;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public Projection getProjection() {
		return new Projection(centre);
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
	}
}
