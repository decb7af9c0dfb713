/*
 * Abstract task bound to the PageItem given at construction; subclasses supply its key, bytes,
 * description, query flag and action, which PluginRequest and RequestDispatch read when sending
 * it.
 */
package unnamed;

import multime.MultiME;

public abstract class PluginTask
{

	static
	{
		MultiME.classLoaded("eh");
	}

	public long startedAt;

	public long expiresAt;

	protected PageItem owner;

	public PluginTask(PageItem page)
	{
		owner = page;
	}

	public abstract Digest getKey();

	public abstract byte[] serialize();

	public abstract String describe();

	public abstract boolean isQuery();

	public abstract void execute();

	public final PageItem getOwner()
	{
		return owner;
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("eh");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
