package unnamed;

/** A group of contacts in an account. */
public class MsnGroupBase {
	public ItemRegistry service;
	public String name;
	public int id;
	/** The server's kind of group: 15 a plain group, 33 the "not in list" group. */
	public int kind;
	private int priority;

	public MsnGroupBase(ItemRegistry service, String name) {
		this.service = service;
		this.name = name;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}
}
