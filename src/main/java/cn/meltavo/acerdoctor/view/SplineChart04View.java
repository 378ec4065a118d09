/*
 * Draws temperature curves over a ten-minute window that starts eight minutes before construction,
 * using the charting library's SplineChart. Every constructor ends in initView. initView first
 * builds the minute labels and sets startTime and endTime. It then turns chartList into one dashed
 * spline per inner list, keeping only points inside that window and the 35–42 range, and finally
 * adds a custom line and configures axes and grid. onSizeChanged later sizes the chart to the
 * view, and render draws it.
 */
package cn.meltavo.acerdoctor.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;

import cn.meltavo.acerdoctor.R;
import cn.meltavo.acerdoctor.vo.ThemograhoInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.CustomLineData;
import org.xclcharts.chart.PointD;
import org.xclcharts.chart.SplineChart;
import org.xclcharts.chart.SplineData;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.plot.PlotGrid;

public class SplineChart04View extends DemoView {
	
	/**
	 * Upper bound of both the data axis and the readings kept as points, so a reading of 42.3 is
	 * dropped.
	 */
	private static final float maxTempValue = 42;
	
	private static final float minTempValue = 35;

	/**
	 * Each inner list becomes one curve, and its elements are cast to ThemograhoInfo. It stays
	 * empty unless the constructor that takes a list replaces it.
	 */
	private ArrayList<ArrayList<Parcelable>> chartList = new ArrayList<ArrayList<Parcelable>>();
	private String TAG = "SplineChart04View";
	private SplineChart chart = new SplineChart();
	private LinkedList<String> labels = new LinkedList<String>();
	private LinkedList<SplineData> chartData = new LinkedList<SplineData>();
	Paint pToolTip = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<CustomLineData> mCustomLineDataset = new LinkedList<CustomLineData>();

	/**
	 * Epoch millis of the first label, set by chartLabels; it is 0 until then, so chartLabels must
	 * run before chartDataSet filters on it.
	 */
	private long startTime = 0;

	/**
	 * Epoch millis of the last label, ten minutes after startTime.
	 */
	private long endTime = 0;

	public SplineChart04View(Context context) {
		super(context);
		initView();
	}

	public SplineChart04View(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SplineChart04View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	/**
	 * The list is assigned before initView so that chartDataSet can read it.
	 */
	public SplineChart04View(Context context, ArrayList<ArrayList<Parcelable>> chartList)
	{
		super(context);
		this.chartList = chartList;
		initView();
	}

	/**
	 * Order matters: chartDataSet filters by the window chartLabels sets, and chartRender hands
	 * the labels, series and custom lines built by the earlier steps to the chart.
	 */
	private void initView() {
		chartLabels();
		chartDataSet();
		chartDesireLines();
		chartRender();
		// 綁定手勢滑動事件
		this.bindTouch(this, chart);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		chart.setChartRange(w, h);
	}

	/**
	 * Any exception is logged, and the configuration steps after it are skipped.
	 */
	private void chartRender() {
		try {
			// 设置绘图区默认缩进px值,留置空间显示Axis,Axistitle.....
			int[] ltrb = getBarLnDefaultSpadding();
			chart.setPadding(ltrb[0], ltrb[1], ltrb[2]+5, ltrb[3]);

			// 设置图标题
			chart.setTitle("");
			chart.addSubtitle("");

			chart.getAxisTitle().setLeftTitle("");
			chart.getAxisTitle().getLeftTitlePaint().setColor(Color.BLACK);

			// 显示边框
			chart.showRoundBorder();
			
			// 数据源
			chart.setCategories(labels);
			chart.setDataSource(chartData);
			chart.setCustomLines(mCustomLineDataset);
			
			// 坐标系
			// 数据轴最大值
			chart.getDataAxis().setAxisMax(maxTempValue);
			// 数据轴最小值
			chart.getDataAxis().setAxisMin(minTempValue);
			// 数据轴刻度间隔
			chart.getDataAxis().setAxisSteps(1);
			
			// The category axis spans the same millisecond window used to filter points, so each
			// point's x value is its createTime.
			chart.setCategoryAxisMax(endTime);
			chart.setCategoryAxisMin(startTime);
			
			PlotGrid plot = chart.getPlotGrid();
			// 纵横向线条
			plot.setVerticalLineStyle(XEnum.LineStyle.DASH);
			plot.setHorizontalLineStyle(XEnum.LineStyle.DASH);
						
			// 是否显示网格横纵向线条
			plot.showHorizontalLines();
			plot.showVerticalLines();

			// 设置横向线条paint属性
			plot.getHorizontalLinePaint().setStrokeWidth(1);
			// 设置纵向线条paint属性
			plot.getVerticalLinePaint().setStrokeWidth(1);
			
			plot.getHorizontalLinePaint().setColor(Color.rgb(222, 222, 222));
			plot.getVerticalLinePaint().setColor(Color.rgb(222, 222, 222));
			
			// 坐标轴 线条
			chart.getDataAxis().getAxisPaint().setStrokeWidth(3);
			chart.getDataAxis().getAxisPaint().setColor(Color.rgb(222, 222, 222));
			chart.getCategoryAxis().getAxisPaint().setStrokeWidth(3);
			chart.getCategoryAxis().getAxisPaint().setColor(Color.rgb(222, 222, 222));
			
			chart.getDataAxis().getTickMarksPaint().setColor(Color.rgb(222, 222, 222));
			chart.getCategoryAxis().getTickMarksPaint().setColor(Color.rgb(222, 222, 222));
            
			// 设置纵坐标显示值为整数
			IFormatterTextCallBack ifmtLabel = new IFormatterTextCallBack() {
				@Override
				public String textFormatter(String value) {
					// Rounds each data-axis label to a whole number, e.g. "36.0" becomes "36".
					Double tmp = Double.parseDouble(value);
					DecimalFormat df = new DecimalFormat("#0");
					String label = df.format(tmp).toString();
					return (label);
				}
			};
			chart.getDataAxis().setLabelFormatter(ifmtLabel);
			
			// 禁用均衡尺寸渲染
			chart.disableHighPrecision();
			// 禁用拖动效果
			chart.disablePanMode();
			// 隐藏边框
			chart.hideBorder();
			chart.getPlotLegend().hide();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Builds one SplineData per inner list, in order; a null or empty list still yields an empty
	 * series in the normal colour.
	 */
	private void chartDataSet() {
		Resources res = getContext().getResources();
		for(int i = 0; i < chartList.size(); i++)
		{
			ArrayList<Parcelable> lineList = chartList.get(i);
			List<PointD> linePointItem = new ArrayList<PointD>();
			ThemograhoInfo colorItem = null;
			if(lineList == null || lineList.size() == 0)
			{
				colorItem = null;
			}
			else
			{
				colorItem = (ThemograhoInfo)lineList.get(0);
			}
			// 按首个体温值选择曲线颜色
			SplineData dataSeriesItem;
			// Colour bands by first reading: up to 37 normal, above 37 to 37.5 low, above 37.5 to
			// 39 middle, above 39 high; e.g. 38.2 gives font_tg_middle.
			if(colorItem == null)
			{
				dataSeriesItem = new SplineData("", linePointItem, res.getColor(R.color.font_tg_normal));
			}
			else if(colorItem.temperature <= 37)
			{
				dataSeriesItem = new SplineData("", linePointItem, res.getColor(R.color.font_tg_normal));
			}
			else if(37 < colorItem.temperature && colorItem.temperature <= 37.5)
			{
				dataSeriesItem = new SplineData("", linePointItem, res.getColor(R.color.font_tg_low));
			}
			else if(37.5 < colorItem.temperature && colorItem.temperature <= 39)
			{
				dataSeriesItem = new SplineData("", linePointItem, res.getColor(R.color.font_tg_middle));
			}
			else
			{
				dataSeriesItem = new SplineData("", linePointItem, res.getColor(R.color.font_tg_high));
			}
			
			dataSeriesItem.getLinePaint().setStrokeWidth(3);
			dataSeriesItem.setLineStyle(XEnum.LineStyle.DASH);
			dataSeriesItem.setLabelVisible(false);
			dataSeriesItem.setDotStyle(XEnum.DotStyle.HIDE);

			for(int j = 0; lineList != null && j < lineList.size(); j++) {
				ThemograhoInfo item = (ThemograhoInfo) lineList.get(j);
				System.out.println("minTempValue=== " + minTempValue 
						+ " , item.temperature = " 
						+ item.temperature 
						+ " , maxTempValue = " + maxTempValue
						+ " , startTime = " + startTime
						+ " , item.createTime = " + item.createTime
						+ " , endTime = " + endTime);
				// Readings outside 35–42 or outside the label window are left out; e.g. one taken
				// nine minutes before construction is dropped.
				if (minTempValue <= item.temperature
						&& item.temperature <= maxTempValue
						&& startTime <= item.createTime
						&& item.createTime <= endTime) {
					// Points go into the list the series already holds, so they appear in it even
					// though the series was created first.
					linePointItem.add(new PointD(item.createTime,
							item.temperature));
				}
			}

			chartData.add(dataSeriesItem);
		}
	}

	/**
	 * Produces eleven "HH:mm" labels one minute apart, starting eight minutes before now; e.g. at
	 * 10:20 they run from 10:12 to 10:22. The first and last iterations record startTime and
	 * endTime.
	 */
	private void chartLabels() {
		Calendar tempCal = Calendar.getInstance();
		Calendar curCal = Calendar.getInstance();
		curCal.set(tempCal.get(Calendar.YEAR), tempCal.get(Calendar.MONTH), tempCal.get(Calendar.DAY_OF_MONTH), tempCal.get(Calendar.HOUR_OF_DAY), tempCal.get(Calendar.MINUTE));
		curCal.add(Calendar.MINUTE, -8);
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		int xCount = 11;
		for (int i = 0; i < xCount; i++) {
			if(i == 0)
			{
				startTime = curCal.getTimeInMillis();
			}
			else if(i == xCount - 1)
			{
				endTime = curCal.getTimeInMillis();
			}
			labels.add(dateFormat.format(curCal.getTime())); 
			curCal.add(Calendar.MINUTE, 1);
		}
	}
	
	/**
	 * Builds the single custom-line entry passed to the chart in chartRender, at value 15 with its
	 * line hidden; only its label paint, dash style and 5 px label offset are set.
	 */
	private void chartDesireLines() {
		CustomLineData s = new CustomLineData("", 
												15d, Color.rgb(14, 158, 89), 3);
		s.hideLine();
		s.getLineLabelPaint().setColor(Color.rgb(54, 141, 238));
		s.getLineLabelPaint().setTextSize(27);
		s.setLineStyle(XEnum.LineStyle.DASH);
		s.setLabelOffset(5);
		mCustomLineDataset.add(s);
		
	}

	@Override
	public void render(Canvas canvas) {
		try {
			// Exceptions during drawing are logged rather than thrown out of render.
			chart.render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
}
