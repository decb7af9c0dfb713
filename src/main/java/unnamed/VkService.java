/*
 * Service registry for this account type, in which being connected simply means a SyncWorker
 * exists. connect starts the worker on a new thread, and disconnect detaches it, stops it and
 * clears the contacts. It creates the ChatContact and Group objects that SyncWorker puts into the
 * lists, and most of its event hooks do nothing.
 */
package unnamed;

import multime.MultiME;

public final class VkService extends ItemRegistry {
  public SyncWorker syncWorker = null;

  static {
    MultiME.classLoaded("ga");
  }

  public VkService() {
    this.pageState = OnlineStatus.ONLINE;
  }

  public final String getIdLabel() {
    return "ID";
  }

  public final MsnContactBase createBuddy(String id, String name) {
    if (name == null) {
      name = id;
    }

    return new ChatContact(this, id, name);
  }

  public final MsnGroupBase createGroup(String name) {
    return new Group(this, name, this.randomId());
  }

  /**
   * Ids fall in 0-4095. A negative remainder from a negative random value, or an id already used
   * by a group, is set to -1 or left negative, so the loop draws again.
   */
  private int randomId() {
    int id;
    do {
      id = ByteUtil.randomInt() % 4096;

      for(int index = this.groups.size() - 1; index >= 0; --index) {
        if (((MsnGroupBase)this.groups.elementAt(index)).id == id) {
          id = -1;
          break;
        }
      }
    } while(id < 0);

    return id;
  }

  /**
   * Frame 0 is used while a SyncWorker exists and frame 1 otherwise, taken from the same strip as
   * the OnlineStatus icons.
   */
  public final ImageFrame getStatusIcon() {
    return OnlineStatus.images.get(this.isOnline() ? 0 : 1);
  }

  protected final void onStart() {
  }

  protected final void onContactNamed(MsnContactBase contact, String name) {
  }

  protected final void onGroupAdded(MsnGroupBase group) {
  }

  protected final void onGroupNamed(MsnGroupBase group, String name) {
  }

  protected final void onContactMoved(MsnContactBase contact, MsnGroupBase group) {
  }

  protected final void onGroupRemoved(MsnGroupBase group) {
  }

  public final boolean isOnline() {
    return null != this.syncWorker;
  }

  protected final void connect() {
    this.syncWorker = new SyncWorker(this);
    new Thread(this.syncWorker).start();
  }

  /**
   * The field is cleared before stop, so isOnline turns false at once and a second call returns
   * early.
   */
  public final void disconnect() {
    SyncWorker worker = this.syncWorker;
    if (worker == null) {
      return;
    }

    this.syncWorker = null;
    worker.stop();
    this.clearContacts();
  }

  protected final void onEvent(ServiceEvent event) {
  }

  protected final void onRefresh() {
  }

  public final void onPrepare(ChatScreen screen) {
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("ga");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
