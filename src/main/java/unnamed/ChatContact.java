/*
 * A contact of the VkService whose state is a two-value online flag held as one of the shared
 * OnlineStatus instances. It builds its context menu and detail screen, and opens a chat whose
 * ChatLoader receives the statusText that SyncWorker fills in from the friend lists. Sending does
 * not touch the network directly: an add_message URL is queued on the service's SyncWorker, whose
 * poll loop performs it on its own thread.
 */
package unnamed;

import multime.MultiME;

final class ChatContact extends MsnContactBase {
  String statusText;

  static {
    MultiME.classLoaded("gb");
  }

  /**
   * A null name falls back to the id, so setName never receives null, and every new contact starts
   * offline until SyncWorker reports otherwise.
   */
  public ChatContact(VkService service, String id, String name) {
    this.service = service;
    this.email = id;
    if (name == null) {
      name = id;
    }

    this.setName(name);
    this.setOnline(false);
  }

  public final void setOnline(boolean online) {
    this.status = online ? OnlineStatus.ONLINE : OnlineStatus.OFFLINE;
  }

  public final boolean isSelectable() {
    return true;
  }

  public final void reset() {
    this.setOnline(false);
  }

  public final boolean isOnline() {
    return OnlineStatus.ONLINE == this.status;
  }

  /**
   * The caller must pass an array with at least one slot. The status icon is written first and a
   * non-null custom icon then overwrites it, so a custom icon always takes precedence.
   */
  public final void getIcons(ImageFrame[] icons) {
    icons[0] = this.status.getIcon();
    ImageFrame custom;
    if ((custom = this.getCustomIcon()) != null) {
      icons[0] = custom;
    }

  }

  public final void releaseIcons(ImageFrame[] icons) {
  }

  /**
   * The shared menu is cleared and rebuilt on each call. Chat, info and the photo entry appear
   * only while the service has a SyncWorker, which is what VkService.isOnline checks. Command 5000
   * is handled by onCommand below.
   */
  public final Menu buildMenu() {
    this.menu.clear();
    this.addBaseMenu(this.menu);
    this.addBaseCommands(this.menu);
    if (this.getService().isOnline()) {
      this.menu.add("P0", null, CHAT);
      this.menu.add("m3", null, INFO);
      this.menu.add("photos", null, 5000);
    }

    this.menu.owner = this;
    return this.menu;
  }

  /**
   * The photo screen is shown at once but is still empty; SyncWorker fills it later, when its poll
   * loop reaches the queued photos request.
   */
  public final void onCommand(int command) {
    if (5000 == command) {
      PhotoScreen album = ((VkService)this.getService()).syncWorker.openPhotos(this.getEmail());
      album.show();
    } else {
      super.onCommand(command);
    }
  }

  protected final void onMenuBuilt(Menu menu) {
  }

  public final String getLabel() {
    return StringCodec.isEmpty(null) ? this.status.getCode() : null;
  }

  public final void openChat() {
    ChatScreen screen = new ChatScreen(this.getService(), this.getEmail());
    screen.contactId = this.getEmail();
    screen.title = this.getName();
    screen.list = new ChatList(this.getName());
    screen.build();
    screen.list.show();
    (new ChatLoader(screen, this.statusText)).start();
  }

  /**
   * layoutName is switched before each group of addItem calls, so the id row and the two rows
   * after it are laid out differently.
   */
  public final void buildScreen() {
    this.screen.setTitle(this.getName());
    Menu menu = new Menu();
    menu.add("K", null, 1040);
    menu.add("L", null, 1041);
    menu.add("q", null, 1042);
    menu.owner = this;
    this.screen.setMenu(menu, 1042, 1040);
    this.screen.begin();
    this.screen.clearItems();
    this.screen.layoutName = "a1";
    this.screen.addItem(this.service.getIdLabel(), null, this.getEmail());
    this.screen.layoutName = "L2";
    this.screen.addItem(null, this.status.getIcon(), this.status.getCode());
    this.screen.addItem(null, null, null);
    this.screen.show();
  }

  /**
   * The request is only queued when the service is online, yet true is returned either way. All
   * three values are URL-encoded, and ts is whole seconds from SyncWorker.timestamp. If the
   * reply's ok field is not "1", the poll loop raises a ProtocolException and ends the session.
   */
  protected final boolean sendMessage(MessageEvent event) {
    VkService service = (VkService)this.getService();
    if (service.isOnline()) {
      SyncWorker worker = service.syncWorker;
      String userId = event.getUserId();
      String text = event.getText();
      worker.queueRequest("http://userapi.com/data?act=add_message&id=" + ByteUtil.urlEncode(userId) + "&ts=" + ByteUtil.urlEncode(SyncWorker.timestamp()) + "&message=" + ByteUtil.urlEncode(text));
    }

    return true;
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("gb");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
