/*
 * Pairs a ZStream and Deflate state with a 512-byte output buffer, a pending count and a target
 * stream; the constructor sets up only the deflate state.
 */
package unnamed;

import java.io.OutputStream;

import multime.MultiME;

public final class ZOutputStream
{
	public ZStream state = new ZStream();
	public int pending = 0;
	public byte[] outBuffer = new byte[512];
	public OutputStream out;
	
	
	public ZOutputStream(OutputStream target)
	{
		out = target;
		state.deflateState = new Deflate();
		state.deflateState.init(state);
	}

    public static void staticSuperCleaningRoutine() { }

	static { MultiME.classLoaded("z"); }

    public static void staticClinitSuperClone() { MultiME.classLoaded("z"); }

}
