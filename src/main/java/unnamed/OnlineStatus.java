/*
 * Exactly two status values exist, because the constructor is private and only the static setup
 * creates them, so callers compare them with ==. Each pairs a frame from the status image strip (0
 * for ONLINE, 1 for OFFLINE) with a key that getCode localizes. staticClinitSuperClone repeats the
 * static block and replaces both instances.
 */
package unnamed;

import multime.MultiME;

final class OnlineStatus extends StateFlags {
  static ImageSet images;
  public static OnlineStatus ONLINE;
  public static OnlineStatus OFFLINE;
  private String code;
  private ImageFrame icon;

  static {
    MultiME.classLoaded("gc");
    images = ImageSet.load("/vk-status.png");
    ONLINE = new OnlineStatus(images.get(0), "X2");
    OFFLINE = new OnlineStatus(images.get(1), "W2");
  }

  private OnlineStatus(ImageFrame icon, String code) {
    this.code = code;
    this.icon = icon;
  }

  public final String getCode() {
    return Strings.localize(this.code);
  }

  public final ImageFrame getIcon() {
    return this.icon;
  }

  /**
   * ONLINE gets priority 0 and every other value gets 10, so ONLINE has the lower number.
   */
  public final int getPriority() {
    return ONLINE == this ? 0 : 10;
  }

  public final void setPriority(int weight) {
  }

  public final boolean isVisible() {
    return false;
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("gc");
    images = ImageSet.load("/vk-status.png");
    ONLINE = new OnlineStatus(images.get(0), "X2");
    OFFLINE = new OnlineStatus(images.get(1), "W2");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
