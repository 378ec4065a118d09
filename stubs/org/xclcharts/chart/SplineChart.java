// Stand-in for XCL-Charts' SplineChart: keeps what it is given and draws it plainly: grid, axes
// with labels, straight lines through each series' points (x over the category-axis range, y over
// the data-axis range) and the custom lines. Pan and scale are not drawn or handled.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;
import org.xclcharts.renderer.info.AxisTitle;
import org.xclcharts.renderer.plot.PlotGrid;
import org.xclcharts.renderer.plot.PlotLegend;

import java.util.ArrayList;
import java.util.List;

public class SplineChart {

	private final DataAxis dataAxis = new DataAxis();
	private final CategoryAxis categoryAxis = new CategoryAxis();
	private final AxisTitle axisTitle = new AxisTitle();
	private final PlotGrid plotGrid = new PlotGrid();
	private final PlotLegend plotLegend = new PlotLegend();
	private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<String> subtitles = new ArrayList<String>();
	private float width, height, padLeft, padTop, padRight, padBottom;
	private String title = "";
	private List<String> categories = new ArrayList<String>();
	private List<SplineData> dataSource = new ArrayList<SplineData>();
	private List<CustomLineData> customLines = new ArrayList<CustomLineData>();
	private double categoryMin, categoryMax;
	private boolean border, highPrecision = true, panMode = true, scale = true;

	public SplineChart() {
		titlePaint.setTextSize(24);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setChartRange(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void setPadding(float left, float top, float right, float bottom) {
		padLeft = left;
		padTop = top;
		padRight = right;
		padBottom = bottom;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void addSubtitle(String subtitle) {
		subtitles.add(subtitle);
	}

	public AxisTitle getAxisTitle() {
		return axisTitle;
	}

	public void showRoundBorder() {
		border = true;
	}

	public void hideBorder() {
		border = false;
	}

	public void disableScale() {
		scale = false;
	}

	public void disablePanMode() {
		panMode = false;
	}

	public void disableHighPrecision() {
		highPrecision = false;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public void setDataSource(List<SplineData> dataSource) {
		this.dataSource = dataSource;
	}

	public void setCustomLines(List<CustomLineData> customLines) {
		this.customLines = customLines;
	}

	public void setCategoryAxisMax(double max) {
		categoryMax = max;
	}

	public void setCategoryAxisMin(double min) {
		categoryMin = min;
	}

	public DataAxis getDataAxis() {
		return dataAxis;
	}

	public CategoryAxis getCategoryAxis() {
		return categoryAxis;
	}

	public PlotGrid getPlotGrid() {
		return plotGrid;
	}

	public PlotLegend getPlotLegend() {
		return plotLegend;
	}

	public boolean render(Canvas canvas) {
		float l = padLeft, t = padTop, r = width - padRight, b = height - padBottom;
		if (r <= l || b <= t)
			return false;
		if (border)
			canvas.drawRoundRect(new RectF(1, 1, width - 1, height - 1), 8, 8, borderPaint);
		float y0 = 24;
		if (title.length() > 0)
			canvas.drawText(title, width / 2, y0, titlePaint);
		for (String s : subtitles) {
			if (s.length() > 0)
				canvas.drawText(s, width / 2, y0 += 24, titlePaint);
		}
		if (axisTitle.getLeftTitle().length() > 0)
			canvas.drawText(axisTitle.getLeftTitle(), 2, t - 8, axisTitle.getLeftTitlePaint());
		double min = dataAxis.getAxisMin(), max = dataAxis.getAxisMax(), step = dataAxis.getAxisSteps();
		Paint yLabel = dataAxis.getTickLabelPaint();
		yLabel.setTextAlign(Paint.Align.RIGHT);
		if (max > min && step > 0) {
			for (double v = min; v <= max + step / 1000; v += step) {
				float y = toY(v, t, b);
				if (plotGrid.isShowHorizontalLines())
					canvas.drawLine(l, y, r, y, plotGrid.getHorizontalLinePaint());
				canvas.drawLine(l - 6, y, l, y, dataAxis.getTickMarksPaint());
				canvas.drawText(dataAxis.formatLabel(v), l - 8, y + yLabel.getTextSize() / 3, yLabel);
			}
		}
		Paint xLabel = categoryAxis.getTickLabelPaint();
		xLabel.setTextAlign(Paint.Align.CENTER);
		int n = categories.size();
		for (int i = 0; i < n; i++) {
			float x = n == 1 ? l : l + (r - l) * i / (n - 1);
			if (plotGrid.isShowVerticalLines())
				canvas.drawLine(x, t, x, b, plotGrid.getVerticalLinePaint());
			canvas.drawLine(x, b, x, b + 6, categoryAxis.getTickMarksPaint());
			canvas.drawText(categories.get(i), x, b + 8 + xLabel.getTextSize(), xLabel);
		}
		canvas.drawLine(l, t, l, b, dataAxis.getAxisPaint());
		canvas.drawLine(l, b, r, b, categoryAxis.getAxisPaint());
		for (SplineData d : dataSource) {
			Path path = new Path();
			for (int i = 0; i < d.points.size(); i++) {
				PointD p = d.points.get(i);
				float x = toX(p.x, l, r), y = toY(p.y, t, b);
				if (i == 0)
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
				if (d.dotStyle != XEnum.DotStyle.HIDE)
					canvas.drawCircle(x, y, d.linePaint.getStrokeWidth() + 2, d.linePaint);
				if (d.labelVisible)
					canvas.drawText(String.valueOf(p.y), x, y - 8, xLabel);
			}
			canvas.drawPath(path, d.linePaint);
		}
		for (CustomLineData c : customLines) {
			if (c.value == null || c.value < min || c.value > max)
				continue;
			float y = toY(c.value, t, b);
			if (c.lineVisible)
				canvas.drawLine(l, y, r, y, c.linePaint);
			canvas.drawText(c.label, r + c.labelOffset, y, c.labelPaint);
		}
		return true;
	}

	private float toX(double x, float l, float r) {
		if (categoryMax <= categoryMin)
			return l;
		return (float) (l + (r - l) * (x - categoryMin) / (categoryMax - categoryMin));
	}

	private float toY(double y, float t, float b) {
		double min = dataAxis.getAxisMin(), max = dataAxis.getAxisMax();
		if (max <= min)
			return b;
		return (float) (b - (b - t) * (y - min) / (max - min));
	}
}
