// Stand-in for XCL-Charts' PlotLegend: the chart stand-in draws no legend, so hide() has nothing to do.
package org.xclcharts.renderer.plot;

public class PlotLegend {

	public void hide() {
	}
}
