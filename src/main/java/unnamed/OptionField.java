/*
 * Form field that shows one string from a list and lets the user pick another. Items are added
 * with addItem, and selectedIndex points into them. paint draws an optional label above a bordered
 * value box, with a drop-down arrow when there is more than one choice; the right key opens a
 * ChoicePopup over the same items.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.FakeDisplay;
import multime.MultiME;

/** Field for displaying and selecting items from a drop-down menu 
 */
public final class OptionField extends FormField {
	private boolean enabled = true;
	private FakeDisplay display;
	public int selectedIndex = 0;
	public Vector items = new Vector();
	private String label = "";
	private Font labelFont, valueFont;
	private int borderColor, focusBorderColor, backColor, height, labelHeight;
	private int totalHeight = 0;

	static {
		MultiME.classLoaded("mg");
	}
	
	/** Creates a new option field for use on forms.
	 * @param label String label 
	 */
	public OptionField (FakeDisplay display, String label) {
		super(Theme.getInstance());
		this.display = display;
		// A null label becomes "", but labelFont and the extra label height are set only for a
		// non-null argument.
		this.label = (label != null) ? label: "";
		valueFont = Fonts.getValueFont();
		height = valueFont.getHeight();
		totalHeight = height; 
		if (label != null) {
			labelFont = Fonts.getLabelFont();
			labelHeight = labelFont.getHeight();
			totalHeight += labelHeight;
		}
	}
 	
	private int labelWidth () {
		if (label == null) return 0;
		if (label == "") return 0;
		return labelFont.stringWidth(label);
	}
 	
	private int valueWidth () {
		String val;
		if ((val = currentValue()) == "") return 0;
		return valueFont.stringWidth(val);
	}
 	
	private String currentValue () {
		if (items.size() < 1) return "";
		return (String)items.elementAt(selectedIndex);
	}
 	
	public final String toString() {
		// Returns whichever of label and value is wider, the value on a tie.
		if (labelWidth() > valueWidth()) return label;
		return currentValue();
	}
	
	public final void showChoices() {
		if (items.size() > 1)
			new ChoicePopup(display, items, this);
	}
	
	public final void addItem (String item) {
		items.addElement(item);
	}
	
	public final void setSelected (int index) {
		// With three items, setSelected(5) stores 0; with no items, any index of 0 or more becomes
		// 0.
		if (index > (items.size() - 1)) index = 0;
		selectedIndex = index;
	}
	
	public final int itemCount () {
		return items.size();
	}
	
	public final void paint (Graphics g, int x, boolean selected) {
		borderColor = Palette.get(44);
		focusBorderColor = Palette.get(35);
		backColor = Palette.get(2);
		int width = g.getClipWidth();
		int height = this.height;
		int origColor = g.getColor();
		int yLabel = 0;
		if (label != null) {
			// Text wider than the clip is drawn at -x, so the passed x scrolls it; otherwise it
			// sits at a fixed inset of 2.
			int xLabel = (labelWidth() > width) ? -x: 2;
			g.setFont(labelFont);
			g.drawString(label, xLabel, 0, Graphics.TOP | Graphics.LEFT);
			yLabel += labelHeight;
		}
		// The value box sits below the label, is filled, then outlined in the focus color when
		// selected; the caller's color is restored before the value text is drawn.
		g.setColor(backColor);
		g.fillRect(0, yLabel, width - 1, height - 1);
		g.setColor(selected ? focusBorderColor: borderColor);
		g.drawRect(0, yLabel, width - 1, height - 1);
		g.setColor(origColor);
		if (valueWidth() > 0) {
			int xValue = (valueWidth() > width) ? (-x + 4): 4;
			g.setFont(valueFont);
			g.drawString(currentValue(), xValue, yLabel, Graphics.TOP | Graphics.LEFT);
		}
		if (itemCount() > 1) {
			// drop-down arrow at the right edge of the value box
			arrowIcon.draw(g, 36, width - arrowIcon.size - 1, yLabel + height/2 - arrowIcon.size/2);
		}
	}
	
	public final int getTotalHeight () {
		return totalHeight;
	}

	public final boolean handleKey (int code) {
		if (items.size() < 1) return false;
		// Returns true for the right key even with a single item, though showChoices then opens
		// nothing.
		switch(code) {
			case Canvas.RIGHT: showChoices(); return true;
		}
		return false;
	}
	
	public final boolean isEnabled () {
		return enabled;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("mg");
	}

	public static void staticSuperCleaningRoutine() {}
}
