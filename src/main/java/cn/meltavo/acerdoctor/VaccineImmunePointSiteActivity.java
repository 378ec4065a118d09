/*
 * Lists the sites of one area on the city list's screen. The three hooks read an AreaInfo from
 * "area", label rows with each SiteInfo's siteName, and open the detail screen for a tapped site.
 */
package cn.meltavo.acerdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import cn.meltavo.acerdoctor.vo.AreaInfo;
import cn.meltavo.acerdoctor.vo.SiteInfo;

import java.util.ArrayList;

/**
 * 接种点：区县下的接种点, on the city list's screen.
 */
public class VaccineImmunePointSiteActivity extends VaccineImmunePointCityActivity {

	@Override
	protected ArrayList<? extends Parcelable> itemsOf(Bundle bundle) {
		AreaInfo area = (AreaInfo)bundle.get("area");
		if(area == null){
			// onCreate then keeps the empty list.
			return null;
		}
		topTitle.setText(area.area);
		return area.siteList;
	}

	@Override
	protected String nameOf(Parcelable item) {
		return ((SiteInfo)item).siteName;
	}

	@Override
	protected Intent openItem(Parcelable item) {
		return new Intent(thisActivity, VaccineImmunePointDetailActivity.class).putExtra("site", item);
	}
}
