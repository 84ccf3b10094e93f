// Stand-in for the secondary storage library, which no registry serves: the secondary storage is
// the folder that the device names in SECONDARY_STORAGE, when it exists.
package de.jockels.open;

import java.io.File;

public class Environment2 {
	public static boolean isSecondaryExternalStorageAvailable() {
		try {
			return getSecondaryExternalStorageDirectory() != null;
		} catch (NoSecondaryStorageException e) {
			return false;
		}
	}

	public static File getSecondaryExternalStorageDirectory() throws NoSecondaryStorageException {
		String path = System.getenv("SECONDARY_STORAGE");
		if (path == null || !new File(path.split(":")[0]).isDirectory())
			throw new NoSecondaryStorageException();
		return new File(path.split(":")[0]);
	}
}
