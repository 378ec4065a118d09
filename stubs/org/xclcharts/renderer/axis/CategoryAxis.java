// Stand-in for XCL-Charts' CategoryAxis: the x axis, its labels drawn evenly under the plot.
package org.xclcharts.renderer.axis;

public class CategoryAxis extends Axis {
}
