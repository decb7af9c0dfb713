package unnamed;

/** A request that carries a plug-in task's data to the task's contact. */
public final class PluginRequest extends Request {
	public final PluginTask task;

	public PluginRequest(OscarAccount connection, PluginTask task) {
		super(connection, task.getOwner().getUin(), new String[0]);
		this.task = task;
	}

	/** The rendezvous data: the query flag, then the task's own bytes. */
	public final byte[] getData() {
		ByteUtil out = new ByteUtil();
		out.writeInt(task.isQuery() ? 1 : 0);
		out.writeBytes(task.serialize());
		return out.toByteArray();
	}
}
