/*
 * Holds one legend label: its upper-cased text, the text's width measured with the legend's shared
 * text paint, a selected flag and a bounds rectangle.
 */
package tv.zalvetra.console.ui;

import android.graphics.Rect;

class LegendLabel {
	final ControllerButtonLegend legend;
	
	public boolean selected;
	public String text;
	public int textWidth;
	public Rect bounds;
	LegendLabel(ControllerButtonLegend legend) {
		this.legend = legend;
		
		selected = false;
		text = null;
		bounds = new Rect();
	}
	
	public void setText(String t) {
		text = t.toUpperCase();
		textWidth = (int)(ControllerButtonLegend.textPaint.measureText(text));
	}
}
