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
import cn.meltavo.acerdoctor.vo.ThemograhoInfo;

import java.util.ArrayList;

/**
 * Draws the day's readings passed as "temperatureList" on the 24-hour chart, split into runs the
 * same way ThermograhoActivity splits them for its own 24-hour chart.
 */
public class ThermograhoChartDetailActivity extends BaseActivity implements OnClickListener {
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
			initChartList(temperatureList);
		}
		LinearLayout chartLayout = (LinearLayout) findViewById(R.id.temperature_chart_layout);
		chartLayout.addView(new Spline24Chart04View(this, chartList), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * A new run starts when readings are more than 10 minutes apart or the band changes (up to
	 * 37.0, to 37.5, to 39.0, above).
	 */
	private void initChartList(ArrayList<Parcelable> list) {
		int curChartLine = 0;
		int tempChartLine = 0;
		long lastItemTime = 0;
		int curColor = 0;
		int lastColor = 0;
		ArrayList<Parcelable> itemList = new ArrayList<Parcelable>();
		for (int i = 0; i < list.size(); i++) {
			ThemograhoInfo item = (ThemograhoInfo) list.get(i);
			if (item.createTime - lastItemTime > 10 * 60 * 1000) {
				tempChartLine++;
			}
			if (item.temperature <= 37.0f) {
				curColor = 0;
			} else if (item.temperature <= 37.5) {
				curColor = 1;
			} else if (item.temperature <= 39.0f) {
				curColor = 2;
			} else {
				curColor = 3;
			}
			lastItemTime = item.createTime;
			if (tempChartLine != curChartLine || lastColor != curColor) {
				if (itemList.size() != 0) {
					chartList.add(itemList);
				}
				itemList = new ArrayList<Parcelable>();
				curChartLine = tempChartLine;
			}
			itemList.add(item);
			lastColor = curColor;
		}
		if (itemList.size() != 0) {
			chartList.add(itemList);
		}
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
