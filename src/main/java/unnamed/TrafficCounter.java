/*
 * One shared counter, created on first use. Its updates and resets are synchronized, so bytes
 * counted from several threads add up in total.
 */
package unnamed;

/** Counts the bytes sent and received. */
public final class TrafficCounter {
	private static TrafficCounter instance;
	public long total;

	public static synchronized TrafficCounter getInstance() {
		if (instance == null) instance = new TrafficCounter();
		return instance;
	}

	public final synchronized void add(int bytes) {
		total += bytes;
	}

	public final synchronized void reset() {
		total = 0;
	}
}
