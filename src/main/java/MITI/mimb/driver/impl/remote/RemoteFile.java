package MITI.mimb.driver.impl.remote;

/**
 * A file or directory on the server, known by its handle.
 */
public class RemoteFile {

	private String handle;
	private boolean isDirectory;

	public RemoteFile(String handle, boolean isDirectory) {
		this.handle = handle;
		this.isDirectory = isDirectory;
	}

	public String getHandle() {
		return handle;
	}

	public boolean isDirectory() {
		return isDirectory;
	}
}
