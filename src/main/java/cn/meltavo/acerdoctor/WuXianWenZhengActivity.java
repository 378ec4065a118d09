/*
 * A static page that shows the wu_xian_wenzheng layout under the title 无限问诊.
 */
package cn.meltavo.acerdoctor;

import cn.meltavo.acerdoctor.comp.StaticPageActivity;

/**
 * 无限问诊
 */
public class WuXianWenZhengActivity extends StaticPageActivity {

	public WuXianWenZhengActivity() {
		super(R.layout.wu_xian_wenzheng, "无限问诊");
	}

}
