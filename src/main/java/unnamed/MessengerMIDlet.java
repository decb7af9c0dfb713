package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The messenger: the OSCAR, MSN and VK accounts on one contact list. */
public final class MessengerMIDlet extends MIDlet {
	protected void startApp() {
		if (Navigator.get() == null) {
			Navigator.start(Display.getDisplay(this), new ItemRegistry[] { new OscarAccount(), new MsnHost(), new VkService() },
					new String[] { "icq", "msn", "vk" });
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		Environment.save();
	}
}
