/*
 * Stand-in for MultiME's runtime (the suite bundler that this code was packed with). Called
 * members only: the class-load hook that records which bundled classes have loaded, resource
 * loading for a bundled class, and the runtime's console stream.
 */
package multime;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.Hashtable;

public final class MultiME {
	public static PrintStream out = System.out;

	/** Short ids of the bundled classes that have run their static set-up. */
	public static final Hashtable loaded = new Hashtable();

	public static void classLoaded(String id) {
		loaded.put(id, id);
	}

	public static InputStream getResourceAsStream(Class owner, String name, String id) {
		classLoaded(id);
		InputStream in = MultiME.class.getResourceAsStream(name);
		return in != null ? in : owner.getResourceAsStream(name);
	}
}
