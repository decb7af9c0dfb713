package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;

/** When the session began and when a message was last sent and received. */
public final class HistoryScreen extends FormScreen {
	public HistoryScreen(FakeDisplay display, Displayable parent) {
		super(display, parent, Strings.historyItem);
		AppState state = AppState.getInstance();
		long[] times = { state.sessionStart, state.lastSendTime, state.lastReceiveTime };
		for (int i = 0; i < times.length; i++) {
			fields.addElement(new MenuItem(times[i] == 0 ? "-" : new Date(times[i]).toString(), i, -1, Localizer.getInstance()));
		}
		setDisplay(display);
	}
}
