// Stand-in for the Baidu map SDK's BaiduMap: keeps the status and my-location data it is given.
// There are no gestures on the stand-in view, so the status-change listener is kept but never called.
package com.baidu.mapapi.map;

public class BaiduMap {

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private MapStatus status = new MapStatus(null);
	private MyLocationData locationData;
	private boolean myLocationEnabled;
	private boolean trafficEnabled;
	private OnMapStatusChangeListener statusChangeListener;

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = new MapStatus(update.target);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public Projection getProjection() {
		return new Projection(status);
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}
}
