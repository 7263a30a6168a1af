/*
 * Tracks a sleep duration in minutes and the wall-clock time at which it ends. Every read first
 * clears the timer once the end time has passed, so afterwards callers see zero minutes and a null
 * end time.
 */
package de.drasabex.mrrecord.android.data;

import java.util.Date;

public class SleepTimer {

	private int minutes;
	private Date endTime;

	public SleepTimer() {
		this.minutes = 0;
		this.endTime = null;
	}
	
	private long toMillis(int minutes) {
		// Widening to long before multiplying keeps large values from overflowing an int: 60
		// minutes gives 3,600,000 ms.
		long millis = minutes;
		millis = millis * 60;
		millis = millis * 1000;
		return millis;
	}

	private void expireIfPast() {
		if (this.endTime == null) {
			return;
		}

		Date now = new Date();
		if (this.endTime.getTime() < now.getTime()) {
			this.minutes = 0;
			this.endTime = null;
		}
	}

	public int getMinutes() {
		this.expireIfPast();
		return this.minutes;
	}

	public void setDuration(int minutes) {
		// Zero or a negative value cancels the timer.
		if (minutes > 0) {
			this.minutes = minutes;

			Date now = new Date();
			long end = now.getTime() + this.toMillis(minutes);
			this.endTime = new Date(end);
		} else {
			this.minutes = 0;
			this.endTime = null;
		}
	}

	public Date getEndTime() {
		this.expireIfPast();
		return this.endTime;
	}

	public int getRemainingMinutes() {
		this.expireIfPast();
		if (this.endTime == null || this.minutes == 0) {
			return 0;
		}

		Date now = new Date();
		long millis = this.endTime.getTime() - now.getTime();		
		// Rounds up to whole minutes. With 90,000 ms left, (90,000 + 59,999) / 60,000 = 2, and
		// with 1 ms left it still shows 1.
		long remainingMinutes = (millis + 59999) / 60000;
		return (int) remainingMinutes;
	}

}
