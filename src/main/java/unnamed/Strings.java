/*
 * Holds the fixed English screen texts as mutable static fields. localize returns any key
 * unchanged, so texts not listed here are shown exactly as their key.
 */
package unnamed;

/** Screen texts: the short keys come back as given; the named texts are plain words. */
public final class Strings {
	public static String mainMenuTitle = "Main menu";
	public static String loginItem = "Login";
	public static String registerItem = "Register";
	public static String aboutItem = "About";
	public static String contactItem = "Contact";
	public static String settingsItem = "Settings";
	public static String alertsItem = "Alerts";
	public static String connectItem = "Connect";
	public static String contactsItem = "Contacts";
	public static String statusItem = "Status";
	public static String chatItem = "Chat";
	public static String historyItem = "History";
	public static String errorItem = "Error";
	public static String errorMessage = "Error";
	public static String accountEntryTitle = "Account entry";
	public static String typeLabel = "Type";
	public static String modeLabel = "Mode";
	public static String valueLabel = "Value";
	public static String protocolLabel = "Protocol";
	public static String checkLabel = "Check";

	/**
	 * No table is looked up: localize("Login") returns "Login", and a null key comes back as null.
	 */
	public static String localize(String key) {
		return key;
	}
}
