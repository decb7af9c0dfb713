package unnamed;

/** The buffers of a zlib stream and the inflate or deflate state working on them. */
public final class ZStream {
	public byte[] nextIn, nextOut;
	public int nextInIndex, availIn, nextOutIndex, availOut;
	public Inflate inflateState;
	public Deflate deflateState;
}
