// Stand-in for XCL-Charts' PlotLegend: the chart stand-in draws no legend; hide() is kept.
package org.xclcharts.renderer.plot;

public class PlotLegend {

	private boolean hidden;

	public void hide() {
		hidden = true;
	}
}
