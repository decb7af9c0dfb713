package unnamed;

/** zlib deflation, handed on to JZlib. */
public final class Deflate {
	final com.jcraft.jzlib.Deflater deflater = new com.jcraft.jzlib.Deflater();

	public final void init(ZStream stream) {
		deflater.init(com.jcraft.jzlib.JZlib.Z_DEFAULT_COMPRESSION);
	}
}
