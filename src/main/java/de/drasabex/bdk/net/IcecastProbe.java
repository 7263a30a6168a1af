package de.drasabex.bdk.net;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Provide a static method to evaluate the stream type of a given URL
 */
public class IcecastProbe
{
	private IcecastProbe()
	{
	}

	/**
	 * Splits each line at the first colon into name and value, keeping case and trimming the
	 * value, until the empty line that ends the header block. A line without a colon is
	 * printed and ends reading with the headers so far.
	 */
	private static Map<String, String> readHeaders(LineReader lr) throws IOException
	{
		Map<String, String> ret = new HashMap<String, String>();
		try
		{
			String current;
			String[] headers;
			current = lr.readLine();
			do
			{
				headers = current.split(":", 2);
				ret.put(headers[0], headers[1].trim());
				current = lr.readLine();
			} while ( !current.equals("") );
		}
		catch (Exception e)
		{
			// IOExceptions pass through so callers can treat a failed read differently from a
			// malformed line.
			if ( e instanceof IOException )
			{
				throw (IOException)e;
			}
			e.printStackTrace();
		}
		return ret;
	}

	public static void closeQuietly(Socket toClose)
	{
		try
		{
			toClose.close();
		}
		catch (IOException e)
		{
			System.err.println(IcecastProbe.class.getName()+": Could not close socket.");
		}
	}

	/**
	 * Evaluate whether the stream is an known shoutcast stream or not
	 * @param url URL of the stream
	 * @return true if the stream could be evaluated to be a known shoutcast stream
	 * @throws IOException
	 */
	public static boolean isShoutcastStream(URL url) throws IOException
	{
		PrintWriter writer;
		LineReader lr;
		String current;
		Map<String, String> headerMap = null;
		Socket client = null;
		try
		{
			// maximum 10 redirects
			for ( int i = 0; i < 11; i++ )
			{
				int port = url.getPort();
				if ( port == -1 )
				{
					port = url.getDefaultPort();
				}
				client = new Socket();
				// Connect times out after 2000 ms.
				client.connect(new InetSocketAddress(url.getHost(), port), 2000);
				writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(client.getOutputStream())));
				writer.write(buildRequest(url));
				writer.flush();
				lr = new LineReader(client.getInputStream());
				current = lr.readLine();
				// The status is found by substring on the whole status line.
				if ( current.contains("200 OK") )
				{
					headerMap = new HashMap<String, String>(0);
					try
					{
						// An IOException while reading headers counts as a positive result. The socket
						// is closed in finally on every path.
						headerMap = readHeaders(lr);
					}
					catch (IOException e)
					{
						System.err.println("Evaluate endless stream.");
						return true; // That probably means the stream is endless
					}
					finally
					{
						closeQuietly(client);
					}
					// Any one of these three markers is enough.
					if ( headerMap.containsKey("icy-name") )
					{
						return true;
					}
					else if ( headerMap.containsKey("icy-metaint") )
					{
						return true;
					}
					else if ( headerMap.containsValue("audio/mpeg") )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
				else if ( current.contains("301") || current.contains("302") )
				{
					// follow redirects
					headerMap = readHeaders(lr);
					// Without a Location header the same url is requested again on the next pass.
					if ( headerMap.containsKey("Location") )
					{
						url = new URL(headerMap.get("Location"));
					}
				}
				closeQuietly(client);
			}
			// Reached after eleven passes without a 200. Statuses other than 301 and 302 simply retry.
			throw new IOException("Could not connect.");
		}
		finally
		{
			// Also closes the socket when a read or a redirect throws.
			closeQuietly(client);
		}
	}

	/**
	 * Build a request for the given URL
	 * @param url URL to request
	 * @return HTTP request for the URL
	 */
	public static String buildRequest(URL url)
	{
		String strRequest;
		if ( url.getPath().equals("") )
		{
			strRequest = "/";
		}
		else
		{
			strRequest = url.getPath();
		}
		if ( url.getQuery() != null )
		{
			strRequest += "?"+url.getQuery();
		}
		strRequest = "GET " + strRequest+" HTTP/1.0\r\n";
		strRequest += "Host: " + url.getHost() + "\r\n";
		strRequest	+= "User-Agent: MrRecorder/1.x (+http://streamtool.example/)\r\n";
		strRequest += "Accept-Charset: ISO-8859-1,UTF-8;q=0.7,*;q=0.7\r\n";
		strRequest += "Cache-Control: no-cache\r\n";
		strRequest += "Accept-Language: de,en;q=0.7,en-us;q=0.3\r\n";
		strRequest += "Icy-MetaData: 1\r\n";
		strRequest += "\r\n";
		return strRequest;
	}
}
