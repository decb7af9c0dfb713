package unnamed;

/** The plain group of the OSCAR and VK accounts. */
public final class Group extends MsnGroupBase {
	public Group(ItemRegistry service, String name) {
		super(service, name);
	}

	public Group(ItemRegistry service, String name, int id) {
		super(service, name);
		setId(id);
	}
}
