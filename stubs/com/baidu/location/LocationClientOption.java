// Stand-in for the Baidu location SDK's LocationClientOption: the stand-in client reports its one
// fix in the map's coordinates whatever the options, so none is kept.
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
