/*
 * Base for pages with fixed content. Each subclass passes a layout id and a title through a
 * no-argument constructor, and onCreate inflates that layout and wires the shared top bar. Every
 * such layout must contain top_title and btn_back; otherwise findViewById returns null and
 * onCreate throws.
 */
package cn.meltavo.acerdoctor.comp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.meltavo.acerdoctor.R;

/**
 * A page that only shows its layout under the given title, with the back button.
 */
public abstract class StaticPageActivity extends BaseActivity implements View.OnClickListener {
	private final int layoutId;
	private final String title;

	protected StaticPageActivity(int layoutId, String title) {
		this.layoutId = layoutId;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);

		TextView topTitle = (TextView) findViewById(R.id.top_title);
		Button btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setOnClickListener(this);
		btnReturn.setVisibility(View.VISIBLE);
		topTitle.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		}
	}

}
