/*
 * Runs one messenger session on the thread that calls run. First login goes through a fixed
 * request and reply handshake, authenticates with a ticket and syncs the contact list through
 * handleCommand. Then a loop wakes each second to send queued MessageEvents, handle
 * notification-server lines, and service each switchboard: it flushes that switchboard's outgoing
 * queue and turns MSG, BYE and JOI lines into events for the host. LST replies fill
 * contactsByEmail, which later presence and invitation lines use to find contacts. logout sets
 * stopRequested, and run then closes every socket.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import multime.MultiME;

/**
 * MSN Messenger session: logs in to the notification server, keeps the
 * contact list up to date and runs the switchboard connections used for chats.
 */
public final class MsnSession implements Runnable
{
	static
	{
		multime.MultiME.classLoaded("fn");
	}

	/**
	 * <code>true</code> while the session loop is running.
	 */
	boolean running;

	/**
	 * 1 - connected/logged in, 0 - offline, negative - login failed
	 */
	byte state;

	private MsnHost host;

	/**
	 * Connection to the notification server.
	 */
	private SocketClient socket;

	/**
	 * One shared builder: each use calls clear() before setting the name and arguments.
	 */
	private MsnCommand command;

	/**
	 * List of Switchboard objects
	 */
	private Vector switchboards = new Vector();

	/**
	 * Filled by LST replies; ILN, NLN, FLN and RNG lines for emails not in it are ignored.
	 */
	private final Hashtable contactsByEmail = new Hashtable();

	/**
	 * Keyed by the group id from the third LSG field, so LST can attach contacts to groups by id.
	 */
	private final Hashtable groupsByName = new Hashtable();

	/**
	 * Maps server command names to the case numbers used in {@link #handleCommand(String)}.
	 */
	private final Hashtable statusCodes = new Hashtable();

	private String loginName;

	private String password;

	/**
	 * List of {@link unnamed.Switchboard} objects waiting for an XFR reply
	 */
	private Vector pendingTransfers = new Vector();

	/**
	 * Set by logout and cleared at the end of a successful login; the run loop exits once it is
	 * true.
	 */
	private boolean stopRequested;

	/**
	 * List of {@link unnamed.MessageEvent}
	 */
	Vector pendingMessages = new Vector();

	Thread thread;

	/**
	 * Creates a new session for the given host.
	 */
	public MsnSession(MsnHost host)
	{
		this.host = host;
		running = false;

		// The values are parsed with Integer.parseInt in handleCommand; ADG, USR, VER, CHG and CVR
		// map to numbers with no case there, so those lines are dropped.
		statusCodes.put("ADG", "1");
		statusCodes.put("LSG", "2");
		statusCodes.put("LST", "3");
		statusCodes.put("CHL", "4");
		statusCodes.put("FLN", "5");
		statusCodes.put("ILN", "6");
		statusCodes.put("NLN", "7");
		statusCodes.put("RNG", "8");
		statusCodes.put("USR", "9");
		statusCodes.put("VER", "10");
		statusCodes.put("XFR", "11");
		statusCodes.put("OUT", "12");
		statusCodes.put("CHG", "13");
		statusCodes.put("CVR", "14");
	}

	/**
	 * Logs in to the notification server and loads the contact list.
	 *
	 * @return <code>true</code> if the login is successfully completed.
	 */
	private boolean login()
	{
		// Clears every known contact's state and shows empty lists while logging in; the lists are
		// published again at the end.
		final Vector contacts = host.items;

		for (int i = 0; i < contacts.size(); i++)
		{
			((MsnContactBase) contacts.elementAt(i)).clearState();
		}

		host.setLists(new Vector(), new Vector());

		Progress.start(host);

		// The first connection only supplies, in its USR reply, the address of the notification
		// server used afterwards.
		final String hostName = "messenger.hotmail.com";
		final int port = 1863;

		loginName = host.username;
		password = host.getPassword();

		try
		{
			command = new MsnCommand();
			command.clear();

			socket = new SocketClient(hostName, port);
			socket.open();

			// Say hi to server
			command.name = "VER";
			command.addArg("MSNP11");
			command.addArg("MSNP10");
			command.addArg("CVR0");
			socket.send(command.toString());
			// VER and CVR replies are read and discarded without checks; reading them keeps later
			// reads aligned with their requests.
			socket.readLine();
			Progress.step(10);

			command.clear();
			command.name = "CVR";
			command.addArg("0x040c winnt 5.1 i386 MSNMSGR 7.0.0777 msmsgs");
			command.addArg(loginName);
			socket.send(command.toString());
			socket.readLine();
			Progress.step(20);

			command.clear();
			command.name = "USR";
			command.addArg("TWN I");
			command.addArg(loginName);
			socket.send(command.toString());

			String reply = socket.readLine();
			Progress.step(30);

			// extract the notification server address from the reply
			String nsHost = reply.substring(reply.indexOf("NS") + 3, reply.indexOf(" ", 10));

			socket.close();

			Progress.step(35);

			// connect to the notification server
			socket = new SocketClient(nsHost);

			try
			{
				socket.open();
			}
			catch (Exception e)
			{
				return false;
			}

			Progress.step(40);

			command.clear();
			command.name = "VER";
			command.addArg("MSNP9");
			command.addArg("MSNP10");
			command.addArg("CVR0");
			socket.send(command.toString());
			socket.readLine();
			Progress.step(45);

			command.clear();
			command.name = "CVR";
			command.addArg("0x0409 win 5.1 i386 MSNMSGR 7.0.0777 msmsgs");
			command.addArg(loginName);
			socket.send(command.toString());
			socket.readLine();
			Progress.step(50);

			command.clear();
			command.name = "USR";
			command.addArg("TWN I");
			command.addArg(loginName);
			socket.send(command.toString());
			// The challenge starts at index 12; for "USR 5 TWN S abc" that gives "abc", which
			// holds only when the transaction id is a single digit.
			String challenge = socket.readLine().substring(12);
			Progress.step(60);

			// Now for the fun part ...
			String ticket;

			// A null ticket means authentication failed, and state -1 records that case separately
			// from the -2 set by the catch below.
			if ((ticket = new PassportAuthenticator()
					.authenticate(loginName, password, challenge)) == null)
			{
				state = -1;
				socket.close();
				return false;
			}

			Progress.step(70);

			command.clear();
			command.name = "USR";
			command.addArg("TWN S");
			command.addArg(ticket);
			socket.send(command.toString());
			socket.readLine();
			Progress.step(80);

			command.clear();
			command.name = "SYN";
			command.addArg("2007-08-14T06:03:32.863-07:00 2006-08-16T06:03:33.177-07:00");
			socket.send(command.toString());
			// Only the first reply line goes through handleCommand here; the list lines that
			// follow are handled by the loop below.
			handleCommand(socket.readLine());
			Progress.step(90);

			// go online
			command.clear();
			command.name = "CHG";
			command.addArg("NLN");
			command.addArg("1");
			socket.send(command.toString());

			Progress.step(95);

			// process replies until the status change is confirmed
			String line;

			// Blocks until a line starting with CHG arrives, handling LSG, LST and presence lines
			// on the way; null reads simply retry.
			while (true)
			{
				if ((line = socket.readLine()) != null)
				{
					handleCommand(line);

					if (line.startsWith("CHG"))
					{
						break;
					}
				}
			}

			Progress.step(100);
			state = 1;
			stopRequested = false;
		}
		catch (Exception e)
		{
			state = -2;
			if (socket.connected) socket.close();
			return false;
		}

		// Publishes the groups and contacts collected from LSG and LST during the sync.
		host.setLists(host.groups, host.items);

		Memory.collect();

		return true;
	}

	/**
	 * The opposite of {@link #login()}.
	 */
	public final void logout()
	{
		// The session thread sees stopRequested after its current sleep, so sockets close up to
		// about a second later, in run.
		state = 0;
		socket.send("OUT\r\n");
		stopRequested = true;
	}

	/**
	 * Returns whether <code>header</code> occurs in <code>message</code> before position <code>end</code>.
	 */
	private static boolean isHeaderBefore(String message, String header, int end)
	{
		int idx;

		// Only the first occurrence counts: with the header first at 30 and end 50 the result is
		// true, and with it first at 60 the result is false.
		if ((idx = message.indexOf(header)) >= 0 && idx < end)
		{
			return true;
		}

		return false;
	}

	/**
	 * Reads the payload from <code>socket</code> whose length is given by the
	 * last field of the command line. Returns a string representation.
	 *
	 * @param socket The socket
	 * @param header The command header
	 * @return The string representation of the payload
	 */
	private static String readPayload(SocketClient socket, String header)
	{
		// The last space-separated field gives the byte count; for "MSG a b 120" exactly 120 bytes
		// are read. This must follow the header's readLine at once.
		int payloadLength = Integer.parseInt(header.substring(header.lastIndexOf(' ') + 1));
		byte[] payload = socket.readBytes(payloadLength);
		return StringCodec.fromBytes(payload, 0, payload.length);
	}

	/**
	 * Searches <code>headers</code> for an entry that starts with <code>key</code>
	 * and then extracts the value after the key, and then returns the value.
	 *
	 * @param headers The haystack
	 * @param key     The needle
	 * @return The value, or <code>null</code> if not found.
	 */
	private static String findHeaderValue(String[] headers, String key)
	{
		// Returns the text after the first element that starts with key; key "N=" on "N=a@b" gives
		// "a@b".
		for (int i = 0; i < headers.length; i++)
		{
			if (headers[i].startsWith(key))
			{
				return headers[i].substring(key.length());
			}
		}

		return null;
	}

	/**
	 * Returns the <code>Switchboard</code> currently associated with <code>contact</code>.
	 *
	 * @param contact The contact
	 * @return Switchboard object
	 */
	final Switchboard findSwitchboard(MsnContact contact)
	{
		// socket stays null unless a match is found, so an unmatched search returns null even
		// though switchboard holds the last element.
		SocketClient socket = null;
		Switchboard switchboard = null;

		// lookup the active switchboard
		for (int i = 0; i < switchboards.size(); i++)
		{
			switchboard = (Switchboard) switchboards.elementAt(i);

			if (switchboard.contact == contact)
			{
				// A matching switchboard whose socket is missing or closed is removed, and null is
				// returned for it.
				if ((socket = switchboard.socket) == null || !socket.connected)
				{
					socket = null;
					switchboards.removeElementAt(i);
				}

				break;
			}
		}

		return (socket == null) ? null : switchboard;
	}

	/**
	 * Sends the {@link unnamed.MessageEvent}...
	 *
	 * @param event The event to send
	 */
	private void sendMessage(MessageEvent event)
	{
		final MsnContact contact = (MsnContact) event.getContact();

		if (contact == null)
		{
			return;
		}

		String msg = event.text;

		final String hdr =
				"MIME-Version: 1.0\r\n" +
				"Content-Type: text/plain; charset=UTF-8\r\n" +
				"X-MMS-IM-Format: FN=MS%20Sans%20Serif; EF=; CO=0; CS=0; PF=0" +
				"\r\n\r\n";

		Switchboard switchboard = findSwitchboard(contact);

		if (switchboard == null)
		{
			// no open switchboard: request one, the message is sent once it is ready
			switchboard = new Switchboard(contact);
			// The sequence starts at 3 because the XFR handling uses 1 for USR and 2 for CAL
			// before sending this message.
			switchboard.sequence = 3;
			switchboard.pendingMessage = event;

			command.clear();
			command.name = "XFR";
			command.addArg("SB");
			socket.send(command.toString());
			pendingTransfers.addElement(switchboard);
		}
		else
		{
			final SocketClient socket = switchboard.socket;
			final byte bytes[] = StringCodec.toBytes(hdr + msg);
			// The length counts encoded bytes of headers plus text, not characters.
			final String cmd = "MSG " + switchboard.sequence + " U " + bytes.length + "\r\n";

			try
			{
				socket.out.write(StringCodec.toBytes(cmd));
				socket.out.write(bytes);
				socket.out.flush();
			}
			catch (IOException e)
			{
				// An I/O error is only printed; the sequence still advances.
				e.printStackTrace();
			}

			switchboard.sequence++;
		}
	}

	public final void run()
	{
		// A failed login returns here and running stays false.
		if (!login())
		{
			return;
		}

		running = true;

		while (!stopRequested)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException w)
			{
			}

			try
			{
				// Each event is removed before it is sent, so one that throws is dropped; the
				// empty catch keeps the loop alive.
				while (!pendingMessages.isEmpty())
				{
					final MessageEvent event = (MessageEvent) pendingMessages.elementAt(
							0);
					pendingMessages.removeElementAt(0);
					sendMessage(event);
				}
			}
			catch (Exception e)
			{
			}

			// Lines are read only while they are waiting, so the loop never blocks on the
			// notification server.
			while (state == 1 && socket.hasData())
			{
				handleCommand(socket.readLine());
			}

			{
				Switchboard switchboard;
				SocketClient socket;
				String line;

				// Stops early when state leaves 1, for example after an OUT line.
				for (int i = 0; i < switchboards.size() && state == 1; i++)
				{
					switchboard = (Switchboard) switchboards.elementAt(i);
					socket = switchboard.socket;

					if (socket.connected)
					{
						try
						{
							// The outgoing queue is flushed before reading, so a BYE queued by a
							// contact menu goes out on the next pass.
							while (!switchboard.outgoing.isEmpty())
							{
								switchboard.socket.send((String) switchboard.outgoing.elementAt(0));
								switchboard.outgoing.removeElementAt(0);
							}

							while (switchboard.socket.hasData())
							{
								line = switchboard.socket.readLine();

								if (line == null)
								{
									break;
								}

								if (line.startsWith("MSG"))
								{
									final String[] parts = MsnParser.split(line);
									// The payload is read at once so the next readLine starts at
									// the next command; the third field is decoded as the sender
									// name.
									final String msmsg = readPayload(switchboard.socket, line);

									final String from = MsnParser.decode(parts[2]);

								// n marks the end of the headers; with no blank line the whole
								// payload counts as headers and the body is empty.
								int n = msmsg.indexOf("\r\n\r\n");

								if (-1 == n) n = msmsg.length();

								if (isHeaderBefore(msmsg, "TypingUser:", n))
								{
									host.setTyping(switchboard.contact.getEmail(), true);
								}
								else if (isHeaderBefore(msmsg, "Content-Type: text/x-mms-emoticon", n))
								{
									// emoticon definitions are ignored
								}
								else
								{
									String text = null;

									if (isHeaderBefore(msmsg, "Content-Type: text/x-msnmsgr-datacast", n))
									{
										text = "/wakeup";
									}
									else if (isHeaderBefore(msmsg, "Content-Type: text/plain", n))
									{
										// n + 4 skips the blank line; an empty body leaves text
										// null, so nothing is posted.
										if (n + 4 < msmsg.length())
										{
											text = msmsg.substring(n + 4);
										}
									}
									else
									{
										if (n + 4 < msmsg.length())
										{
											text = "Unknown message\n" + msmsg.substring(n + 4);
										}
									}

									// Blank or null texts are never posted.
									if (!StringCodec.isBlank(text))
									{
										final MessageEvent event = new MessageEvent(
												switchboard.contact.getEmail(), host,
												ByteUtil.now(false), text, false);

										if (!StringCodec.isBlank(from))
										{
											event.setFrom(from);
										}

										host.post(event);
									}
								}
								}
								else if (line.startsWith("BYE"))
								{
									// For "BYE a@b" the text becomes " a@b has closed the
									// conversation window.", with the leading space kept.
									String text = line.substring(3);
									text += " has closed the conversation window.";
									host.post(new ConnectionEvent(host, 9,
									switchboard.contact.getEmail(), text));
								}
								else if (line.startsWith("JOI"))
								{
									String[] joinParts = MsnParser.split(line);
									String text = joinParts[2] + " has joined the conversation window.";
									host.post(new ConnectionEvent(host, 9,
									switchboard.contact.getEmail(), text));
								}
							}
						}
						catch (Exception e)
						{
							// Any failure closes this socket, and the check below then removes the
							// switchboard.
							switchboard.socket.close();
						}
					}

					if (!switchboard.socket.connected)
					{
						switchboards.removeElementAt(i);
						// Steps back so the element that shifts into slot i is not skipped.
						i--;
					}
				}
			}
		}

		running = false;

		// Runs only after stopRequested ends the loop; every switchboard socket and then the
		// notification socket is closed.
		for (int i = 0; i < switchboards.size(); i++)
		{
			((Switchboard) switchboards.elementAt(i)).socket.close();
		}

		switchboards.removeAllElements();
		socket.close();
	}

	/**
	 * This method parses the responses from the server.
	 *
	 * @param text the line received from the server
	 */
	private void handleCommand(String text)
	{
		if (text == null)
		{
			return;
		}

		if (text.startsWith("MSG"))
		{
			// MSG payloads from the notification server are read and discarded so the line stream
			// stays aligned.
			readPayload(socket, text);
			return;
		}

		text = text.trim();

		if (text.length() < 3)
		{
			return;
		}

		final String code;
		final String prefix = text.substring(0, 3);

		if ((code = (String) statusCodes.get(prefix)) == null)
		{
			return;
		}

		MsnContact contact;
		MsnGroup group;
		String strId;

		final int messageId = Integer.parseInt(code);

		switch (messageId)
		{
			case 12: // OUT
			{
				// Logs out in reply, which sends OUT and sets stopRequested.
				running = false;
				state = 0;
				logout();
				break;
			}
			case 6: // ILN
			{
				// Field 2 is the status and field 3 the email; BSY and AWY give status 2, and
				// every other value gives 1.
				String[] commands = MsnParser.split(text);
				String statusName = commands[2];

				contact = (MsnContact) contactsByEmail.get(commands[3]);

				if (contact == null)
				{
					break;
				}

				if (statusName.compareTo("BSY") == 0)
				{
					contact.setStatus(2);
				}
				else
				{
					if (statusName.compareTo("IDL") == 0 || statusName.compareTo("NLN") == 0)
					{
						contact.setStatus(1);
					}
					else
					{
						if (statusName.compareTo("AWY") == 0)
						{
							contact.setStatus(2);
						}
						else
						{
							contact.setStatus(1);
						}
					}
				}

				ItemRegistry.notifyChanged(contact);
				break;
			}
			case 7: // NLN
			{
				String line = text;

				if (line.length() < 20 || line.substring(0, 3).compareTo("NLN") != 0)
				{
					break;
				}

				String statusName = line.substring(4, 4 + 3);

				String strEmail = line.substring(8, line.indexOf(" ", 10));

				contact = (MsnContact) contactsByEmail.get(strEmail);

				if (contact == null)
				{
					break;
				}

				if (statusName.compareTo("BSY") == 0)
				{
					contact.setStatus(2);
				}
				else
				{
					if (statusName.compareTo("IDL") == 0 || statusName.compareTo("NLN") == 0)
					{
						contact.setStatus(1);
					}
					else
					{
						if (statusName.compareTo("AWY") == 0)
						{
							contact.setStatus(2);
						}
						else
						{
							contact.setStatus(1);
						}
					}
				}

				ItemRegistry.notifyChanged(contact);
				break;
			}
			case 4: // CHL
			{
				// The reply is the hex digest of the challenge plus the key; the declared length
				// 32 must match that digest's length.
				String challenge = MsnParser.split(text)[2];
				String QRY_CODE = "YOUR_PRODUCT_KEY";
				Digest digest = new Digest();
				digest.update((challenge + QRY_CODE).getBytes());
				challenge = digest.hexDigest();

				command.clear();
				command.name = "QRY";
				command.addArg("YOUR_PRODUCT_ID");
				command.addArg("32\r\n" + challenge);
				socket.send(command.build());

				System.gc();
				break;
			}


			case 11: // XFR
			{
				String line = text;

				// Replies are paired with requests by order: the oldest pending switchboard takes
				// this reply.
				if (!pendingTransfers.isEmpty())
				{
					Switchboard switchboard = (Switchboard) pendingTransfers.elementAt(0);
					pendingTransfers.removeElementAt(0);

					String commands[] = MsnParser.split(line);
					// Field 3 is the switchboard server and field 5 the string sent in USR.
					final String server = commands[3];

					final SocketClient socket = new SocketClient(server);
					socket.open();

					final String cmd = "USR" + ' ' + "1" + ' ' + loginName + ' ' +
							commands[5] + "\r\n";
					socket.send(cmd);

					socket.readLine();

					// invite the contact to the switchboard
					socket.send("CAL" + ' ' + "2" + ' ' + switchboard.contact.getEmail() +
							"\r\n");
					// Two lines after CAL are read and discarded before the switchboard is used.
					socket.readLine();
					socket.readLine();

					// Registering the switchboard before sendMessage lets findSwitchboard find it,
					// so the held message is written with sequence 3.
					switchboard.socket = socket;
					switchboards.addElement(switchboard);

					// send message
					sendMessage(switchboard.pendingMessage);
					switchboard.pendingMessage = null;
				}

				break;
			}
			case 8: // RNG
			{
				String line = text;
				final String[] commands = MsnParser.split(line);
				// Field 5 is the caller's email; callers not in contactsByEmail are ignored, and
				// ANS is then never sent.
				final String sessionId = commands[1];
				final String server = commands[2];
				final String credential = commands[4];
				final String displayName = commands[5];
				MsnContact msnContact;
				MsnCommand joinCommand;
				joinCommand = new MsnCommand();

				joinCommand.clear();
				joinCommand.name = "ANS";
				joinCommand.addArg(loginName);
				joinCommand.addArg(credential);
				joinCommand.addArg(sessionId);

				if ((msnContact = (MsnContact) contactsByEmail.get(displayName)) == null)
				{
					break;
				}

				final SocketClient psocket = new SocketClient(server);
				psocket.open();

				psocket.send(joinCommand.toString());

				Switchboard switchboard;
				switchboard = new Switchboard(msnContact);
				switchboard.sequence = 3;
				switchboard.socket = psocket;
				switchboards.addElement(switchboard);
				break;
			}
			case 3: // LST
			{
				String line = text;

				String[] commands;
				String friendlyName;
				String email;
				MsnContactBase msnContact;

				// A line without N= or C= is skipped; F= falls back to the email when absent.
				commands = MsnParser.split(line.trim());
				email = findHeaderValue(commands, "N=");
				friendlyName = MsnParser.decode(findHeaderValue(commands, "F="));
				if (friendlyName == null) friendlyName = email;
				if (email == null) break;

				strId = findHeaderValue(commands, "C=");
				if (strId == null) break;

				msnContact = host.contactFor(email, friendlyName);
				((MsnContact) msnContact).clientId = strId;

				String strinfo = commands[commands.length - 1];
				String ss = null;

				// A last field under 10 characters is the list number; a longer one is a group id,
				// with the list number before it.
				if (strinfo.length() < 10)
				{
					// last field is the list number
					ss = commands[commands.length - 1];
				}
				else
				{
					// last field is the group id, the list number comes before it
					ss = commands[commands.length - 2];
					msnContact.setGroup((MsnGroupBase) groupsByName.get(strinfo));
				}

				final short nbr = Short.parseShort(ss);

				contactsByEmail.put(msnContact.getEmail(), msnContact);

				// Contacts on lists 2, 3 or 9 are added to the allow list with ADC.
				switch (nbr)
				{
					case 0x0002:
					case 0x0003:
					case 0x0009:
					{
						// add the contact to the allow list
						command.clear();
						command.name = "ADC";
						command.addArg("AL N=" + msnContact.getEmail());
						socket.send(command.toString());
						break;
					}
				}

				host.addContact(msnContact);
				break;
			}
			case 2: // LSG
			{
				String[] commands = MsnParser.split(text);
				// Field 1 is the decoded group name and field 2 the id that LST lines refer to.
				group = (MsnGroup) host.groupFor(MsnParser.decode(commands[1]));
				group.groupName = commands[2];
				host.groups.addElement(group);
				groupsByName.put(commands[2], group);
				break;
			}
			case 5: // FLN
			{
				String line = text;
				// The email is everything after "FLN "; the contact returns to the default status.
				String strEmail = line.substring(4);
				MsnContact msnContact = (MsnContact) contactsByEmail.get(strEmail);
				if (msnContact != null)
				{
					msnContact.reset();
					ItemRegistry.notifyChanged(msnContact);
				}
				break;
			}
		}
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("fn");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
