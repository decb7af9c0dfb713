/*
 * A contact entry for an MSN host. It holds a presence status and shows it as the contact's icon,
 * label and menu entries. Its outgoing messages go onto its host session's queue. setStatus(0)
 * stores the shared default PresenceStatus instance, and hasCustomStatus tests by identity against
 * that instance.
 */
package unnamed;

import multime.MultiME;

/**
 * For <code>MsnHost</code>(s)
 */
public final class MsnContact extends MsnContactBase
{
	static
	{
		multime.MultiME.classLoaded("fo");
	}

	/**
	 * Never null after construction, because the constructor calls setStatus(0).
	 */
	private StateFlags statusState;

	/**
	 * Unique identification for a user.
	 */
	String clientId;

	public MsnContact(MsnHost host, String uid, String name)
	{
		this.service = host;
		this.email = uid;

		setPriority(-1);
		setName(name);
		setStatus(0);
	}

	/**
	 * Sets the presence status; 0 selects the default status.
	 */
	final void setStatus(int value)
	{
		if (value == 0)
		{
			statusState = PresenceStatus.DEFAULT_STATUS;
		}
		else
		{
			statusState = new PresenceStatus(value);
		}
	}

	public final void getIcons(ImageFrame[] icons)
	{
		// Slot 0 first gets the status icon; a non-null custom icon then replaces it.
		icons[0] = statusState.getIcon();

		final ImageFrame customIcon;

		if ((customIcon = getCustomIcon()) != null)
		{
			icons[0] = customIcon;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final Menu buildMenu()
	{
		// One static menu is cleared and refilled on every call, so its owner is reset to this
		// contact each time.
		MsnContact.menu.clear();

		if (getService().isOnline())
		{
			addBaseMenu(MsnContact.menu);

			if (isNotified())
			{
				// Command id 5 here is the one onCommand handles itself; other ids go to the
				// superclass.
				MsnContact.menu.add("70", null, 5);
			}

			if (hasCustomStatus())
			{
				addBaseCommands(MsnContact.menu);
			}
		}

		MsnContact.menu.owner = this;
		return MsnContact.menu;
	}

	protected final void onMenuBuilt(Menu menu)
	{
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param idx
	 */
	public final void onCommand(int idx)
	{
		if (5 == idx)
		{
			// Close the connection from my side.
			Switchboard switchboard;

			if ((switchboard = ((MsnHost) getService()).session.findSwitchboard(this)) != null)
			{
				// The line is only queued; the session loop sends it on its next pass, and the
				// sequence number advances for the next switchboard command.
				switchboard.outgoing.addElement("BYE " + switchboard.sequence + "\r\n");
				switchboard.sequence++;
			}

			Memory.collect();

			return;
		}

		super.onCommand(idx);
	}

	public final void reset()
	{
		setStatus(0);
	}

	/**
	 * Always return true.
	 */
	public final boolean isSelectable()
	{
		return true;
	}

	public final String getLabel()
	{
		return statusState.getCode();
	}

	public final void onClose()
	{
	}

	public final void onOpen()
	{
	}

	public final boolean hasCustomStatus()
	{
		if ((PresenceStatus.DEFAULT_STATUS != statusState))
		{
			return true;
		}

		return false;
	}

	protected final boolean sendMessage(MessageEvent e)
	{
		((MsnHost) getService()).session.pendingMessages.addElement(e);

		// Returns true once the event is queued; the session loop removes and sends queued events
		// about once a second.
		return true;
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("fo");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
