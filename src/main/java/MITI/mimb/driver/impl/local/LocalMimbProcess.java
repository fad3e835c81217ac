/*
 * Runs one request by launching the platform MIMB script with "-r STDIN", writing the request XML
 * to the script's stdin and parsing its stdout as the response XML. Three copier threads move the
 * data: the request goes into stdin, stdout goes into an in-memory buffer, and stderr goes to the
 * log or to a memory-only buffer. A ProcessMonitor file passed with "-s" lets an interrupt ask the
 * child to shut down before it is destroyed. runInternal sets the response, and getResponse reads
 * it.
 */
package MITI.mimb.driver.impl.local;

import MITI.mimb.driver.DriverError;
import MITI.mimb.driver.MimbSession;
import MITI.mimb.driver.impl.MimbProcess;
import MITI.mimb.log.MimbLog;
import MITI.mimb.message.mimb.request.MimbRequest;
import MITI.mimb.message.mimb.response.MimbErrorResponse;
import MITI.mimb.message.mimb.response.MimbResponse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LocalMimbProcess extends MimbProcess {

	private static final String UTF8 = "UTF-8";
	/**
	 * Computed once from os.name; it chooses between the .bat and .sh scripts.
	 */
	private static final boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("win");

	private File mimbHome;
	private String oemToken;
	private MimbRequest request;
	private MimbResponse response;
	private File tsDir;

	LocalMimbProcess(File mimbHome, String oemToken, MimbRequest request, MimbSession session, MimbLog log, File tsDir) {
		super(session, log);
		this.mimbHome = mimbHome;
		this.oemToken = oemToken;
		this.request = request;
		this.tsDir = tsDir;
	}

	MimbResponse getResponse() throws DriverError {
		if (response == null) {
			throw new DriverError("Null response");
		}
		return response;
	}

	protected static File getFile(File mimbHome) {
		return new File(mimbHome, "bin/MIMB." + (IS_WINDOWS ? "bat" : "sh"));
	}

	@Override
	protected boolean runInternal() {
		// Starts nonzero so that an exception before waitFor reports failure and records code 1 in
		// the error response.
		int status = 1;
		try {
			File mimbFile = getFile(mimbHome);
			ProcessMonitor monitor = ProcessMonitor.create();
			
			ArrayList<String> cmd = new ArrayList<>();
			cmd.add(mimbFile.getAbsolutePath());
			cmd.add("-r");
			cmd.add("STDIN");
			// The monitor path is empty when its temp file could not be created, and then no -s
			// flag is passed.
			if (!monitor.getPath().isEmpty()) {
				cmd.add("-s");
				cmd.add(monitor.getPath());
			}
			// A troubleshooting directory that is missing or is not a directory is left out of the
			// command.
			if (tsDir != null && tsDir.isDirectory()) {
				cmd.add("-ts");
				cmd.add(tsDir.getAbsolutePath());
			}
			ProcessBuilder builder = new ProcessBuilder(cmd);
			builder.directory(mimbHome);
			if (oemToken != null) {
			    builder.environment().put("MITI_OEM_TOKEN", oemToken);
			}
			Process process = builder.start();

			// This copier closes stdin when it is done so that the child sees end of input; its
			// thread is not joined.
			redirectStream(
					new BufferedReader(new StringReader(request.toXml())),
					new PrintStream(process.getOutputStream(), false, UTF8),
					true);

			LocalStream stdout = new LocalStream();
			Thread procOut = redirectStream(
					new BufferedReader(new InputStreamReader(process.getInputStream(), UTF8)),
					stdout,
					false);
			
			// Without a log, stderr must still be drained so the child does not block on a full
			// pipe; the text is then kept only in memory.
			PrintStream stderr = getLog() != null ? new MimbLogOutputStream(getLog()) : new LocalStream();
			Thread procErr = redirectStream(
					new BufferedReader(new InputStreamReader(process.getErrorStream(), UTF8)),
					stderr,
					false);

			try {
				monitor.start();
				status = process.waitFor();
			}
			catch (InterruptedException ex) {
				// On interrupt, signal the child through the monitor file, give it up to 5
				// seconds, destroy it if it is still alive, then interrupt the copiers. status
				// stays 1.
				monitor.send();
				try {
					process.waitFor(5, TimeUnit.SECONDS);
				}
				catch (InterruptedException ie) {
				}
				if (process.isAlive()) {
					process.destroy();
				}
				procOut.interrupt();
				if (procErr != null) {
					procErr.interrupt();
				}
			}
			finally {
				// Always stops the monitor and joins both copiers, so stdout is complete before it
				// is parsed.
				monitor.stop();
				try {
					procOut.join();
				}
				catch (InterruptedException ex) {
				}
				try {
					procErr.join();
				}
				catch (InterruptedException ex) {
				}
			}

			stdout.flush();
			stderr.flush();
			// Parsing also runs after an interrupt, on whatever stdout was collected. An
			// IOException or DriverError anywhere above becomes a MimbErrorResponse carrying the
			// status and message.
			response = MimbResponse.fromXml(stdout.toString());
		}
		catch (IOException | DriverError ex) {
			MimbErrorResponse errorResponse = new MimbErrorResponse();
			errorResponse.setErrorCode(status);
			errorResponse.setErrorMessage(ex.getMessage());
			response = errorResponse;
		}

		// True only when the child exited with code 0, whatever the response contains.
		return status == 0;
	}

	@SuppressWarnings("serial")
	private class LocalStream extends PrintStream {
		private StringBuilder sb = new StringBuilder();
		public LocalStream() {
			super(new ByteArrayOutputStream());
		}
		public void print(char c) {
			sb.append(c);
		}
		public void flush() {
		}
		public void close() {
		}
		public String toString() {
			return sb.toString();
		}
	}

	/**
	 * Copies until end of stream, a failed read or interrupt, sleeping 10 ms when a read returns
	 * nothing. The output is closed only when closeOutput is set, which is used for the child's stdin.
	 */
	private static Thread redirectStream(final Reader in, final PrintStream out, boolean closeOutput)
			throws IOException {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int count = 0;
				char[] buf = new char[1024];
				do {
					try {
						count = in.read(buf);
					}
					catch (IOException ex) {
						// a failed read ends the copy like the end of the stream
						count = -1;
					}
					if (count > 0) {
						for (int i = 0; i < count; ++i) {
							out.print(buf[i]);
						}
					}
					else if (count == 0) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException ex) {
						}
					}
				} while (count != -1 && !Thread.currentThread().isInterrupted());
				if (closeOutput) {
					out.flush();
					out.close();
				}
			}
		});
		thread.start();

		return thread;
	}
}
