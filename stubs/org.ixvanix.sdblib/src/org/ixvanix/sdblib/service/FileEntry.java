package org.ixvanix.sdblib.service;

/**
 * Stand-in for the device library (not served by any registry): a file on the device.
 */
public class FileEntry {
	final String path;

	public FileEntry(String path) {
		this.path = path;
	}
}
