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

	/** Waits up to a minute for the check to hold; the test fails if it does not. */
	static void await(java.util.concurrent.Callable<Boolean> check) throws Exception {
		await(check, 60);
	}

	static void await(java.util.concurrent.Callable<Boolean> check, int seconds) throws Exception {
		for (long end = System.currentTimeMillis() + seconds * 1000L; !check.call(); Thread.sleep(100)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("not reached in " + seconds + " s");
		}
	}
}
