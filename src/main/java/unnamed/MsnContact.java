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

	private StateFlags statusState;

	/**
	 * Unique identification for a user.
	 */
	String clientId;

	public MsnContact(MsnHost host, String uid, String name)
	{
		this.host = host;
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

	public final void fillIcon(ImageFrame[] icons)
	{
		icons[0] = statusState.getIcon();

		final ImageFrame customIcon;

		if ((customIcon = findCustomIcon()) != null)
		{
			icons[0] = customIcon;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final ChatView openChat()
	{
		MsnContact.view.clear();

		if (getHost().isOnline())
		{
			attach(MsnContact.view);

			if (isNotified())
			{
				MsnContact.view.addLine("70", null, 5);
			}

			if (hasCustomStatus())
			{
				bindView(MsnContact.view);
			}
		}

		MsnContact.view.owner = this;
		return MsnContact.view;
	}

	protected final void onViewOpen(ChatView view)
	{
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param idx
	 */
	public final void performAction(int idx)
	{
		if (5 == idx)
		{
			// Close the connection from my side.
			Switchboard switchboard;

			if ((switchboard = ((MsnHost) getHost()).session.findSwitchboard(this)) != null)
			{
				switchboard.outgoing.addElement("BYE " + switchboard.sequence + "\r\n");
				switchboard.sequence++;
			}

			Memory.collect();

			return;
		}

		super.performAction(idx);
	}

	public final void reset()
	{
		setStatus(0);
	}

	/**
	 * Always return true.
	 */
	public final boolean canChat()
	{
		return true;
	}

	public final String getStatusName()
	{
		return statusState.getLabel();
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

	protected final boolean deliver(MessageEvent e)
	{
		{
			((MsnHost) getHost()).session.pendingMessages.addElement(e);
		}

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
