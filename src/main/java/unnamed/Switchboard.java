package unnamed;

import java.util.Vector;

/** A conversation with one contact on an MSN switchboard server. */
public final class Switchboard {
	public final MsnContact contact;
	public SocketClient socket;
	public int sequence;
	/** The message that waits until the switchboard is open. */
	public MessageEvent pendingMessage;
	/** Lines waiting to be sent. */
	public final Vector outgoing = new Vector();

	public Switchboard(MsnContact contact) {
		this.contact = contact;
	}
}
