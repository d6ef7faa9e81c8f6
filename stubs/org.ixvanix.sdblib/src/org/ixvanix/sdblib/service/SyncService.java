package org.ixvanix.sdblib.service;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the device library (not served by any registry): file transfer with the device,
 * which is this machine, so a pull is a copy.
 */
public class SyncService implements Closeable {
	public void doPull(FileEntry remote, String localPath, NullSyncProgressMonitor monitor, int timeOut)
			throws IOException {
		Files.copy(Paths.get(remote.path), Paths.get(localPath), StandardCopyOption.REPLACE_EXISTING);
	}

	public void close() {
	}
}
