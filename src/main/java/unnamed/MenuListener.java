package unnamed;

/** Gives the text that a menu item shows for its title key. */
public interface MenuListener {
	String getLabel(String key);
}
