package com.ibm.leakbot.heapdump.util;

/**
 * Told how far a pass has read, after each line.
 */
public interface Updater {

	/**
	 * @param bytesRead the number of bytes read so far, counting one per line end
	 */
	public void update(long bytesRead);
}
