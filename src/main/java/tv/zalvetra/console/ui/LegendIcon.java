/*
 * Holds a legend drawable and its original size, then shifts its bounds to centre it vertically on
 * y = 0. For example, a 20-pixel-high icon gets top -10 and bottom 10.
 */
package tv.zalvetra.console.ui;

import android.graphics.drawable.Drawable;

class LegendIcon {
	final ControllerButtonLegend legend;
	
	public Drawable icon;
	public int width;
	public int height;
	
	public LegendIcon(ControllerButtonLegend legend, Drawable d) {
		this.legend = legend;
		
		this.icon = d;
		width = d.getBounds().width();
		height = d.getBounds().height();
		
		d.setBounds(0, -height / 2, width, height / 2);
	}
}
