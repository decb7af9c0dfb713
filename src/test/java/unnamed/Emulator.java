package unnamed;

import org.microemu.app.Headless;

/** Starts a MIDlet of the suite in MicroEmulator, in this JVM, once, and waits for its first screen. */
final class Emulator {
	private static String started;

	static synchronized void start(String midlet) throws Exception {
		if (started == null) {
			started = midlet;
			final String[] args = { "--rms", "memory", "--appclassloader", "system", "unnamed." + midlet };
			Thread t = new Thread(new Runnable() {
				public void run() {
					Headless.main(args);
				}
			});
			t.setDaemon(true);
			t.start();
		}
	}

	/** Waits up to ten seconds for the check to hold. */
	static void await(java.util.concurrent.Callable<Boolean> check) throws Exception {
		for (int i = 0; i < 100 && !check.call(); i++) Thread.sleep(100);
	}
}
