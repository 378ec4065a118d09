/*
 * A static page that shows the wu_xian_jiahao layout under the title 无限加号.
 */
package cn.meltavo.acerdoctor;

import cn.meltavo.acerdoctor.comp.StaticPageActivity;

/**
 * 无限加号
 */
public class WuXianJiaHaoActivity extends StaticPageActivity {

	public WuXianJiaHaoActivity() {
		super(R.layout.wu_xian_jiahao, "无限加号");
	}

}
