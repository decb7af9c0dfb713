/*
 * A list item that paints a filled square in its own color to the left of the normal item content.
 * toString returns label when it is set and text otherwise; label starts null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class ColorTag extends ListItem {
  public String text;
  public int color;
  private String label = null;

  static {
    MultiME.classLoaded("gd");
  }

  public ColorTag(String text, int color) {
    super(Fonts.defaultFont());
    this.text = text;
    this.color = color;
  }

  public final String toString() {
    return this.label == null ? this.text : this.label;
  }

  /**
   * The square is inset by one pixel, so an item height of 16 gives a 14x14 square at (1,1). The
   * previous color is restored, and the translate is undone after the superclass paints, so the
   * caller's color and origin are left unchanged.
   */
  public final void paintTag(Graphics graphics, int width, boolean selected) {
    int size = super.getItemHeight();
    int previousColor = graphics.getColor();
    graphics.setColor(this.color);
    graphics.fillRect(1, 1, size - 2, size - 2);
    graphics.setColor(previousColor);
    graphics.translate(size, 0);
    super.paintTag(graphics, width, selected);
    graphics.translate(-size, 0);
  }

  public final void onFocus() {
  }

  public final boolean isFocusable() {
    return true;
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("gd");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
