/*
 * Displays the fields of one SiteInfo received in the launching Intent's extras under the key
 * "site", filling seven text views once the layout is inflated, while the header's back button
 * just calls onBackPressed.
 */
package cn.meltavo.acerdoctor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.vo.SiteInfo;

public class VaccineImmunePointDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView topTitle;
	private Button btnReturn;
	
	/**
	 * Stays null when the Intent has no extras or no "site" entry, and in that case the text views
	 * keep whatever the layout defines.
	 */
	private SiteInfo site;
	
	private TextView nameTv;
	private TextView addressTv;
	private TextView phoneTv;
	private TextView descTv;
	private TextView luxianTv;
	private TextView duixiangTv;
	private TextView workTimeTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vaccine_immune_point_detail);
		
		Bundle data = getIntent().getExtras();
		if (data != null) {
			// Bundle.get returns Object, so this cast throws ClassCastException if the value
			// stored under "site" is not a SiteInfo.
			site = (SiteInfo)data.get("site");
		}

		topTitle = (TextView) findViewById(R.id.top_title);

		btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);

		topTitle.setText("详情");
		
		nameTv = (TextView)findViewById(R.id.site_hospitol_name);
		addressTv = (TextView)findViewById(R.id.site_hospitol_address);
		phoneTv = (TextView)findViewById(R.id.site_hospitol_phone);
		descTv = (TextView)findViewById(R.id.site_hospitol_desc);
		luxianTv = (TextView)findViewById(R.id.site_hospitol_luxian);
		duixiangTv = (TextView)findViewById(R.id.site_hospitol_duixiang);
		workTimeTv = (TextView)findViewById(R.id.site_hospitol_work_time);
		
		// The site fields are copied only after every view has been looked up; note that
		// siteCourse goes to luxianTv and siteService to duixiangTv.
		if (site != null) {
			nameTv.setText(site.siteName);
			addressTv.setText(site.siteAddress);
			phoneTv.setText(site.sitePhone);
			descTv.setText(site.siteDesc);
			luxianTv.setText(site.siteCourse);
			duixiangTv.setText(site.siteService);
			workTimeTv.setText(site.siteTime);
		}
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
