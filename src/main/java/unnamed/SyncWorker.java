/*
 * Background session with the userapi.com HTTP endpoints. run logs in, loads the friend list in
 * pages and then enters pollLoop, which every 10 seconds serves queued requests, checks the
 * new-message count, posts inbox messages to the client, and periodically refreshes which friends
 * are online. Other threads add work only through queueRequest; pollLoop removes work under the
 * same requestQueue lock. stop, called from run's end or from VkService.disconnect, clears running
 * so the loop exits at its next check.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import multime.MultiME;

public final class SyncWorker implements Runnable {
  private HttpClient loader;
  private boolean running = false;
  private VkService client;
  private int skipped = 0;
  private Vector requestQueue = new Vector();
  private PhotoScreen photoAlbum;

  static {
    MultiME.classLoaded("fz");
  }

  public SyncWorker(VkService client) {
    this.client = client;
  }

  /**
   * Unix time in whole seconds as decimal text; for example, 12345678 ms gives "12345".
   */
  public static String timestamp() {
    return String.valueOf(System.currentTimeMillis() / 1000L);
  }

  /**
   * The whole response body is parsed from position 0, and callers cast the result to Vector for
   * arrays or Hashtable for objects.
   */
  private Object fetchObject(String url) {
    JsonParser parser = new JsonParser();
    byte[] data = this.loader.fetch(url);
    parser.data = data;
    parser.position = 0;
    return parser.readValue(parser.nextChar());
  }

  /**
   * nm arrives as text. Messages already skipped are subtracted, so nm "7" with 2 skipped gives 5.
   * A missing or non-numeric nm throws, and pollLoop's general catch absorbs that.
   */
  private int newMessageCount() {
    Hashtable history = (Hashtable)this.fetchObject("http://userapi.com/data?act=history");
    return Integer.parseInt((String)history.get("nm")) - this.skipped;
  }

  public final void stop() {
    this.running = false;
    this.client = null;
  }

  /**
   * Each friend is an array of id, name, status text and online flag ("1" means online). A known
   * contact is reused and a new one is created through createBuddy. Every contact is put in the
   * single group and appended to contacts.
   */
  private void addContacts(Vector contacts, Group group, Vector friends) {
    for(int index = 0; index < friends.size(); ++index) {
      Vector data = (Vector)friends.elementAt(index);
      String contactId = (String)data.elementAt(0);
      String screenName = (String)data.elementAt(1);
      String statusText = (String)data.elementAt(2);
      boolean isOnline = data.elementAt(3).equals("1");
      MultiME.out.println(screenName + " (" + contactId + ") " + isOnline);
      ChatContact contact = (ChatContact)this.client.findContact(contactId);
      if (null == contact) {
        contact = (ChatContact)this.client.createBuddy(contactId, screenName);
      }
      contact.setOnline(isOnline);
      contact.setGroup(group);
      contact.statusText = statusText;
      contacts.addElement(contact);
    }

  }

  /**
   * Pages request offsets 0-100, 100-200 and so on, and paging stops on an empty page or one
   * shorter than 100. With 250 friends, pages of 100, 100 and 50 are read. With exactly 200
   * friends, a third request returns empty. setLists then installs the one "General" group and the
   * collected contacts.
   */
  private void loadFriends() {
    Vector contacts = new Vector();
    Vector groups = new Vector();
    Group group = (Group)this.client.createGroup("General");
    groups.addElement(group);
    int offset = 0;

    // friends are fetched in pages of 100
    while(true) {
      String mid = this.loader.remixMid;
      Object response = this.fetchObject("http://userapi.com/data?act=friends&from=" + offset + "&to=" + (offset + 100) + "&id=" + ByteUtil.urlEncode(mid));
      // A reply that is not an array, such as an error object, is treated as an empty page and
      // ends paging.
      Vector friends = response instanceof Vector ? (Vector)response : new Vector();
      if (friends == null || 0 == friends.size()) {
        break;
      }

      this.addContacts(contacts, group, friends);
      if (friends.size() < 100) {
        break;
      }

      offset += 100;
    }

    this.client.setLists(groups, contacts);
    Navigator.get().refresh();
    Navigator.get().repaint();
  }

  /**
   * Only contacts already in the list are updated; ids that are not found are just logged and are
   * not added.
   */
  private void updateContacts(Vector friends) {
    for(int index = 0; index < friends.size(); ++index) {
      Vector data = (Vector)friends.elementAt(index);

      String contactId = (String)data.elementAt(0);
      String screenName = (String)data.elementAt(1);
      String statusText = (String)data.elementAt(2);
      boolean isOnline = data.elementAt(3).equals("1");

      ChatContact contact = (ChatContact)this.client.findContact(contactId);
      if (contact != null) {
        contact.setOnline(isOnline);
        contact.statusText = statusText;
      } else {
        MultiME.out.println(screenName + " (" + contactId + ") " + isOnline);
      }
    }
    Navigator.get().refresh();
    Navigator.get().repaint();
  }

  /**
   * Entries are walked from the last to the first. An entry whose field 5 is "5" only increments
   * skipped and is not marked read. Every other entry's id is marked read, but it is posted only
   * when its body is non-empty after <br/> becomes a newline and XML entities are unescaped. A
   * time of 0 or unparsable text is replaced by the current time.
   */
  private void processHistory(Vector messages) {
    StringBuffer readIds = new StringBuffer();

    for(int index = messages.size() - 1; index >= 0; --index) {
      Vector entry = (Vector)messages.elementAt(index);
      if ("5".equals((String)entry.elementAt(5))) {
        ++this.skipped;
      } else {
        String messageId = (String)entry.elementAt(0);
        readIds.append('_').append(messageId);
        String time = (String)entry.elementAt(1);
        String text = (String)((Vector)entry.elementAt(2)).elementAt(0);
        String senderId = (String)((Vector)entry.elementAt(3)).elementAt(0);
        ((Vector)entry.elementAt(3)).elementAt(1);
        String body = ByteUtil.unescapeXml(ByteUtil.replace(text, "<br/>", "\n"));
        if (!StringCodec.isEmpty(body)) {
          long timestamp = ByteUtil.parseLong(time, 0);
          if (0L == timestamp) {
            timestamp = ByteUtil.now(true);
          }

          timestamp = ByteUtil.toTimestamp(timestamp);
          MessageEvent event = new MessageEvent(senderId, this.client, timestamp, body, false);
          this.client.post(event);
          MultiME.out.println(index + ") " + body + " " + time);
        }
      }
    }

    // The leading underscore is dropped, so ids 15 and 12 are sent as read=15_12 in a single
    // request.
    if (0 < readIds.length()) {
      readIds.deleteCharAt(0);
      this.loader.fetch("http://userapi.com/data?act=history&read=" + readIds.toString());
    }
  }

  /**
   * running is set true only after login and the friend load succeed. An empty session id raises
   * ProtocolException 111, which is shown to the user, and a missing remixMid defaults to "0".
   * However the session ends, stop runs and a logout request is sent.
   */
  public final void run() {
    this.running = false;

    try {
      Progress.start(this.client);
      this.loader = new HttpClient();
      Progress.step(10);
      String login = this.client.username;
      String password = this.client.getPassword();
      this.loader.fetch("http://login.userapi.com/auth?login=force&site=1", "email=" + ByteUtil.urlEncode(login) + "&pass=" + ByteUtil.urlEncode(password));
      if (StringCodec.isEmpty(this.loader.sessionId)) {
        throw new ProtocolException(111, 0, (byte)0);
      }

      if (StringCodec.isEmpty(this.loader.remixMid)) {
        this.loader.remixMid = "0";
      }

      Progress.step(20);
      this.loadFriends();
      Progress.step(60);
      Progress.step(90);
      this.running = true;
      this.client.onLoggedIn();
      Progress.step(100);
      Navigator.showMain();
      this.pollLoop();
    } catch (ProtocolException error) {
      this.client.showError(error);
    } catch (Exception error) {
      error.printStackTrace();
    }

    this.stop();

    try {
      this.loader.fetch("http://login.userapi.com/auth?login=logout&site=1");
    } catch (Exception error) {
      error.printStackTrace();
    }
  }

  /**
   * Requests are served in FIFO order, with pollLoop taking one per pass under the same lock.
   */
  public final void queueRequest(String url) {
    synchronized(this.requestQueue) {
      this.requestQueue.addElement(url);
    }
  }

  /**
   * Only the most recent album is kept. If this is called again before the poll loop serves the
   * first request, that request fills the newer album and the second request finds no album and is
   * dropped.
   */
  public final PhotoScreen openPhotos(String contactId) {
    this.queueRequest("http://userapi.com/data?act=photos&from=0&to=50&id=" + contactId);
    this.photoAlbum = new PhotoScreen();
    return this.photoAlbum;
  }

  /**
   * Counters count 10-second cycles. Without fast polls, the message count is checked every 7th
   * cycle, because historyDelay counts 6 down to 0 and the check happens on the cycle that finds
   * 0. Online friends are refreshed every 25th cycle in the same way. After a queued request or
   * new messages, the next 6 cycles each check the count.
   */
  private void pollLoop() {
    // countdowns are counted in poll cycles of 10 seconds
    int friendsDelay = 24;
    int historyDelay = 6;
    int fastPolls = 1;
    int pending = 0;

    while(this.running) {
      try {
        String request = null;
        synchronized(this.requestQueue) {
          if (0 < this.requestQueue.size()) {
            request = (String)this.requestQueue.elementAt(0);
            this.requestQueue.removeElementAt(0);
          }
        }

        if (request != null) {
          // Field 1 of each photo entry is appended to the album, which is then shown from index 0
          // and released, so a repeated reply cannot reach it.
          if (0 < request.indexOf("act=photos&")) {
            if (this.photoAlbum != null) {
              Vector photos = (Vector)this.fetchObject(request);

              for(int index = 0; index < photos.size(); ++index) {
                this.photoAlbum.photos.addElement((String)((Vector)photos.elementAt(index)).elementAt(1));
              }

              this.photoAlbum.noPhotos = true;
              this.photoAlbum.navigate(0);
              this.photoAlbum = null;
            }
          } else if (0 < request.indexOf("act=add_message&")) {
            // If ok is not "1", error 120 is thrown with the negated numeric ok, or 9 when ok does
            // not parse as a number. That ends the loop.
            String ok = (String)((Hashtable)this.fetchObject(request)).get("ok");
            if (!"1".equals(ok)) {
              throw new ProtocolException(120, -ByteUtil.parseLong(ok, -9), (byte)0);
            }
          }

          // continue skips both the sleep and the countdowns, so queued requests are drained one
          // after another.
          fastPolls = 6;
          // queued requests are handled without waiting
          continue;
        }

        if (fastPolls > 0) {
          --fastPolls;
          pending = this.newMessageCount();
        } else if (historyDelay == 0) {
          historyDelay = 6;
          pending = this.newMessageCount();
        } else {
          --historyDelay;
        }

        if (pending > 0) {
          // At most pending entries are kept, trimmed from the end; for example, pending 3 with 5
          // entries returned drops the last two.
          int limit = pending;
          Hashtable history = (Hashtable)this.fetchObject("http://userapi.com/data?act=history&inbox=" + limit);
          Vector messages = (Vector)((Hashtable)history.get("inbox")).get("d");

          while(limit < messages.size()) {
            messages.removeElementAt(messages.size() - 1);
          }

          this.processHistory(messages);
          fastPolls = 6;
          pending = 0;
        }

        if (friendsDelay == 0) {
          friendsDelay = 24;
          String mid = this.loader.remixMid;
          this.updateContacts((Vector)this.fetchObject("http://userapi.com/data?act=friends_online&from=0&to=100&id=" + ByteUtil.urlEncode(mid)));
        } else {
          --friendsDelay;
        }
      } catch (ProtocolException error) {
        // An error is shown only if the session was still running, so an error after a disconnect
        // stays silent; the loop then ends.
        if (this.running) {
          this.client.showError(error);
        }

        this.running = false;
        break;
      } catch (Exception error) {
      }

      try {
        Thread.sleep(10000L);
      } catch (Exception error) {
      }
    }

    // run calls stop again after this returns, and then sends the logout request.
    this.stop();
    this.client = null;
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("fz");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
