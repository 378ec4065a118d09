/*
 * Full-screen 24-hour temperature chart. The readings from the intent are grouped into chartList,
 * one list per run, and a Spline24Chart04View built over chartList fills temperature_chart_layout.
 * The back button only finishes.
 */
package cn.meltavo.acerdoctor;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.view.Spline24Chart04View;

import java.util.ArrayList;

/**
 * Draws the day's readings passed as "temperatureList" on the 24-hour chart, split into runs by
 * ThermograhoActivity's own splitting for its 24-hour chart.
 */
public class ThermograhoChartDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Filled once in onCreate. It stays empty when the intent has no list, so the chart is given
	 * no runs.
	 */
	private ArrayList<ArrayList<Parcelable>> chartList = new ArrayList<ArrayList<Parcelable>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thermograho_chart_detail);
		TextView topTitle = (TextView) findViewById(R.id.top_title);
		Button btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);
		topTitle.setText("24小时体温");

		ArrayList<Parcelable> temperatureList = getIntent().getParcelableArrayListExtra("temperatureList");
		if (temperatureList != null) {
			// initChart24List fills chartList in place. It runs before the chart view is created
			// with this list.
			ThermograhoActivity.initChart24List(temperatureList, chartList);
		}
		LinearLayout chartLayout = (LinearLayout) findViewById(R.id.temperature_chart_layout);
		// MATCH_PARENT on both axes lets the chart take the whole layout.
		chartLayout.addView(new Spline24Chart04View(this, chartList), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
