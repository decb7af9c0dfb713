package unnamed;

/** The capability that the account's kind of server expects besides the usual ones. */
public final class ItemType {
	private static final String[] hosts = { "icq" };
	private static final Digest[] capabilities = { Digest.TERTIARY };
	private String server = "";

	public final void setServer(String server) {
		this.server = server == null ? "" : server.toLowerCase();
	}

	public final Digest getFirst() {
		for (int i = 0; i < hosts.length; i++) {
			if (server.indexOf(hosts[i]) >= 0) return capabilities[i];
		}
		return null;
	}
}
