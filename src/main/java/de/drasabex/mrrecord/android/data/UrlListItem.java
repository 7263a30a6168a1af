/*
 * Pairs a stream url with its display name. Instances are serialized inside the saved settings, so
 * changing its fields or serialVersionUID can make saved settings files unreadable.
 */
package de.drasabex.mrrecord.android.data;

import java.io.Serializable;

public class UrlListItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private String name;

	public UrlListItem(String url, String name) {
		this.url = url;
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// Gives the name, then the url, joined by a dash.
		return this.name + " - " + this.url;
	}

}
