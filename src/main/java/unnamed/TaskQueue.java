package unnamed;

import java.util.Vector;

/**
 * Runs an OSCAR account's tasks: starts each in turn, offers it the packets that arrive, and
 * drops it once it is done or has failed. Packets that no task claims go to the handler. Once
 * signed in it keeps the connection alive.
 */
public final class TaskQueue implements Runnable {
	public OscarAccount connection;
	public Channel channel;
	public PacketHandler handler;
	public Thread thread;
	public volatile boolean keepAliveEnabled;
	/** The server the account ends up on. */
	public String server;
	private final Vector waiting = new Vector();
	final Vector running = new Vector();
	private volatile boolean stopped;

	public TaskQueue(OscarAccount connection) {
		this.connection = connection;
		server = ByteUtil.split(Config.getString(1), ':')[0];
		Progress.start(connection);
	}

	public final void enqueue(Task task) {
		task.session = this;
		synchronized (waiting) {
			waiting.addElement(task);
		}
	}

	/**
	 * A packet from a channel: the first running task that claims it takes it. One packet at a
	 * time, so a packet from a new channel waits until the one that opened it is handled.
	 */
	public final synchronized void deliver(Packet packet) {
		Task[] tasks;
		synchronized (running) {
			tasks = new Task[running.size()];
			running.copyInto(tasks);
		}
		try {
			for (int i = 0; i < tasks.length; i++) {
				if (tasks[i].handlePacket(packet)) return;
			}
			handler.handle(packet);
		} catch (Exception e) {
			handleError(e instanceof ProtocolException ? (ProtocolException) e : new ProtocolException(120, 5, (byte) 1));
		}
	}

	public final void handleError(ProtocolException e) {
		if (stopped) return;
		// A fatal error ends this queue before it is shown, so a sign-in started on seeing it keeps its own.
		if (e.fatal) connection.disconnect();
		connection.showError(e);
	}

	public final void run() {
		while (!stopped) {
			try {
				startWaiting();
				finishRunning();
				if (keepAliveEnabled && channel != null && Channel.currentTime() - channel.timestamp > 60000) {
					channel.send(new HeartbeatPacket());
				}
				Thread.sleep(100);
			} catch (Exception e) {
				if (e instanceof ProtocolException) handleError((ProtocolException) e);
				else e.printStackTrace();
			}
		}
	}

	/** Starts the first task that may start; packets wait until its login has run. */
	private void startWaiting() {
		Task task = null;
		synchronized (waiting) {
			for (int i = 0; i < waiting.size() && task == null; i++) {
				Task t = (Task) waiting.elementAt(i);
				if (keepAliveEnabled || t.isReady()) {
					task = t;
					waiting.removeElementAt(i);
				}
			}
		}
		if (task != null) {
			synchronized (running) {
				running.addElement(task);
			}
			synchronized (this) {
				task.login();
			}
		}
	}

	private void finishRunning() {
		for (int i = running.size() - 1; i >= 0 && !stopped; i--) {
			Task task = (Task) running.elementAt(i);
			boolean connected = task.isConnected();
			if (task instanceof MessengerSession) Progress.step(connected ? 100 : task.getProgress());
			if (connected || task.isFailed()) {
				synchronized (running) {
					running.removeElement(task);
				}
				task.onEvent(connected ? 1 : 3);
			}
		}
	}

	/** Stops the queue, tells every task it is dropped, and closes the channel. */
	public final void reset() {
		if (stopped) return;
		stopped = true;
		keepAliveEnabled = false;
		for (int i = running.size() - 1; i >= 0; i--) {
			((Task) running.elementAt(i)).onEvent(2);
		}
		running.removeAllElements();
		waiting.removeAllElements();
		if (channel != null) channel.close();
	}
}
