/*
 * Wraps a list of Station records for Java serialization; load restores one whole serialized
 * Stations object from a stream.
 */
package de.drasabex.bdk.data;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Hold a list of stations
 */
public class Stations implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Any exception is printed and turned into a null result, so callers must check for null.
	 */
	public static Stations load(InputStream source)
	{
		try
		{
			ObjectInputStream ois = new ObjectInputStream(source);
			return (Stations)ois.readObject();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private List<Station> stations;

	public Stations()
	{
		stations = new ArrayList<Station>();
	}

	public List<Station> getStations()
	{
		return stations;
	}
}
