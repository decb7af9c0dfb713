package unnamed;

import com.jcraft.jzlib.JZlib;

/** zlib inflation, handed on to JZlib. */
public final class Inflate {
	private final com.jcraft.jzlib.Inflater inflater = new com.jcraft.jzlib.Inflater();

	public final void init(ZStream stream) {
		inflater.init();
	}

	/** Inflates what the stream's input holds into its output: 0, 1 at the end, or a zlib error. */
	public static int inflate(ZStream s) {
		com.jcraft.jzlib.Inflater z = s.inflateState.inflater;
		z.next_in = s.nextIn;
		z.next_in_index = s.nextInIndex;
		z.avail_in = s.availIn;
		z.next_out = s.nextOut;
		z.next_out_index = s.nextOutIndex;
		z.avail_out = s.availOut;
		int result = z.inflate(JZlib.Z_NO_FLUSH);
		s.nextInIndex = z.next_in_index;
		s.availIn = z.avail_in;
		s.nextOutIndex = z.next_out_index;
		s.availOut = z.avail_out;
		return result;
	}
}
