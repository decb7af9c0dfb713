/*
 * Base for login tasks attached to a TaskQueue through the public session field. Subclasses supply
 * login, handlePacket, isConnected and isFailed. By default progress is 0 or 100, isReady is false
 * and events are ignored.
 */
package unnamed;

import multime.MultiME;

public abstract class Task {
  public TaskQueue session;

  static {
    MultiME.classLoaded("dq");
  }

  public abstract boolean isConnected();
  public abstract boolean isFailed();

  public int getProgress() {
    if (this.isConnected()) {
      return 100;
    }
    return 0;
  }

  public boolean isReady() {
    return false;
  }

  public void onEvent(int id) {
  }

  /**
   * Requires session to be set, like send.
   */
  protected final void reportError(ProtocolException e) {
    this.session.handleError(e);
  }

  protected final void send(Packet packet) {
    // Checks the session's connection but writes to its channel, so packets are dropped while no
    // connection is set.
    if (null != this.session.connection) {
      this.session.channel.send(packet);
    }
  }

  public abstract void login();
  public abstract boolean handlePacket(Packet packet);

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("dq");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
