package unnamed;

/** Frees what the heap no longer holds. */
public final class Memory {
	public static void collect() {
		System.gc();
	}
}
