/*
 * Reads a stream one byte at a time, turning each byte into a char, and returns lines without
 * their CR or LF ending.
 */
package de.drasabex.bdk.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * Read bytewise but return content line by line
 */
public class LineReader extends InputStream
{
	private InputStream source;

	public LineReader(InputStream source)
	{
		this.source = source;
	}

	/**
	 * The byte after a CR is read and dropped as the expected LF. Any later byte above 127 throws,
	 * and that includes end of stream, since -1 cast to char is 0xFFFF.
	 */
	public String readLine() throws IOException
	{
		char r;
		String ret = "";
		r = (char)read();
		while ( r != 0x0d && r != 0x0a )
		{
			ret += r;
			r = (char)read();
			if ( r > 127 ) {
				throw new IOException("No characters while reading header.");
			}
		}
		if ( r ==  0x0d )
			read();
		return ret;
	}

	@Override
	public int read() throws IOException
	{
		return source.read();
	}
}
