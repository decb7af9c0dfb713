/*
 * Presence value of an MSN contact, stored as a byte. The value indexes two six-entry tables, icon
 * frames and label keys, which drive the contact's icon and localized label. DEFAULT_STATUS, with
 * value 0, is the shared default instance: getPriority gives 10 only for that instance and 0 for
 * all others, and setPriority ignores its argument.
 */
package unnamed;

import multime.MultiME;

/**
 * The presence status of an MSN contact.
 */
final class PresenceStatus extends StateFlags
{
	
	static
	{
		multime.MultiME.classLoaded("fq");
	}
	

	static ImageSet icon = ImageSet.load("/msn-status.png");

	public static PresenceStatus DEFAULT_STATUS = new PresenceStatus(0);

	/**
	 * Icon frame for each status value.
	 */
	private static byte[] iconIndexes = { 1, 0, 4, 0, 5, 3 };

	/**
	 * Label keys for each status value.
	 */
	private static String[] statusCodes = { "W2", "X2", "Q2", null, "V2", "T2" };

	/**
	 * @param value the status value
	 */
	public PresenceStatus(int value)
	{
		// The value must be 0 to 5 to index both tables; index 3 has no label key.
		this.value = (byte) value;
	}

	public final String getCode()
	{
		// For value 2 the key is "Q2", and getIcon uses frame 4.
		return Strings.localize(statusCodes[value]);
	}

	public final ImageFrame getIcon()
	{
		return icon.get(iconIndexes[value]);
	}

	public final int getPriority()
	{
		if (DEFAULT_STATUS == this)
		{
			return 10;
		}

		return 0;
	}

	public final void setPriority(int i)
	{
	}

	public final boolean isVisible()
	{
		return false;
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("fq");
		// Rebuilds every static with the same values as the initializers above.
		icon = ImageSet.load("/msn-status.png");
		DEFAULT_STATUS = new PresenceStatus(0);
		iconIndexes = new byte[] { 1, 0, 4, 0, 5, 3 };
		statusCodes = new String[] { "W2", "X2", "Q2", null, "V2", "T2" };
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
