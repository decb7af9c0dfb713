package unnamed;

import multime.MultiME;

public final class MsnGroup extends MsnGroupBase
{
	static
	{
		multime.MultiME.classLoaded("fp");
	}

	String groupName;

	/**
	 * Constructs a MsnGroup with the given name and priority.
	 *
	 * @param host
	 * @param name
	 * @param priority
	 */
	public MsnGroup(MsnHost host, String name, int priority)
	{
		super(host, name);
		setPriority(priority);
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("fp");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
