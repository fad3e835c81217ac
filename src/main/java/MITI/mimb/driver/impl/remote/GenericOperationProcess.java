package MITI.mimb.driver.impl.remote;

import MITI.mimb.driver.DriverError;
import MITI.mimb.driver.MimbSession;
import MITI.mimb.driver.RequestOptions;
import MITI.mimb.log.MimbLog;
import MITI.mimb.log.MimbLogEvent;
import MITI.mimb.message.Response;
import MITI.mimb.message.file.request.ListTemporaryFilesRequest;
import MITI.mimb.message.file.response.ListTemporaryFilesResponse;
import MITI.mimb.message.file.response.ListTemporaryFilesResponse.FileItem;
import MITI.mimb.message.mimb.request.GetMimbExecutionStatusRequest;
import MITI.mimb.message.mimb.response.GetMimbExecutionStatusResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Represents a running remote operation process.
 *
 *
 */
public class GenericOperationProcess extends RemoteClientProcess {
	/** marks the end of the file queue */
	private static final File NULL_FILE = new File("__null__");

	/** input/output directory of the operation */
	private MimbFile operationDir;

	/** files downloaded from the operation */
	private LinkedBlockingDeque<File> files;

	/**
	 * Creates the process.
	 *
	 * @param mimbClient     client that creates the process
	 * @param session        session calling the process
	 * @param operationDir   input/output directory of the operation
	 * @param log            log of the process
	 * @param oemToken       oem token (used for remote)
	 * @param requestOptions request options
	 */
	GenericOperationProcess(MimbClient mimbClient, MimbSession session, MimbFile operationDir, MimbLog log, OemToken oemToken, RequestOptions requestOptions) {
		super(mimbClient, session, log, oemToken, requestOptions);
		this.operationDir = operationDir;
		this.files = new LinkedBlockingDeque<File>();
	}

	/**
	 * Return a file as they are retrieved from the operation (blocking).
	 *
	 * @return file, or null when there are no more files
	 */
	protected File getFile() {
		File file = null;
		try {
			// Blocks until the polling thread queues a downloaded file or the end marker.
			file = files.take();
			// Compared by identity, not equals(), so a real downloaded file named __null__ does
			// not end the stream.
			if (file == NULL_FILE) {
				file = null;
			}
		}
		catch (InterruptedException e) {
		}
		// An interrupt leaves file null, so the caller treats it the same as the end of the files.
		return file;
	}

	/**
	 * Indicates if a file lies below a directory.
	 *
	 * @param directory directory
	 * @param file      file
	 *
	 * @return boolean value
	 */
	private static boolean isWithin(File directory, File file) {
		Path base = directory.toPath().toAbsolutePath().normalize();
		Path path = file.toPath().toAbsolutePath().normalize();
		// The directory itself counts as outside. normalize() removes .. segments, so with a base
		// of /out the name ../x resolves to /x and is rejected.
		return path.startsWith(base) && !path.equals(base);
	}

	/**
	 * Runs the process.
	 */
	@Override
	protected boolean runInternal() {
		boolean success = false;

		try {
			GetMimbExecutionStatusRequest request = new GetMimbExecutionStatusRequest();
			request.setSessionId(this.getSession().getSessionId());
			request.setMaxLogLines(this.getLog() != null ? this.getLog().getLineCount() : 0);

			boolean wait = true;
			while (wait) {
				try {
					Response response = this.call(request);
					if (response instanceof GetMimbExecutionStatusResponse) {
						GetMimbExecutionStatusResponse statusResponse = (GetMimbExecutionStatusResponse) response;

						//
						// Get the status of the process
						//

						if (!statusResponse.isRunning()) {
							success = statusResponse.isSuccessful();
							// Once the server reports finished, polling goes on only while it has
							// more log lines to deliver; without a log it stops at once.
							wait = this.getLog() != null && statusResponse.isHasMoreLines();
						}

						//
						// Print the log events
						//

						if (this.getLog() != null) {
							for (MimbLogEvent event : statusResponse.getLogEvents()) {
								this.getLog().printEvent(event);
							}
						}

						//
						// Download new files
						//

						if (this.operationDir != null) {
							ListTemporaryFilesRequest listRequest = new ListTemporaryFilesRequest();
							listRequest.setSessionId(this.getSession().getSessionId());
							listRequest.setFileHandle(this.operationDir.getRemoteFile().getHandle());

							Response listResponse = this.call(listRequest);
							if (listResponse instanceof ListTemporaryFilesResponse) {
								ListTemporaryFilesResponse listTemporaryFilesResponse = (ListTemporaryFilesResponse) listResponse;

								for (FileItem file : listTemporaryFilesResponse.getFiles()) {
									// Names ending in .tmp are neither downloaded nor deleted, so
									// they are listed again on every poll.
									if (!file.isDirectory && !file.name.endsWith(".tmp")) {
										File localDir = this.operationDir.getLocalFile().getFile();
										File localFile = new File(localDir, file.name);
										// Skips names that would resolve outside the local
										// operation directory.
										if (!isWithin(localDir, localFile)) {
											continue;
										}
										// Downloads into a separate temp file first; localFile is
										// queued only after the move, so getFile() never returns a
										// partial download.
										File tmpFile = File.createTempFile("op-" + this.getSession().getSessionId(), ".tmp");
										RemoteFile remoteFile = new RemoteFile(file.fileHandle, file.isDirectory);

										try {
											this.download(tmpFile, remoteFile);
											// Deleting the remote copy right after download keeps it
											// from being listed and downloaded again on the next poll.
											this.delete(remoteFile);

											Files.move(tmpFile.toPath(), localFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
										}
										finally {
											// left behind only when a step above failed
											Files.deleteIfExists(tmpFile.toPath());
										}

										this.files.add(localFile);
									}
								}
							}
						}

						//
						// Sleep
						//

						try {
							// Polls every 500 ms. continue keeps looping, while an interrupt falls
							// through to the break below.
							Thread.sleep(500);
							continue;
						} catch (InterruptedException e) {
						}
					}
				}
				catch (IOException | DriverError e) {
					// The error is printed, polling ends and the run fails: its files may not all have
					// been delivered.
					e.printStackTrace();
					success = false;
				}

				// unexpected response, error or interruption stops polling
				break;
			}

			//
			// Notify the worker thread that we are done
			//

			this.files.add(NULL_FILE);

			// The end marker queued above wakes a consumer blocked in getFile() with null.
			return success;
		}
		finally {

			//
			// Delete the operation directory
			//

			if (this.operationDir != null) {
				try {
					// The remote operation directory is deleted even when polling failed; a failed
					// delete is ignored so it cannot change the returned result.
					this.delete(this.operationDir.getRemoteFile());
				}
				catch (DriverError e) {
				}
			}
		}
	}
}
