// Stand-in for XCL-Charts' DataAxis: the y axis range, step and label formatter.
package org.xclcharts.renderer.axis;

import org.xclcharts.common.IFormatterTextCallBack;

public class DataAxis extends Axis {

	private double axisMax = 100;
	private double axisMin = 0;
	private double axisSteps = 10;
	private IFormatterTextCallBack labelFormatter;

	public void setAxisMax(double max) {
		axisMax = max;
	}

	public void setAxisMin(double min) {
		axisMin = min;
	}

	public void setAxisSteps(double steps) {
		axisSteps = steps;
	}

	public double getAxisMax() {
		return axisMax;
	}

	public double getAxisMin() {
		return axisMin;
	}

	public double getAxisSteps() {
		return axisSteps;
	}

	public void setLabelFormatter(IFormatterTextCallBack formatter) {
		labelFormatter = formatter;
	}

	public String formatLabel(double value) {
		String text = String.valueOf(value);
		return labelFormatter == null ? text : labelFormatter.textFormatter(text);
	}
}
