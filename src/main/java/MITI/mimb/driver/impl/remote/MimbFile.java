package MITI.mimb.driver.impl.remote;

import MITI.mimb.bridge.BridgeParameter.OpenMode;

/**
 * A local file of a request's parameter, with the remote file it is moved to or from.
 */
public class MimbFile {

	/** the output file of a browse */
	public static final MimbFile BROWSE = new MimbFile("Browse File", new LocalFile("browse", false), OpenMode.WRITE);

	/** the output directory of a generic operation */
	public static final MimbFile OPERATION = new MimbFile("Operation Directory", new LocalFile("operation", true), OpenMode.WRITE);

	/** the backup directory of a bridge, downloaded even when the run fails */
	public static final MimbFile BACKUP = new MimbFile("Backup Directory", new LocalFile("backup", true), OpenMode.WRITE);

	private String parameterId;
	private LocalFile localFile;
	private OpenMode openMode;
	private RemoteFile remoteFile;

	public MimbFile(String parameterId, LocalFile localFile, OpenMode openMode) {
		this.parameterId = parameterId;
		this.localFile = localFile;
		this.openMode = openMode;
	}

	public String getParameterId() {
		return parameterId;
	}

	public LocalFile getLocalFile() {
		return localFile;
	}

	public OpenMode getOpenMode() {
		return openMode;
	}

	public RemoteFile getRemoteFile() {
		return remoteFile;
	}

	public void setRemoteFile(RemoteFile remoteFile) {
		this.remoteFile = remoteFile;
	}
}
