/*
 * Builds the chart model once, during construction, and draws it on every render. initView runs
 * chartLabels first because it computes startTime and endTime. chartDataSet then uses those to
 * filter points and fills chartData, and chartRender uses them as the category-axis bounds and
 * hands chartData to the chart. Each point uses its createTime in epoch milliseconds as x and its
 * temperature as y. onSizeChanged keeps the chart's drawing range equal to the view size.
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

/**
 * The 24-hour temperature chart of the readings' day (the day of the last line's last point,
 * today when there is none). It draws one spline per chartList entry, keeping only points
 * between 35 and 42 that fall between that day's 00:00 and the next 00:00.
 */
public class Spline24Chart04View extends DemoView {
	/**
	 * Holds one inner list per line, and each element is read as a ThemograhoInfo.
	 */
	private ArrayList<ArrayList<Parcelable>> chartList = new ArrayList<ArrayList<Parcelable>>();
	private String TAG = "SplineChart04View";
	private SplineChart chart = new SplineChart();  
	/**
	 * Filled by chartLabels with 25 entries: "00:00" through "23:00" and then a closing "00:00".
	 */
	private LinkedList<String> labels = new LinkedList<String>();
	private LinkedList<SplineData> chartData = new LinkedList<SplineData>();
	/**
	 * These bounds set the data-axis range and also decide which temperatures are plotted.
	 */
	private static final float minTempValue = 35.0f;
	private static final float maxTempValue = 42.0f; 
	Paint pToolTip = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<CustomLineData> mCustomLineDataset = new LinkedList<CustomLineData>();

	/**
	 * The epoch milliseconds of the first and last hour labels, set by chartLabels.
	 */
	private long startTime = 0;
	private long endTime = 0;

	public Spline24Chart04View(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public Spline24Chart04View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public Spline24Chart04View(Context context) {
		super(context);
		initView();
	}

	public Spline24Chart04View(Context context,
			ArrayList<ArrayList<Parcelable>> chartList) {
		super(context);

		// Assigned before initView because the chart model is built only there; the other
		// constructors chart an empty list covering today.
		this.chartList = chartList;
		initView();
	}

	private void initView() {

		chartLabels();
		chartDataSet();
		
		chartDesireLines();
		
		chartRender();

		//綁定手势事件 
		bindTouch(this,chart);
	}

	@Override  
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {  
		super.onSizeChanged(w, h, oldw, oldh); 		
		//设置绘图区大小
		chart.setChartRange(w, h);
	}

	private void chartRender() {
		try {

			//设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....
			int[] ltrb = getBarLnDefaultSpadding();
			// Uses the default padding from getBarLnDefaultSpadding, with 5 extra pixels on the
			// right.
			chart.setPadding(ltrb[0], ltrb[1], ltrb[2]+5, ltrb[3]);

			chart.setTitle("");

			chart.addSubtitle("");

			chart.getAxisTitle().setLeftTitle("");

			//设置左边纵轴标题颜色
			chart.getAxisTitle().getLeftTitlePaint().setColor(Color.BLACK);

			//隐藏缩放
			chart.disableScale();
			
			chart.showRoundBorder();

			//设置类别轴
			chart.setCategories(labels);

			//设置数据源
			chart.setDataSource(chartData);
			
			//折线外的“期望值”虚线 .其实这直接加入chartData,效果是一样的.
			//这里不参与相关区域的计算,这样更具灵活性.
			chart.setCustomLines(mCustomLineDataset);
			
			//数据轴最大最小值，可不设置由系统根据数据集情况决定
			chart.getDataAxis().setAxisMax(maxTempValue);
			chart.getDataAxis().setAxisMin(minTempValue);


			// With a minimum of 35, a maximum of 42 and a step of 1, the data axis has eight
			// ticks, from 35 to 42.
			chart.getDataAxis().setAxisSteps(1);

			// The category axis uses the same millisecond units as the points, so a reading at
			// 06:30 falls halfway between the 06:00 and 07:00 labels.
			chart.setCategoryAxisMax(endTime);
			chart.setCategoryAxisMin(startTime);
			
			//定义网格样式,主要是划线类型的设置\颜色...等
			PlotGrid plot = chart.getPlotGrid();
			plot.setVerticalLineStyle(XEnum.LineStyle.DASH);
			plot.setHorizontalLineStyle(XEnum.LineStyle.DASH);
			plot.showHorizontalLines();
			plot.showVerticalLines();
			plot.getHorizontalLinePaint().setStrokeWidth(1.0f);
			plot.getVerticalLinePaint().setStrokeWidth(1.0f);
			plot.getHorizontalLinePaint().setColor(Color.rgb(222, 222, 222));
			plot.getVerticalLinePaint().setColor(Color.rgb(222, 222, 222));

			//设置坐标轴样式颜色,线的颜色
			chart.getDataAxis().getAxisPaint().setStrokeWidth(3.0f);
			chart.getDataAxis().getAxisPaint().setColor(Color.rgb(222, 222, 222));
			chart.getCategoryAxis().getAxisPaint().setStrokeWidth(3.0f);
			chart.getCategoryAxis().getAxisPaint().setColor(Color.rgb(222, 222, 222));

			chart.getDataAxis().getTickMarksPaint().setColor(Color.rgb(222, 222, 222));
			chart.getCategoryAxis().getTickMarksPaint().setColor(Color.rgb(222, 222, 222));

			//设置数据轴自定义刻度标签显示
			chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack(){
				@Override
				public String textFormatter(String value) {

					// Tick values arrive as text, and "#0" prints them without decimals, so "38.0"
					// becomes "38".
					Double tmp = Double.parseDouble(value);
					DecimalFormat df = new DecimalFormat("#0");
					String label = df.format(tmp).toString();
					return label;						           
				}						
			});

			chart.disableHighPrecision();

			chart.disablePanMode();
			chart.hideBorder();
			chart.getPlotLegend().hide();

		} catch (Exception e) {
			// An exception leaves only the settings applied before it in place, and it is only
			// logged.
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	private void chartDataSet() {

		Resources res =getContext().getResources();
		for(int i=0;i < chartList.size();i++){
			ArrayList<Parcelable> lineList = chartList.get(i);
			List<PointD> linePointItem = new ArrayList<PointD>();

			ThemograhoInfo colorItem = null;
			// The first reading of a line decides the line's colour; a null or empty line has no
			// first reading.
			if(lineList != null && lineList.size() != 0){
				colorItem = (ThemograhoInfo) lineList.get(0);
			}

			// 曲线颜色按首个数据点的体温区间决定
			SplineData dataSeriesItem = null;
			// Colour bands are: up to 37 normal, above 37 to 37.5 low, above 37.5 to 39 middle,
			// and above 39 high. For example, 38.2 gives font_tg_middle. The first reading decides
			// the colour even if the time filter later drops it.
			if(colorItem == null){
				dataSeriesItem =new SplineData("", linePointItem, res.getColor(R.color.font_tg_normal));
			}else if(colorItem.temperature <= 37){
				dataSeriesItem =new SplineData("", linePointItem, res.getColor(R.color.font_tg_normal));
			}else if(37< colorItem.temperature && colorItem.temperature <= 37.5d){
				dataSeriesItem =new SplineData("", linePointItem, res.getColor(R.color.font_tg_low));
			}else if( 37.5 < colorItem.temperature && colorItem.temperature <= 39f){
				dataSeriesItem =new SplineData("", linePointItem, res.getColor(R.color.font_tg_middle));
			}else{
				dataSeriesItem =new SplineData("", linePointItem, res.getColor(R.color.font_tg_high));
			}

			dataSeriesItem.getLinePaint().setStrokeWidth(3);
			dataSeriesItem.setLineStyle(XEnum.LineStyle.DASH);

			dataSeriesItem.setLabelVisible(false);

			//隐藏数据点
			dataSeriesItem.setDotStyle(XEnum.DotStyle.HIDE);	

			for(int j=0;lineList != null && j < lineList.size();j++){
				ThemograhoInfo item = (ThemograhoInfo) lineList.get(j);

				System.out.println("minTempValue=== " + minTempValue + " , item.temperature = " + item.temperature + " , maxTempValue = " + maxTempValue + " , startTime = " + startTime + " , item.createTime = " + item.createTime + " , endTime = " + endTime);

				// Both bounds are inclusive. A 42.0 reading taken exactly at endTime is kept,
				// while a 34.9 reading, or one from the previous day, is dropped.
				if(minTempValue <= item.temperature && item.temperature <=maxTempValue){
					if(startTime <= item.createTime && item.createTime <= endTime){

						linePointItem.add(new PointD(item.createTime,item.temperature));
					}
				}
			}

			// Every chartList entry adds one series, even when filtering leaves it no points, so
			// the series order matches chartList.
			chartData.add(dataSeriesItem);
		}
	}

	private void chartLabels(){
		Calendar tempCal = Calendar.getInstance();
		// The last point of the last line picks the day; without one, tempCal keeps the current
		// time.
		ArrayList<Parcelable> lastLine = chartList.size() != 0 ? chartList.get(chartList.size() - 1) : null;
		if (lastLine != null && lastLine.size() != 0) {
			tempCal.setTimeInMillis(((ThemograhoInfo) lastLine.get(lastLine.size() - 1)).createTime);
		}
		Calendar curCal = Calendar.getInstance();
		// The readings' day at 00:00:00.000 in the default time zone.
		curCal.clear();
		// clear() runs first so that seconds and milliseconds are zero as well, rather than taken
		// from the current time.
		curCal.set(tempCal.get(Calendar.YEAR), tempCal.get(Calendar.MONTH), tempCal.get(Calendar.DATE), 0, 0);
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

		// 当天0点到次日0点, 每小时一个标签
		int xCount = 25;

		// Example: with a last reading at 14:37, startTime is that day's 00:00 and, at i == 24,
		// endTime is 24 hours later.
		for(int i=0;i<xCount;i++){
			if(i == 0)
				startTime = curCal.getTimeInMillis();
			else if(i == 24)
				endTime = curCal.getTimeInMillis();

			labels.add(dateFormat.format(curCal.getTime()));
			// The hour is added after the label is taken, so label i shows i hours after midnight.
			curCal.add(Calendar.HOUR, 1);
		}

	}


	private void chartDesireLines(){
		//使用自定义层形式绘制直线
		//没有加入数据轴的计算,因要采取百分比
		//定义折线对象,第一个参数为名称,第二个为期望值线的高度,同时说定义好高度值对应的颜色
		CustomLineData s = new CustomLineData("", 15d,
				Color.rgb(14, 158, 89), 3);

		// Only this custom line's label is drawn, and its paint is styled below.
		s.hideLine(); //隐藏线，只显示值线
		s.getLineLabelPaint().setColor(Color.rgb(54, 141, 238));
		s.getLineLabelPaint().setTextSize(27);
		s.setLineStyle(XEnum.LineStyle.DASH);
		s.setLabelOffset(5); //设置标签与轴间距离
		mCustomLineDataset.add(s);
	}


	@Override
	public void render(Canvas canvas) {
		// Drawing errors are logged instead of thrown, so a failed frame simply shows nothing from
		// the chart.
		try {
			chart.render(canvas);					
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

}
