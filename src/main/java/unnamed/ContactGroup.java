/*
 * Plain data holder for a group: a name, two Vectors and an integer sort order, with no behavior.
 */
package unnamed;

import java.util.Vector;

import multime.MultiME;

public final class ContactGroup {
	public String name;
	public Vector items;
	public Vector values;
	public int sortOrder;

	static {
		MultiME.classLoaded("mo");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("mo");
	}

	public static void staticSuperCleaningRoutine() {}
	
}
