/*
 * Checks the messenger's text layout and painting without driving any screen: the class setup only
 * starts the MIDlet in the emulator and waits for Navigator.get(), then each test builds a
 * TextLayout or ColorTag itself. Painted results are checked by scanning pixels with hasColor, and
 * line structure by reading lines and runs directly.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Text on the messenger's screens: wrapping, line breaks, smileys, scrolling; colour tags. */
public class ScreensTest {
	@BeforeClass
	public static void start() throws Exception {
		Emulator.start("MessengerMIDlet");
		Emulator.await(new Callable<Boolean>() {
			public Boolean call() {
				return Navigator.get() != null;
			}
		});
	}

	/**
	 * Looks only at the top rows given, comparing RGB with the alpha byte masked off; one matching
	 * pixel is enough.
	 */
	private static boolean hasColor(Image image, int color, int rows) {
		int[] pixels = new int[image.getWidth() * rows];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), rows);
		for (int i = 0; i < pixels.length; i++) if ((pixels[i] & 0xFFFFFF) == color) return true;
		return false;
	}

	private static boolean hasSmiley(TextLine line) {
		for (int i = 0; i < line.runs.size(); i++) if (((TextRun) line.runs.elementAt(i)).image != null) return true;
		return false;
	}

	@Test
	public void textWrapsAtTheWidthAndBreaksAtNewLines() {
		Font font = Fonts.all[0];
		TextLayout layout = new TextLayout();
		// Two pixels more than "wrap here" makes the first line end after it, "please" end at the
		// newline and "next" open a third line, so the height is three font heights.
		layout.maxWidth = font.stringWidth("wrap here") + 2;
		layout.addText(Fonts.all, "wrap here please\nnext", (byte) 0, (byte) 0, 0);
		assertEquals(3, layout.lines.size());
		assertEquals('\n', layout.lineAt(1).breakChar);
		assertEquals("next", ((TextRun) layout.lineAt(2).runs.elementAt(0)).text);
		assertEquals(3 * font.getHeight(), layout.totalHeight());
	}

	@Test
	public void aWordWiderThanTheLineIsCutIntoFullLines() {
		TextLayout layout = new TextLayout();
		// Only three letters fit on a line, so the sixteen-letter word has to be cut; every piece
		// must be non-empty and within maxWidth, and joined they give the word back.
		layout.maxWidth = Fonts.all[0].stringWidth("abc") + 2;
		layout.addText(Fonts.all, "abcdefghijklmnop", (byte) 0, (byte) 0, 0);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < layout.lines.size(); i++) {
			TextLine line = layout.lineAt(i);
			assertTrue(line.getWidth() > 0 && line.getWidth() <= layout.maxWidth);
			for (int r = 0; r < line.runs.size(); r++) text.append(((TextRun) line.runs.elementAt(r)).text);
		}
		assertEquals("abcdefghijklmnop", text.toString());
	}

	@Test
	public void smileysShowWhenTheSettingIsOnAndScrollAway() {
		TextLayout plain = new TextLayout();
		plain.maxWidth = 200;
		// The property is set before each addFormattedText: with "0" the smiley stays text, with
		// "1" it becomes a run with an image.
		System.setProperty("config.141", "0");
		plain.addFormattedText(Fonts.all, "hi :)", (byte) 0, (byte) 0, 0);
		assertFalse(hasSmiley(plain.lineAt(0)));
		System.setProperty("config.141", "1");
		TextLayout layout = new TextLayout();
		layout.maxWidth = 200;
		layout.addFormattedText(Fonts.all, "hi :)\nline two", (byte) 0, (byte) 0, 0);
		assertTrue(hasSmiley(layout.lineAt(0)));
		int height = layout.lineAt(0).height;
		Image top = Image.createImage(200, 60);
		layout.paint(Fonts.all, new Painter(top.getGraphics()), 0, 0, 200, 60, 0);
		assertTrue(hasColor(top, 0xFFDD00, height));
		Image scrolled = Image.createImage(200, 60);
		// Scrolled by exactly the first line's height, that line's 0xFFDD00 pixels must have left
		// the top rows.
		layout.paint(Fonts.all, new Painter(scrolled.getGraphics()), 0, 0, 200, 60, height);
		assertFalse(hasColor(scrolled, 0xFFDD00, height));
	}

	@Test
	public void colorTagPaintsItsBoxAndText() {
		ColorTag tag = new ColorTag("red", 0xFF0000);
		Image image = Image.createImage(100, 30);
		tag.paintTag(image.getGraphics(), 100, false);
		assertTrue(hasColor(image, 0xFF0000, 5));
		assertEquals("red", tag.toString());
	}
}
