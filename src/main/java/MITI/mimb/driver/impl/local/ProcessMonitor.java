/*
 * Provides a temp file that a child process can watch for a shutdown request. start launches a
 * daemon thread that maps the file's first 8 bytes and waits. send wakes that thread to write 1 at
 * byte 0, keep the file for 5 seconds and then delete it, retrying every 500 ms.
 */
package MITI.mimb.driver.impl.local;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

public class ProcessMonitor implements Runnable {

	private File file;
	private Thread thread;
	/**
	 * Guarded by this object's monitor; run rechecks it in a loop, so a spurious wakeup does not
	 * end the wait.
	 */
	private boolean stopped;

	private ProcessMonitor() {
	}

	public static ProcessMonitor create() {
		ProcessMonitor pm = new ProcessMonitor();
		try {
			pm.file = Files.createTempFile("shutdown", "pid").toFile();
		}
		catch (IOException ex) {
			// ignore error
		}
		return pm;
	}

	public String getPath() {
		return file != null ? file.getAbsolutePath() : "";
	}

	public void start() {
		if (file != null && thread == null) {
			thread = new Thread(this);
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void send() {
		synchronized (this) {
			stopped = true;
			notifyAll();
		}
	}

	/**
	 * An interrupt, whether before or after send, skips straight to deleting the file.
	 */
	public void stop() {
		if (thread != null) {
			thread.interrupt();
		}
	}

	@Override
	public void run() {
		try (FileChannel out = new RandomAccessFile(file, "rw").getChannel()) {
			MappedByteBuffer map = out.map(FileChannel.MapMode.READ_WRITE, 0, 8);
			synchronized (this) {
				// wait
				while (!stopped) {
					wait();
				}
			}
			// signal shutdown running
			map.put(0, (byte)1);
			// wait 5 seconds
			Thread.sleep(5000);
		}
		catch (IOException | InterruptedException ex) {
			// ignore exception
		}
		finally {
			try {
				// delete file (ungracefully)
				while (!file.delete()) {
					Thread.sleep(500);
				}
			}
			catch (InterruptedException ex) {
			}
		}
	}
}
