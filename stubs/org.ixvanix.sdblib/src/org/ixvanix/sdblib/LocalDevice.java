package org.ixvanix.sdblib;

import java.io.IOException;

import org.ixvanix.sdblib.service.FileEntry;
import org.ixvanix.sdblib.service.SyncService;

/**
 * Stand-in for the device library (not served by any registry): the device is this machine, its
 * shell is /bin/sh and its files are this machine's files.
 */
public class LocalDevice implements IDevice {
	public SyncService getSyncService() {
		return new SyncService();
	}

	public FileEntry getFileEntry(String path) {
		return new FileEntry(path);
	}

	public Process executeShellCommand(String command) throws IOException {
		return new ProcessBuilder("/bin/sh", "-c", command).redirectErrorStream(true).start(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
