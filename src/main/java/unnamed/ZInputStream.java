/*
 * Inflates compressed bytes from a wrapped InputStream into caller buffers through a ZStream run
 * by Inflate. The constructor points the ZStream at a 512-byte input buffer. Each read refills
 * that buffer only once it is drained, counts the bytes with TrafficCounter, and calls
 * Inflate.inflate until output appears or inflation stops.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import multime.MultiME;

public final class ZInputStream
{
	public InputStream input;
	
	private ZStream state = new ZStream();
	private byte[] inBuffer = new byte[512];
	/**
	 * Set once the source returns -1 and never cleared, so later reads do not touch the source.
	 */
	private boolean finished = false;
	
	
	public ZInputStream(InputStream source)
	{
		input = source;
		state.inflateState = new Inflate();
		state.inflateState.init(state);
		state.nextIn = inBuffer;
		state.nextInIndex = 0;
		state.availIn = 0;
	}
	
	public final int read(byte[] buffer) throws IOException
	{
		int length;
		
		if((length = buffer.length) == 0)
		{
			return 0;
		}
		else
		{
			state.nextOut = buffer;
			state.nextOutIndex = 0;
			state.availOut = length;
			
			int result;
			
			do
			{
				if(0 == state.availIn && !finished)
				{
					state.nextInIndex = 0;
					
					// Reads what the source has buffered, capped at 512, or waits for one byte when it
					// has none, so that the end of the source is seen.
					int available = Math.max(input.available(), 1);
					
					if(-1 == (state.availIn = input.read(inBuffer, 0, Math.min(available, inBuffer.length))))
					{
						state.availIn = 0;
						finished = true;
					}
					
					// After the end of the source this adds 0.
					TrafficCounter.getInstance().add(state.availIn);
				}
				
				result = Inflate.inflate(state);
				
				// A -5 result after the source has ended means no more output can come, so the
				// read reports end of data.
				if(finished && -5 == result)
				{
					return -1;
				}
				
				if(result != 0 && 1 != result)
				{
					throw new IOException(new StringBuffer().append("inflating: ").append("ZLib error").toString());
				}
				
				// Ending with nothing written returns -1 rather than 0.
				if((finished || 1 == result) && state.availOut == length)
				{
					return -1;
				}
			}
			while(state.availOut == length && result == 0);
			
			// For example, a 100-byte buffer with 40 bytes still free returns 60.
			return length - state.availOut;
		}
	}

    public static void staticSuperCleaningRoutine() { }

	static { MultiME.classLoaded("y"); }

    public static void staticClinitSuperClone() { MultiME.classLoaded("y"); }

}
