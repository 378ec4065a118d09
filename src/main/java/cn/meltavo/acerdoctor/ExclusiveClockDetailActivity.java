/*
 * A static page that shows the exclusive_clock_detail layout under the title 专享钟点, with a back
 * button.
 */
package cn.meltavo.acerdoctor;

import cn.meltavo.acerdoctor.comp.StaticPageActivity;

/**
 * 专享钟点
 */
public class ExclusiveClockDetailActivity extends StaticPageActivity {

	public ExclusiveClockDetailActivity() {
		super(R.layout.exclusive_clock_detail, "专享钟点");
	}

}
