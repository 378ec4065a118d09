package cn.meltavo.acerdoctor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.meltavo.acerdoctor.comp.BaseActivity;

/**
 * 无限问诊
 */
public class WuXianWenZhengActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wu_xian_wenzheng);

		TextView topTitle = (TextView) findViewById(R.id.top_title);
		Button btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setOnClickListener(this);
		btnReturn.setVisibility(View.VISIBLE);
		topTitle.setText("无限问诊");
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
