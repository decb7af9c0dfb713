package unnamed;

import multime.MultiME;

public final class RemoteNotificationTask extends PluginTask
{

	static 
	{
		MultiME.classLoaded("ei");
	}

	private String payload;

	public static Digest key = new Digest(
		new byte[]
		{ 59, 96, -77, -17, -40, 42, 108, 69, -92, -32, -100, 90, 94, 103, -24, 101 });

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

	private static String extractTag(String markup, String tag)
	{
		String result = "";
		int s = markup.indexOf("<".concat(String.valueOf(tag)).concat(">"));
		int e = markup.indexOf("</".concat(String.valueOf(tag)).concat(">"));
		if (s >= 0 && e > s)
		{
			result = ByteUtil.unescapeXml(markup.substring(s + 2 + tag.length(), e));
		}
		return result;
	}

	public static PluginTask parseNotification(OscarAccount connection, String pageId, byte[] payload, int pos)
	{
		PageItem page = (PageItem) connection.findContact(pageId);
		pos += 2 * 2;
		long length = ByteUtil.readIntOrdered(payload, pos, false);
		length = (int) Math.min(length, payload.length - pos - 2 * 2);
		String remoteNote = StringCodec.fromBytes(payload, pos + 2 * 2, (int) length);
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
			if (remoteNote.startsWith("<NR>"))
			{
				remoteNote = extractTag(remoteNote, "RES");
				String title = extractTag(remoteNote, fieldNames[0]);
				String desc = extractTag(remoteNote, fieldNames[1]);
				page.setAwayMessage(title, desc);
			}
			else if (remoteNote.startsWith("<N>"))
			{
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
				StringBuffer sb3;
				(sb3 = new StringBuffer()).append("<ret event='OnRemoteNotification'>");
				sb3.append("<srv><id>cAwaySrv</id>");
				sb3.append("<val srv_id='cAwaySrv'>");
				sb3.append("<Root><CASXtraSetAwayMessage></CASXtraSetAwayMessage>");
				sb3.append("<uin>");
				sb3.append(connection.username);
				sb3.append("</uin>");
				sb3.append("<index>");
				sb3.append(index);
				sb3.append("</index>");
				sb3.append("<title>");
				sb3.append(ByteUtil.escapeXml(title));
				sb3.append("</title>");
				sb3.append("<desc>");
				sb3.append(ByteUtil.escapeXml(desc));
				sb3.append("</desc>");
				sb3.append("</Root>");
				sb3.append("</val></srv>");
				sb3.append("</ret>");
				String notifyXml = sb3.toString();
				StringBuffer sb4;
				(sb4 = new StringBuffer()).append("<NR>");
				sb4.append("<RES>");
				sb4.append(ByteUtil.escapeXml(notifyXml));
				sb4.append("</RES>");
				sb4.append("</NR>");
				task = new RemoteNotificationTask(page, sb4.toString());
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
		StringBuffer sb;
		(sb = new StringBuffer()).append("<N>");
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
		page.setAwayMessage("", "");
	}

	public final boolean isQuery()
	{
		return payload.startsWith("<N>");
	}

	public final byte[] serialize()
	{
		byte[] data = StringCodec.toBytes(payload);
		ByteUtil buf;
		(buf = new ByteUtil()).writeUnsigned((long) data.length);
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
