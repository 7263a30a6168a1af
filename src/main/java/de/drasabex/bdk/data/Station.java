/*
 * Holds a station's name, location and stream URL, set only in the constructor. It is serializable
 * so a Stations list can be stored, and it sorts by name alone.
 */
package de.drasabex.bdk.data;

import java.io.Serializable;

/**
 * Hold information about a station
 */
public class Station implements Serializable, Comparable
{
	private static final long serialVersionUID = 1L;
	private String	name, location, url;

	public Station(String name, String location, String url)
	{
		this.name = name;
		this.location = location;
		this.url = url;
	}

	/**
	 * Returns 0 when either name is null, so a nameless station compares equal to any other
	 * station; compareTo casts its argument to Station and delegates here.
	 */
	public int compareByName(Station other) {
		if (name != null && other.name != null) {
			return name.compareTo(other.name);
		} else {
			return 0;
		}
	}

	public String getName()
	{
		return name;
	}

	public String getLocation()
	{
		return location;
	}

	public String getUrl()
	{
		return url;
	}

	public int compareTo(Object o) {
		Station other = (Station) o;
		return compareByName(other);
	}
}
