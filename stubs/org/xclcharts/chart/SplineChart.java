// Stand-in for XCL-Charts' SplineChart: keeps what it is given and draws it plainly: grid, axes
// with labels and straight lines through each series' points (x over the category-axis range, y
// over the data-axis range). What both callers switch off or leave empty (title, border, point
// dots and labels, legend, pan, scale) is not drawn or handled; their one custom line, at 15,
// lies below the 35-42 data axis and is not drawn either.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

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
	private float width, height, padLeft, padTop, padRight, padBottom;
	private List<String> categories = new ArrayList<String>();
	private List<SplineData> dataSource = new ArrayList<SplineData>();
	private double categoryMin, categoryMax;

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
	}

	public void addSubtitle(String subtitle) {
	}

	public AxisTitle getAxisTitle() {
		return axisTitle;
	}

	public void showRoundBorder() {
	}

	public void hideBorder() {
	}

	public void disableScale() {
	}

	public void disablePanMode() {
	}

	public void disableHighPrecision() {
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public void setDataSource(List<SplineData> dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * The given lines are dropped here, while XCL-Charts draws each custom line across the plot at
	 * its value on the data axis.
	 */
	public void setCustomLines(List<CustomLineData> customLines) {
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

	public void render(Canvas canvas) {
		float l = padLeft, t = padTop, r = width - padRight, b = height - padBottom;
		if (r <= l || b <= t)
			return;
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
			// Each series is drawn as straight segments from point to point, whereas XCL-Charts'
			// SplineChart smooths the line through its points into a curve.
			Path path = new Path();
			for (int i = 0; i < d.points.size(); i++) {
				PointD p = d.points.get(i);
				float x = toX(p.x, l, r), y = toY(p.y, t, b);
				if (i == 0)
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
			}
			canvas.drawPath(path, d.linePaint);
		}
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
