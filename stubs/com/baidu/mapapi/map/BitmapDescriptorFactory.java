// Stand-in for the Baidu map SDK's BitmapDescriptorFactory; needs no Context (runs in field initialisers).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
