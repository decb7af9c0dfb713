package unnamed;

/** An entry of a roster account: what it matches (type, mode, value) and where it connects. */
public final class AccountTemplate {
	public static final String[] typeNames = { "address", "buddy", "protocol" };
	public static final String[] modeNames = { "equals", "starts", "protocol", "any" };
	public static final String[] protocolNames = { "icq", "msn", "vk" };
	public static final String[] fieldLabels = { "host", "port", "user", "path" };
	public int typeIndex, mode, sortKey;
	public String value = "", host = "", port = "", user = "", path = "";
}
