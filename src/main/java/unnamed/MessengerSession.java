/*
 * Runs a staged login over a framed messaging protocol as a Task, moving an integer state from 0
 * through 10, with -1 marking failure. login() opens the first socket and sets state 1. Each later
 * handlePacket call then checks the packet against the current state, sends the next request and
 * advances. In state 3 it opens a second connection to the address and cookie it has received. The
 * state 8 roster response fills contacts, groups and three name-to-number tables, which are
 * applied to the session's connection before the final status packets. The busy, closed and
 * lastActivity fields are shared with isFailed, which fails an idle, non-busy login after 20
 * seconds.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import multime.MultiME;

/**
 * All protocol traffic goes through the inherited send, so session must be attached before login
 * is called.
 */
public final class MessengerSession extends Task {
  static {
    // Reports the load with the same tag that staticClinitSuperClone passes.
    MultiME.classLoaded("dp");
  }

  private String username;
  /**
   * Holds at most 8 characters; the constructor truncates longer input.
   */
  private String password;
  private String server;
  /**
   * Volatile so that isFailed and getProgress see stage changes made by the thread running login
   * or handlePacket.
   */
  private volatile int state;
  /**
   * Millisecond timestamp refreshed around each step; isFailed and the retry window in
   * connectSocket both compare it against now plus 20000.
   */
  private long lastActivity = 0;
  /**
   * True while login or handlePacket is working, which stops isFailed from treating a long step as
   * idle.
   */
  private volatile boolean busy;
  /**
   * Set only by onEvent(2); afterwards handlePacket returns false at once and connectSocket stops
   * after its pause.
   */
  private volatile boolean closed = false;
  /**
   * Both this and cookie must be non-null before state 3 opens the second connection; cookie is
   * sent back in state 4.
   */
  private String serverAddress;
  private byte[] cookie;
  /**
   * Read from the last four bytes of a roster packet and stored as the connection's rosterVersion,
   * which state 7 uses to ask for an incremental roster.
   */
  private int version;
  private int count;
  /**
   * Maps a contact name to the groupIndex field of a type 3 roster entry; type 2 entries go to
   * countsByName and type 14 to secondaryCodes, and all three are applied to pending items only
   * when the roster is applied.
   */
  private Hashtable codesByName = new Hashtable();
  private Hashtable countsByName = new Hashtable();
  private Hashtable secondaryCodes = new Hashtable();
  /**
   * Accumulates across roster packets until a packet whose flags are not 1 hands both vectors to
   * the connection.
   */
  private Vector pendingItems = new Vector();
  private Vector pendingGroups = new Vector();
  /**
   * State 5 writes these 24 values in order as shorts.
   */
  private static short[] featureCodes = new short[] { 0x22, 1, 0x01, 4, 0x13, 4, 0x02, 1, 0x25, 1, 0x03, 1, 0x15, 1, 0x04, 1, 0x06, 1, 0x09, 1, 0x0a, 1, 0x0b, 1 };
  /**
   * Sent unchanged as the body of the last packet in handleRoster's status sequence.
   */
  private static byte[] payload = new byte[] { 0x00, 0x22, 0x00, 0x01, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x01, 0x00, 0x04, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x13, 0x00, 0x04, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x02, 0x00, 0x01, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x25, 0x00, 0x01, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x03, 0x00, 0x01, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x15, 0x00, 0x01, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x04, 0x00, 0x01, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x06, 0x00, 0x01, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x09, 0x00, 0x01, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x0a, 0x00, 0x01, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x0b, 0x00, 0x01, 0x01, 0x10, 0x17, (byte)0xf2 };
  /**
   * In state 2 these bytes are appended after the encrypted password before the second encryption.
   */
  private static byte[] clientTag = new byte[] { (byte)0x41, (byte)0x4f, (byte)0x4c, (byte)0x20, (byte)0x49, (byte)0x6e, (byte)0x73, (byte)0x74, (byte)0x61, (byte)0x6e, (byte)0x74, (byte)0x20, (byte)0x4d, (byte)0x65, (byte)0x73, (byte)0x73, (byte)0x65, (byte)0x6e, (byte)0x67, (byte)0x65, (byte)0x72, (byte)0x20, (byte)0x28, (byte)0x53, (byte)0x4d, (byte)0x29 };

  /**
   * Rejects an empty username or password with state -1 and code 117. A password such as
   * "abcdefghij" is cut to "abcdefgh".
   */
  public MessengerSession(String username, String password, String server) throws ProtocolException {
    this.username = username;
    this.password = password;
    this.server = server;
    this.lastActivity = System.currentTimeMillis();
    if (0 == username.length() || 0 == password.length()) {
      this.state = -1;
      throw new ProtocolException(117, 0, (byte) 0);
    } else if (8 < password.length()) {
      this.password = password.substring(0, 8);
    }
  }

  public final boolean isReady() {
    return true;
  }

  /**
   * Opens the session channel to address, returning on the first success. Setting 83 picks the
   * transport (0 stream, 1 SOCKS). Only with 1 is the attempt count read from setting 10, at least
   * 1. A failed attempt rethrows its ProtocolException unchecked once no attempts remain.
   */
  private void connectSocket(String address) {
    int attempts = 1;
    if (1 == Config.getInt(83)) {
      attempts = Math.max(ByteUtil.parseIntOr(Config.getString(10), 1), 1);
    }
    while (0 < attempts) {
      try {
        // Every attempt, including the first, begins with a one-second pause, and an interrupt
        // during it is ignored.
        Thread.sleep(1000);
      } catch (Exception e) {}
      this.lastActivity = System.currentTimeMillis();
      // Checked after the pause so a close during it abandons the attempt without touching state
      // or the channel.
      if (this.closed) {
        return;
      }
      // The new channel replaces the old one before opening; the previous channel is closed only
      // once the new transport has opened and its thread has started. A channel that fails to open
      // is closed, and the previous one is the session's again.
      Channel previous = this.session.channel;
      try {
        this.session.channel = new Channel();
        this.session.channel.owner = this.session;
        Channel channel = this.session.channel;
        switch (Config.getInt(83)) {
        case 0:
          channel.transport = new StreamTransport();
          break;
        case 1:
          channel.transport = new SocksClient();
          break;
        }
        try {
          channel.transport.open("socket://" + address);
          channel.timestamp = Channel.currentTime();
          channel.counter = 0;
          channel.thread = new Thread(channel);
          channel.thread.start();
        } catch (ProtocolException e) {
          throw e;
        } catch (Exception e) {
          throw new ProtocolException(120, 10, (byte) 0);
        }
        if (previous != null) {
          previous.close();
        }
        return;
      } catch (ProtocolException e) {
        this.session.channel.close();
        this.session.channel = previous;
        // lastActivity was reset at the start of this attempt, so retrying needs attempts left and
        // an attempt that failed within 20 seconds. With 3 attempts and quick failures, the loop
        // runs three times, then sets state -1 and rethrows.
        if (1 < attempts && this.lastActivity + 20000 >= System.currentTimeMillis()) {
          --attempts;
          continue;
        }
        this.state = -1;
        throw rethrow(e);
      }
    }
  }

  /**
   * Waits for the socket to open and then sets state 1, where handlePacket expects the server's
   * first ProfileRecord.
   */
  public final void login() {
    this.busy = true;
    this.state = 0;
    this.lastActivity = System.currentTimeMillis();
    this.connectSocket(this.server);
    this.state = 1;
    this.busy = false;
    this.lastActivity = System.currentTimeMillis();
  }

  /**
   * Advances the login by at most one stage per packet and returns true only when the packet was
   * the one the stage waited for. States 5, 7 and 9 act on whatever packet arrives next and still
   * return false. On a ProtocolException it clears busy, sets state -1 only for fatal errors and
   * rethrows unchecked.
   */
  public final boolean handlePacket(Packet packet) {
    if (this.closed) {
      return false;
    }
    this.busy = true;
    this.lastActivity = System.currentTimeMillis();
    boolean success = false;
    try {
      if (1 == this.state) {
        if (packet instanceof ProfileRecord && 1 == ((ProfileRecord) packet).getKind()) {
          // Setting 144 selects the challenge path through state 2; otherwise the credentials go
          // in a single ProfileRecord and the flow skips to state 3.
          if (Config.isEnabled(144)) {
            this.send(new ProfileRecord());
            ByteUtil startRequest = new ByteUtil();
            startRequest.writeShort(1);
            startRequest.writeString(this.username);
            startRequest.writeField(0x4b, new byte[0]);
            this.send(new DataPacket(0x17, 6, -1, startRequest.toByteArray()));
            this.state = 2;
          } else {
            this.send(new ProfileRecord(this.username, this.password));
            this.state = 3;
          }
          success = true;
        }
      } else if (2 == this.state) {
        if (packet instanceof DataPacket) {
          DataPacket md5Response = (DataPacket)packet;
          // Only type 0x17 version 7 is accepted here; any other DataPacket fails with code 100,
          // while non-DataPacket packets leave the state unchanged.
          if (0x17 == md5Response.type && 7 == md5Response.version) {
            ByteUtil auth = new ByteUtil();
            auth.writeField(1, this.username.getBytes());
            byte[] payload = md5Response.getPayload();
            if (payload.length < 2) {
              throw new ProtocolException(100, 0, (byte) 0);
            }
            // The payload starts with a 2-byte token length followed by the token. For a 10-byte
            // payload, length 8 passes and length 9 fails because only 8 bytes follow.
            int length = ByteUtil.readShort(payload, 0);
            if (length < 0 || payload.length - 2 < length) {
              throw new ProtocolException(100, 0, (byte) 0);
            }
            byte[] token = new byte[length];
            System.arraycopy(payload, 2, token, 0, length);
            // The password is encrypted on its own, then token, encrypted password and clientTag
            // are joined in that order and encrypted again with a new Cipher.
            byte[] plain = StringCodec.toBytes(this.password);
            Cipher cipher = new Cipher();
            byte[] encrypted = cipher.encrypt(plain);
            byte[] combined;
            int offset = 0;
            combined = new byte[token.length + encrypted.length + MessengerSession.clientTag.length];
            System.arraycopy(token, 0, combined, offset, token.length);
            offset += token.length;
            System.arraycopy(encrypted, 0, combined, offset, encrypted.length);
            offset += encrypted.length;
            System.arraycopy(MessengerSession.clientTag, 0, combined, offset, MessengerSession.clientTag.length);
            cipher = new Cipher();
            payload = cipher.encrypt(combined);
            auth.writeField(0x25, payload);
            ProfileRecord.writeProfile(auth, true);
            this.send(new DataPacket(0x17, 2, -1, auth.toByteArray()));
            this.state = 3;
          } else {
            throw new ProtocolException(100, 0, (byte) 0);
          }
        }
        success = true;
      } else if (3 == this.state) {
        // -1 means no error was reported; any other value is turned into an exception below.
        int fault = -1;
        if (Config.isEnabled(144)) {
          if (packet instanceof DataPacket) {
            DataPacket result = (DataPacket)packet;
            if (0x17 == result.type && 3 == result.version) {
              byte[] payload = result.getPayload();
              // Each field is a 2-byte type, a 2-byte length and the value, so a type 0x08 field
              // with a 2-byte value moves i by 6. A field that does not fit fails with code 100.
              for (int i = 0; i < payload.length; ) {
                byte[] field = ByteUtil.readTlvValue(payload, i);
                if (null == field) {
                  throw new ProtocolException(100, 0, (byte) 0);
                }
                int type = ByteUtil.readShort(payload, i);
                i += 4 + field.length;
                switch (type) {
                case 0x08:
                  fault = ByteUtil.readShort(field, 0);
                  break;
                case 0x05:
                  this.serverAddress = StringCodec.fromBytes(field);
                  break;
                case 0x06:
                  this.cookie = field;
                  break;
                }
              }
            }
          } else if (packet instanceof ItemRecord) {
            // On this path only an ItemRecord sets success, so the second connection waits for one
            // after the address and cookie have been stored.
            success = true;
          }
        } else if (packet instanceof ItemRecord) {
          // Without setting 144, an ItemRecord of kind 1 carries the cookie and address, and kind
          // 2 carries the fault number in its index.
          ItemRecord result = (ItemRecord)packet;
          if (1 == result.getKind()) {
            byte[] content = null;
            if (result.getKind() == 1) {
              content = new byte[result.data.length];
              System.arraycopy(result.data, 0, content, 0, result.data.length);
            }
            this.cookie = content;
            this.serverAddress = (result.getKind() == 1 ? result.value : null);
          } else if (2 == result.getKind()) {
            fault = result.getIndex();
          }
          success = true;
        }
        if (-1 != fault) {
          int code = 100;
          // Maps server fault numbers to error codes. For example, fault 5 gives 111 and also
          // clears the connection's stored password, while an unlisted fault such as 3 stays at
          // 100. The fault travels as the exception detail.
          switch (fault) {
          case 1:
            code = 110;
            break;
          case 4:
          case 5:
            code = 111;
            break;
          case 7:
          case 8:
            code = 112;
            break;
          case 21:
          case 22:
            code = 113;
            break;
          case 24:
          case 29:
            code = 114;
            break;
          }
          if (111 == code) {
            this.session.connection.password = null;
          }
          throw new ProtocolException(code, fault, (byte) 0);
        }
        // The address received here is that of the second connection.
        if (success & null != this.serverAddress & null != this.cookie) {
          this.connectSocket(this.serverAddress);
          this.state = 4;
        }
      } else if (4 == this.state) {
        // The second connection's greeting is answered with the cookie instead of credentials.
        if (packet instanceof ProfileRecord && 1 == ((ProfileRecord) packet).getKind()) {
          this.send(new ProfileRecord(this.cookie));
          this.state = 5;
          success = true;
        }
      } else if (5 == this.state) {
        ByteUtil list = new ByteUtil();
        for (int i = 0; i < MessengerSession.featureCodes.length; ++i) {
          list.writeShort(MessengerSession.featureCodes[i]);
        }
        this.send(new DataPacket(0x01, 0x17, 0x17, list.toByteArray()));
        this.state = 6;
      } else if (6 == this.state) {
        if (packet instanceof DataPacket) {
          DataPacket responseBlock = (DataPacket)packet;
          // Any packet other than type 0x01 version 0x13 leaves the state at 6.
          if (0x01 == responseBlock.type && 0x13 == responseBlock.version) {
            this.send(new DataPacket(0x01, 0x06));
            this.state = 7;
          }
        }
      } else if (7 == this.state) {
        ByteUtil remainder = new ByteUtil();
        remainder.writeShort(1);
        remainder.writeShort(2);
        remainder.writeShort(3);
        remainder.writeShort(4);
        remainder.writeShort(5);
        this.send(new DataPacket(0x01, 8, 1867382784L, remainder.toByteArray()));
        this.send(new DataPacket(0x01, 0x0e, 735903744L));
        ByteUtil directory = new ByteUtil();
        directory.writeIntField(11, 255);
        this.send(new DataPacket(0x13, 2, 2, directory.toByteArray()));
        DataPacket request;
        long rosterVersion = this.session.connection.rosterVersion;
        int rosterCount = this.session.connection.rosterCount;
        // A full roster is requested when there is no cached version or count or the connection
        // has no items. Otherwise the request carries the 4-byte version at offset 0 and the count
        // at offset 4.
        if (-1 == rosterVersion || -1 == rosterCount || 0 == this.session.connection.items.size()) {
          request = new DataPacket(0x13, 4, 123928576L);
        } else {
          byte[] bytes = new byte[6];
          ByteUtil.writeInt(bytes, 0, rosterVersion);
          ByteUtil.writeShort(bytes, 4, rosterCount);
          request = new DataPacket(0x13, 5, bytes);
        }
        this.send(request);
        this.state = 8;
      } else if (8 == this.state) {
        if (packet instanceof DataPacket) {
          // handleRoster moves the state to 9 once it has sent the status packets.
          success = this.handleRoster((DataPacket) packet);
        }
      } else if (9 == this.state) {
        // After state 10 no branch matches, so later packets just return false.
        this.send(new SessionPacket(this.username, 60, new byte[0], new byte[0]));
        this.session.connection.onLoggedIn();
        this.session.keepAliveEnabled = true;
        this.state = 10;
      }
      this.lastActivity = System.currentTimeMillis();
      this.busy = false;
      return success;
    } catch (ProtocolException e) {
      this.busy = false;
      if (e.fatal) {
        this.state = -1;
      }
      throw rethrow(e);
    }
  }

  /**
   * Accepts only type 0x13. Version 15 means the roster is unchanged, so only the status packets
   * are sent. Version 6 carries entries; a version 6 packet with flags 1 only adds to the pending
   * lists, and the next one with other flags applies everything accumulated.
   */
  private boolean handleRoster(DataPacket result) throws ProtocolException {
    boolean success = false;
    if (0x13 != result.type) {
      return false;
    }
    // status: send the client info afterwards; update: apply the received roster
    int status = 0;
    int update = 0;
    if (15 == result.version) {
      status = 1;
      update = 0;
      success = true;
    } else if (6 == result.version) {
      if (1 != result.flags) {
        status = 1;
        update = 1;
      }
      byte[] content = result.getPayload();
      int i = 0;
      // The layout is one skipped byte, a 2-byte entry count at offset 1, the entries, then a
      // 4-byte version.
      if (content.length < 3) {
        throw new ProtocolException(115, 0, (byte) 0);
      }
      i++;
      this.count = ByteUtil.readShort(content, 1);
      i += 2;
      for (int j = 0; j < this.count; ++j) {
        if (content.length < i + 2) {
          throw new ProtocolException(115, 1, (byte) 0);
        }
        // Each entry holds a 2-byte name length, the name, then groupId, groupIndex, type and a
        // 2-byte data length as shorts, then the data. Name "bob" with no data takes 2+3+6+2 = 13
        // bytes.
        int size = ByteUtil.readShort(content, i);
        i += 2;
        if (content.length < i + size + 2 + 2 + 2 + 2) {
          throw new ProtocolException(115, 2, (byte) 0);
        }
        String name = StringCodec.fromBytes(content, i, size);
        i += size;
        int groupId = ByteUtil.readShort(content, i);
        int groupIndex = ByteUtil.readShort(content, i + 2);
        int type = ByteUtil.readShort(content, i + 4);
        i += 6;
        size = ByteUtil.readShort(content, i);
        i += 2;
        if (content.length < i + size) {
          throw new ProtocolException(115, 3, (byte) 0);
        }
        // Contact entries scan their data as fields: 305 sets the alias and 102 sets the flag. The
        // fields must use up the data length exactly, or the entry fails with detail 5.
        if (type == 0) {
          String alias = name;
          boolean flag = false;
          while (size > 0) {
            byte[] subBuffer = ByteUtil.readTlvValue(content, i);
            if (null == subBuffer) {
              throw new ProtocolException(115, 4, (byte) 0);
            }
            int field = ByteUtil.readShort(content, i);
            if (305 == field) {
              alias = StringCodec.fromBytes(subBuffer);
            } else if (102 == field) {
              flag = true;
            }
            size -= 4 + subBuffer.length;
            i += 4 + subBuffer.length;
          }
          if (0 != size) {
            throw new ProtocolException(115, 5, (byte) 0);
          }
          // Any exception while finding, creating or updating the contact drops that entry
          // quietly.
          try {
            PageItem item = (PageItem)this.session.connection.findContact(name);
            if (null == item) {
              item = new PageItem(this.session.connection, name);
            }
            // When no alias field was sent, a display name already set on the contact is kept.
            if (alias.equals(name) && !StringCodec.isEmpty(item.getDisplayName())) {
              alias = item.getDisplayName();
            }
            item.update(groupIndex, groupId, alias, flag);
            this.pendingItems.addElement(item);
          } catch (Exception e) {}
        } else if (1 == type) {
          i += size;
          // Group entries with id 0 are skipped; the group named "Not In List" gets kind 33 and
          // every other group kind 15.
          if (0 != groupId) {
            Group g = (Group)this.session.connection.findGroup(groupId);
            if (null == g) {
              g = (Group)this.session.connection.createGroup(name);
              g.setId(groupId);
            }
            g.name = name;
            if ("Not In List".equals(name)) {
              g.kind = 33;
            } else {
              g.kind = 15;
            }
            this.pendingGroups.addElement(g);
          }
        } else if (2 == type) {
          i += size;
          this.countsByName.put(name, new Integer(groupIndex));
        } else if (3 == type) {
          i += size;
          this.codesByName.put(name, new Integer(groupIndex));
        } else if (14 == type) {
          i += size;
          this.secondaryCodes.put(name, new Integer(groupIndex));
        } else if (4 == type) {
          // A field numbered 202 records this entry's groupIndex as the connection's previousId.
          while (size > 0) {
            byte[] subBuffer = ByteUtil.readTlvValue(content, i);
            if (null == subBuffer) {
              throw new ProtocolException(115, 110, (byte) 0);
            }
            int kind = ByteUtil.readShort(content, i);
            if (202 == kind) {
              this.session.connection.previousId = groupIndex;
            }
            size -= 4 + subBuffer.length;
            i += 4 + subBuffer.length;
          }
          if (0 != size) {
            throw new ProtocolException(115, 111, (byte) 0);
          }
        } else {
          i += size;
        }
      }
      // Exactly four bytes must remain for the version. One 13-byte entry therefore needs a
      // 20-byte payload: 3 + 13 + 4.
      if (content.length != i + 4) {
        throw new ProtocolException(115, 6, (byte) 0);
      }
      this.version = (int)ByteUtil.readInt(content, i);
      success = true;
    }
    if (0 != update) {
      // With setting 147, connection items missing from this roster are kept but marked synced,
      // set to status 2, moved out of their group and added to the pending list.
      if (Config.isEnabled(147)) {
        Vector buddies = this.session.connection.items;
        for (int i = buddies.size() - 1; 0 <= i; --i) {
          MsnContactBase buddy = (MsnContactBase)buddies.elementAt(i);
          if (-1 == ByteUtil.indexOf(this.pendingItems, buddy)) {
            buddy.setSynced(true);
            buddy.setStatus((byte) 2, false);
            buddy.setGroup(null);
            this.pendingItems.addElement(buddy);
          }
        }
        this.lastActivity = System.currentTimeMillis();
      }
      // Each pending contact gets its three table values, or 0 where its name has no entry.
      for (int i = 0; i < this.pendingItems.size(); ++i) {
        PageItem item = (PageItem)this.pendingItems.elementAt(i);
        String name = item.getName();
        item.setAltC(MessengerSession.getValue(this.codesByName, name));
        item.setAltB(MessengerSession.getValue(this.countsByName, name));
        item.setAltD(MessengerSession.getValue(this.secondaryCodes, name));
      }
      this.session.connection.rosterVersion = this.version;
      this.session.connection.rosterCount = this.count;
      this.session.connection.setLists(this.pendingGroups, this.pendingItems);
      this.session.connection.refresh();
    }
    if (0 != status) {
      byte protocolStatus = this.session.connection.getProtocolStatus();
      this.send(SessionUtil.buildSessionPacket(this.session.connection, protocolStatus));
      this.send(SessionUtil.buildClientInfo(this.session.connection));
      String clientName = Config.getString(19);
      String clientVersion = Config.getString(20);
      this.send(SessionUtil.buildMessage(clientName + " " + clientVersion));
      this.send(SessionUtil.buildStatusSet(this.session.connection));
      this.send(SessionUtil.buildEnd());
      this.send(new DataPacket(0x13, 7));
      this.send(new DataPacket(0x01, 2, MessengerSession.payload));
      this.state = 9;
    }
    return success;
  }

  /**
   * Returns 0 for a missing key.
   */
  private static int getValue(Hashtable hashtable, String key) {
    Integer num = (Integer)hashtable.get(key);
    if (null == num) {
      return 0;
    }
    return num.intValue();
  }

  /**
   * Returns true after close as well as while the connection reports itself online.
   */
  public final boolean isConnected() {
    if (!this.closed && !this.session.connection.isOnline()) {
      return false;
    }
    return true;
  }

  /**
   * Once not connected, returns true if state is -1. Otherwise, if the task is not busy and more
   * than 20 seconds have passed since lastActivity, it sets -1 and reports code 118. That report
   * happens once, because later calls return at the first state check.
   */
  public final boolean isFailed() {
    if (this.isConnected()) {
      return false;
    }
    if (-1 == this.state) {
      return true;
    }
    long ms = System.currentTimeMillis();
    if (!this.busy && this.lastActivity + 20000 < ms) {
      this.state = -1;
      this.reportError(new ProtocolException(118, 0, (byte) 0));
    }
    if (-1 == this.state) {
      return true;
    }
    return false;
  }

  /**
   * Maps each stage to a percentage; -1 and any unknown state give 0.
   */
  public final int getProgress() {
    switch (this.state) {
    case 0:
      return 0;
    case 1:
      return 12;
    case 2:
      return 25;
    case 3:
      return 37;
    case 4:
      return 50;
    case 5:
      return 62;
    case 6:
      return 68;
    case 7:
      return 69;
    case 8:
      return 75;
    case 9:
      return 90;
    case 10:
      return 100;
    }
    return 0;
  }

  /**
   * Event 2 closes and disconnects and then falls through to the event 1 handling.
   */
  public final void onEvent(int id) {
    switch (id) {
    case 2:
      this.closed = true;
      this.session.connection.disconnect();
      // falls through
    case 1:
      Environment.update();
      break;
    }
  }

  /**
   * Restores the static arrays to the same contents as the field initializers.
   */
  public static void staticClinitSuperClone() {
    MultiME.classLoaded("dp");
    featureCodes = new short[] { 0x22, 1, 0x01, 4, 0x13, 4, 0x02, 1, 0x25, 1, 0x03, 1, 0x15, 1, 0x04, 1, 0x06, 1, 0x09, 1, 0x0a, 1, 0x0b, 1 };
    payload = new byte[] { 0x00, 0x22, 0x00, 0x01, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x01, 0x00, 0x04, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x13, 0x00, 0x04, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x02, 0x00, 0x01, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x25, 0x00, 0x01, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x03, 0x00, 0x01, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x15, 0x00, 0x01, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x04, 0x00, 0x01, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x06, 0x00, 0x01, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x09, 0x00, 0x01, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x0a, 0x00, 0x01, 0x01, 0x10, 0x17, (byte)0xf2, 0x00, 0x0b, 0x00, 0x01, 0x01, 0x10, 0x17, (byte)0xf2 };
    clientTag = new byte[] { (byte)0x41, (byte)0x4f, (byte)0x4c, (byte)0x20, (byte)0x49, (byte)0x6e, (byte)0x73, (byte)0x74, (byte)0x61, (byte)0x6e, (byte)0x74, (byte)0x20, (byte)0x4d, (byte)0x65, (byte)0x73, (byte)0x73, (byte)0x65, (byte)0x6e, (byte)0x67, (byte)0x65, (byte)0x72, (byte)0x20, (byte)0x28, (byte)0x53, (byte)0x4d, (byte)0x29 };
  }

  /**
   * State 5 and handleRoster need featureCodes and payload, so staticClinitSuperClone must run
   * before another login.
   */
  public static void staticSuperCleaningRoutine() {
    featureCodes = null;
    payload = null;
  }

  // Throws a checked exception through methods that do not declare it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased, so a checked exception leaves without a declaration. Callers write
    // "throw rethrow(e)" so the compiler sees the statement end.
    throw (T) thrown;
  }
}
