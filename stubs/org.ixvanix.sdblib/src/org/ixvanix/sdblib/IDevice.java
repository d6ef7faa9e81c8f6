package org.ixvanix.sdblib;

import java.io.IOException;

import org.ixvanix.sdblib.service.FileEntry;
import org.ixvanix.sdblib.service.SyncService;

/**
 * Stand-in for the device library (not served by any registry): a device that runs shell commands
 * and holds files.
 */
public interface IDevice {
	SyncService getSyncService() throws IOException;

	FileEntry getFileEntry(String path);

	/** Starts the command in the device's shell; its output is the process's output. */
	Process executeShellCommand(String command) throws IOException;
}
