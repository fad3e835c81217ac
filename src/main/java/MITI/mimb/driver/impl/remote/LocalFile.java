package MITI.mimb.driver.impl.remote;

import java.io.File;

/**
 * A file or directory on the caller's machine, which need not exist yet.
 */
public class LocalFile {

	private File file;
	private boolean isDirectory;

	public LocalFile(File file) {
		this(file, file.isDirectory());
	}

	public LocalFile(String path, boolean isDirectory) {
		this(new File(path), isDirectory);
	}

	private LocalFile(File file, boolean isDirectory) {
		this.file = file;
		this.isDirectory = isDirectory;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	public String getName() {
		return file.getName();
	}

	public boolean exists() {
		return file.exists();
	}

	public File getFile() {
		return file;
	}
}
