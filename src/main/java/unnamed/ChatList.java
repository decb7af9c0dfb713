package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The lines of a conversation, laid out to the screen's width with smileys, scrolled with up and
 * down. The left soft key writes a message; back leaves.
 */
public final class ChatList extends BaseScreen {
	public final TextLayout layout = new TextLayout();
	public ChatScreen chat;
	private int scroll;

	public ChatList(String name) {
		super(name);
	}

	/** Adds one line: who wrote it (bold), then the text. */
	public final synchronized void addMessage(String who, String text) {
		layout.maxWidth = getWidth() - 4;
		int y = layout.totalHeight();
		if (who != null) layout.addText(Fonts.all, who + ": ", (byte) 0, (byte) 1, y);
		layout.addFormattedText(Fonts.all, text, (byte) 0, (byte) 0, y);
		layout.breakLine(layout.totalHeight());
		scroll = Math.max(0, layout.totalHeight() - getHeight());
		repaint();
	}

	protected final int getColumnCount() {
		return 0;
	}

	protected final synchronized void paint(Graphics graphics) {
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.setColor(0);
		layout.paint(Fonts.all, new Painter(graphics), 2, 0, getWidth() - 4, getHeight(), scroll);
	}

	protected final void keyPressed(int key) {
		int action = getGameAction(key);
		if (action == UP) scroll = Math.max(0, scroll - Fonts.defaultFont().getHeight());
		else if (action == DOWN) scroll = Math.max(0, Math.min(layout.totalHeight() - getHeight(), scroll + Fonts.defaultFont().getHeight()));
		else if (key == -6 && chat != null) chat.compose();
		else if (key == -7 || key == -8) {
			if (chat != null) chat.close();
			goBack();
		}
		repaint();
	}
}
