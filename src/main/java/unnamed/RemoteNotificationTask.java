/*
 * Turns plug-in notification strings into tasks. parseNotification reads a length-prefixed string
 * from a message. For an "<NR>" reply it stores the away title and description on the contact; for
 * an "<N>" query it returns a task carrying the account's own away status. requestAwayStatus sends
 * such a query to a contact, and both it and execute queue a PluginRequest on the owning
 * OscarAccount. serialize writes the task's string in the same length-plus-bytes form.
 */
package unnamed;

import multime.MultiME;

public final class RemoteNotificationTask extends PluginTask
{

	static 
	{
		MultiME.classLoaded("ei");
	}

	private String payload;

	/**
	 * A fixed key that getKey returns for every task; staticClinitSuperClone rebuilds it.
	 */
	public static Digest key = new Digest(
		new byte[]
		{ 59, 96, -77, -17, -40, 42, 108, 69, -92, -32, -100, 90, 94, 103, -24, 101 });

	/**
	 * After staticSuperCleaningRoutine sets this to null, the "<NR>" branch needs
	 * staticClinitSuperClone to run first.
	 */
	private static String[] fieldNames = ByteUtil.split("title|desc", '|');

	private RemoteNotificationTask(PageItem page, String payload)
	{
		super(page);
		this.payload = payload;
	}

	public final Digest getKey()
	{
		return key;
	}

	/**
	 * Uses only the first opening tag and the first closing tag, and returns "" if either is
	 * missing or they are out of order. For "<RES>abc</RES>" and tag RES, s is 0, e is 8 and the
	 * result is the unescaped "abc".
	 */
	private static String extractTag(String markup, String tag)
	{
		String result = "";
		int s = markup.indexOf("<" + tag + ">");
		int e = markup.indexOf("</" + tag + ">");
		if (s >= 0 && e > s)
		{
			result = ByteUtil.unescapeXml(markup.substring(s + 2 + tag.length(), e));
		}
		return result;
	}

	public static PluginTask parseNotification(OscarAccount connection, String pageId, byte[] payload, int pos)
	{
		PageItem page = (PageItem) connection.findContact(pageId);
		// Skips four bytes, then reads the string length and clamps it to the bytes left after
		// that length word. With a 100-byte payload and pos 10, at most 100 - 14 - 4 = 82 bytes
		// are decoded.
		pos += 4;
		long length = ByteUtil.readIntOrdered(payload, pos, false);
		length = (int) Math.min(length, payload.length - pos - 4);
		String remoteNote = StringCodec.fromBytes(payload, pos + 4, (int) length);
		if (remoteNote.startsWith("<N>"))
		{
			Logger.log(connection, pageId, "q6");
		}
		PluginTask task = null;
		if (page == null)
		{
			task = null;
		}
		else
		{
			// "<NR>" does not start with "<N>", so the two prefixes pick distinct branches.
			if (remoteNote.startsWith("<NR>"))
			{
				remoteNote = extractTag(remoteNote, "RES");
				String title = extractTag(remoteNote, fieldNames[0]);
				String desc = extractTag(remoteNote, fieldNames[1]);
				page.setAwayMessage(title, desc);
			}
			else if (remoteNote.startsWith("<N>"))
			{
				// No reply is made before the page state reaches 2, or while the away status has
				// no index.
				if (connection.pageState.value < 2)
				{
					return null;
				}
				byte index = connection.awayStatus.index;
				if (index < 0)
				{
					return null;
				}
				String title = connection.awayStatus.title;
				String desc = connection.awayStatus.description;
				StringBuffer result = new StringBuffer();
				result.append("<ret event='OnRemoteNotification'>");
				result.append("<srv><id>cAwaySrv</id>");
				result.append("<val srv_id='cAwaySrv'>");
				result.append("<Root><CASXtraSetAwayMessage></CASXtraSetAwayMessage>");
				result.append("<uin>");
				result.append(connection.username);
				result.append("</uin>");
				result.append("<index>");
				result.append(index);
				result.append("</index>");
				result.append("<title>");
				result.append(ByteUtil.escapeXml(title));
				result.append("</title>");
				result.append("<desc>");
				result.append(ByteUtil.escapeXml(desc));
				result.append("</desc>");
				result.append("</Root>");
				result.append("</val></srv>");
				result.append("</ret>");
				String notifyXml = result.toString();
				StringBuffer response = new StringBuffer();
				response.append("<NR>");
				response.append("<RES>");
				response.append(ByteUtil.escapeXml(notifyXml));
				response.append("</RES>");
				response.append("</NR>");
				task = new RemoteNotificationTask(page, response.toString());
			}
		}
		return task;
	}

	public final void execute()
	{
		PluginRequest request = new PluginRequest(owner.getOwner(), this);
		((OscarAccount) owner.getOwner()).enqueue(new RequestDispatch(request));
	}

	public static void requestAwayStatus(PageItem page)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<N>");
		sb.append("<QUERY>");
		sb.append(ByteUtil.escapeXml("<Q><PluginID>srvMng</PluginID></Q>"));
		sb.append("</QUERY>");
		sb.append("<NOTIFY>");
		sb.append(ByteUtil.escapeXml(new StringBuffer()
			.append("<srv><id>cAwaySrv</id><req><id>AwayStat</id><trans>1</trans><senderId>")
			.append(page.getOwner().username).append("</senderId></req></srv>").toString()));
		sb.append("</NOTIFY>");
		sb.append("</N>");
		RemoteNotificationTask task = new RemoteNotificationTask(page, sb.toString());
		PluginRequest request = new PluginRequest(page.getOwner(), task);
		((OscarAccount) page.getOwner()).enqueue(new RequestDispatch(request));
		// Clears the contact's away message until an "<NR>" reply sets it again through
		// parseNotification.
		page.setAwayMessage("", "");
	}

	/**
	 * True for outgoing queries, false for the "<NR>" replies that parseNotification builds.
	 */
	public final boolean isQuery()
	{
		return payload.startsWith("<N>");
	}

	public final byte[] serialize()
	{
		byte[] data = StringCodec.toBytes(payload);
		ByteUtil buf = new ByteUtil();
		buf.writeLittleInt(data.length);
		buf.writeBytes(data);
		return buf.toByteArray();
	}

	public final String describe()
	{
		return "Script Plug-in: Remote Notification Arrive";
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("ei");
		key = new Digest(
			new byte[]
			{ 59, 96, -77, -17, -40, 42, 108, 69, -92, -32, -100, 90, 94, 103, -24, 101 });
		fieldNames = ByteUtil.split("title|desc", '|');
	}

	public static void staticSuperCleaningRoutine()
	{
		fieldNames = null;
	}
}
