package MITI.mimb.driver.impl.remote;

import MITI.mimb.driver.DriverError;
import MITI.mimb.driver.RequestOptions;
import MITI.mimb.message.Request;
import MITI.mimb.message.Response;
import MITI.mimb.message.file.request.DownloadTemporaryFileRequest;
import MITI.mimb.message.file.request.GenerateTemporaryDirectoryRequest;
import MITI.mimb.message.file.request.GenerateTemporaryFileRequest;
import MITI.mimb.message.file.request.ListTemporaryFilesRequest;
import MITI.mimb.message.file.request.UploadTemporaryFileRequest;
import MITI.mimb.message.file.response.GenerateTemporaryDirectoryResponse;
import MITI.mimb.message.file.response.GenerateTemporaryFileResponse;
import MITI.mimb.message.file.response.ListTemporaryFilesResponse;
import MITI.mimb.message.file.response.ListTemporaryFilesResponse.FileItem;
import MITI.mimb.message.file.response.UploadTemporaryFileResponse;
import MITI.mimb.message.license.request.GetOemLicenseTokenChallengeRequest;
import MITI.mimb.message.license.request.GetOemLicenseTokenRequest;
import MITI.mimb.message.license.response.GetOemLicenseTokenChallengeResponse;
import MITI.mimb.message.license.response.GetOemLicenseTokenResponse;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;

/**
 * Handles communication with a M.I.M.B. server.
 *
 *
 */
public abstract class MimbClient {

	/**
	 * Indicates if the client is local.
	 *
	 * @return boolean value
	 */
	protected abstract boolean isLocal();

	/**
	 * Calls a request on the M.I.M.B. server.
	 *
	 * @param request        request
	 * @param oemToken       oem token
	 * @param requestOptions request options
	 *
	 * @return response
	 *
	 * @throws DriverError
	 */
	protected abstract Response call(Request request, OemToken oemToken, RequestOptions requestOptions) throws DriverError;

	/**
	 * Downloads a remote temporary file to the local file system.
	 *
	 * @param localFile      local file
	 * @param request        request
	 * @param oemToken       oem token
	 * @param requestOptions request options
	 *
	 * @throws DriverError
	 */
	protected abstract void download(File localFile, DownloadTemporaryFileRequest request, OemToken oemToken, RequestOptions requestOptions) throws DriverError;

	/**
	 * Uploads a local file to the server.
	 *
	 * @param localFile      local file
	 * @param request        request
	 * @param oemToken       oem token
	 * @param requestOptions request options
	 *
	 * @return response
	 *
	 * @throws DriverError
	 */
	protected abstract Response upload(File localFile, UploadTemporaryFileRequest request, OemToken oemToken, RequestOptions requestOptions) throws DriverError;

	/**
	 * Creates a remote file or directory.
	 *
	 * @param localFile       local file
	 * @param parentDirectory remote parent directory
	 * @param sessionId       sessionId
	 * @param oemToken       oem token
	 * @param requestOptions request options
	 *
	 * @return remote file
	 *
	 * @throws DriverError
	 */
	public RemoteFile createFile(LocalFile localFile, RemoteFile parentDirectory, String sessionId, OemToken oemToken, RequestOptions requestOptions) throws DriverError {
		RemoteFile remoteFile = null;

		// Directories get a temporary directory with the local name; files get a temporary file
		// whose name ends with the local name.
		if (localFile.isDirectory()) {

			//
			// Create a temporary directory
			//

			GenerateTemporaryDirectoryRequest request = new GenerateTemporaryDirectoryRequest();
			request.setSessionId(sessionId);
			request.setDirectoryName(localFile.getName());
			if (parentDirectory != null) {
				request.setParentDirectoryHandle(parentDirectory.getHandle());
			}

			Response response = this.call(request, oemToken, requestOptions);
			if(response instanceof GenerateTemporaryDirectoryResponse) {
				remoteFile = new RemoteFile(((GenerateTemporaryDirectoryResponse)response).getFileHandle(), true);
			}
		}
		else {

			//
			// Create a temporary file
			//

			GenerateTemporaryFileRequest request = new GenerateTemporaryFileRequest();
			request.setSessionId(sessionId);
			request.setFileNameSuffix(localFile.getName());
			if (parentDirectory != null) {
				request.setParentDirectoryHandle(parentDirectory.getHandle());
			}

			Response response = this.call(request, oemToken, requestOptions);
			if(response instanceof GenerateTemporaryFileResponse) {
				remoteFile = new RemoteFile(((GenerateTemporaryFileResponse)response).getFileHandle(), false);
			}
		}

		// Null when the server answers with a response of another type.
		return remoteFile;
	}

	/**
	 * Uploads a local file to the server.
	 *
	 * @param localFile       local file
	 * @param parentDirectory parent directory
	 * @param sessionId       sessionId
	 * @param oemToken       oem token
	 * @param requestOptions request options
	 *
	 * @return remote file
	 *
	 * @throws DriverError
	 */
	public RemoteFile uploadFile(File localFile, RemoteFile parentDirectory, String sessionId, OemToken oemToken, RequestOptions requestOptions) throws DriverError {
		RemoteFile remoteFile = null;

		if (localFile.isDirectory()) {

			//
			// Create a temporary directory
			//

			remoteFile = this.createFile(new LocalFile(localFile), parentDirectory, sessionId, oemToken, requestOptions);
			File[] children = localFile.listFiles();
			if (children == null) {
				throw new DriverError("Cannot list directory " + localFile);
			}
			// Each child is uploaded under the directory just created, recursing depth first; the
			// result for each child is not checked. Nothing is uploaded when the directory was not
			// created.
			if (remoteFile != null) {
				for (File child : children) {
					this.uploadFile(child, remoteFile, sessionId, oemToken, requestOptions);
				}
			}
		}
		else if (localFile.isFile()) {

			//
			// Create the temporary file
			//

			remoteFile = this.createFile(new LocalFile(localFile), parentDirectory, sessionId, oemToken, requestOptions);
			if (remoteFile == null) {
				return null;
			}

			//
			// Upload the temporary file
			//

			UploadTemporaryFileRequest request = new UploadTemporaryFileRequest();
			request.setSessionId(sessionId);
			request.setFileHandle(remoteFile.getHandle());
			request.setFileLastModificationTime(localFile.lastModified());

			Response response = this.upload(localFile, request, oemToken, requestOptions);
			if (!(response instanceof UploadTemporaryFileResponse)) {
				// A non-upload response returns null even though the remote file was already
				// created.
				remoteFile = null;
			}
		}

		return remoteFile;
	}

	/**
	 * Downloads a remote temporary file to the local file system.
	 *
	 * @param localFile      local file
	 * @param remoteFile     remote file handle
	 * @param sessionId      sessionId
	 * @param oemToken       oem token
	 * @param requestOptions request options
	 *
	 * @throws DriverError
	 */
	public void downloadFile(File localFile, RemoteFile remoteFile, String sessionId, OemToken oemToken, RequestOptions requestOptions) throws DriverError {

		//
		// Retrieve the list of temporary files to download
		//

		ListTemporaryFilesRequest request = new ListTemporaryFilesRequest();
		request.setSessionId(sessionId);
		request.setFileHandle(remoteFile.getHandle());

		// The handle is listed first to get each item's name, handle and nested children,
		// which the download steps need.
		Response response = this.call(request, oemToken, requestOptions);
		if(response instanceof ListTemporaryFilesResponse) {
			Collection<FileItem> files = ((ListTemporaryFilesResponse)response).getFiles();

			//
			// Download the temporary files
			//

			if (remoteFile.isDirectory()) {
				this.download(localFile, files, sessionId, oemToken, requestOptions);
			}
			else {
				// For a single file, the first listed item is taken as the file itself; an empty
				// list makes next() throw NoSuchElementException.
				this.download(localFile, files.iterator().next(), sessionId, oemToken, requestOptions);
			}
		}
	}

	/**
	 * Downloads a remote temporary file to the local file system (recursive).
	 *
	 * @param localFile      local file
	 * @param fileItems      list of items to download
	 * @param sessionId      sessionId
	 * @param oemToken       oem token
	 * @param requestOptions request options
	 *
	 * @throws DriverError
	 */
	private void download(File localFile, Collection<FileItem> fileItems, String sessionId, OemToken oemToken, RequestOptions requestOptions) throws DriverError {

		//
		// Create the directory locally
		//

		localFile.mkdirs();

		//
		// Download the files
		//

		for(FileItem child : fileItems) {
			// Each name is resolved under localFile and skipped if it escapes it, for example
			// ../x.
			File childFile = new File(localFile, child.name);
			if (!isWithin(localFile, childFile)) {
				continue;
			}
			if(child.isDirectory) {
				// Directories recurse with their nested child items, so the whole tree comes from
				// the single listing call.
				this.download(childFile, child.children, sessionId, oemToken, requestOptions);
			}
			else {
				this.download(childFile, child, sessionId, oemToken, requestOptions);
			}
		}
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
		// A file equal to the directory counts as outside.
		return path.startsWith(base) && !path.equals(base);
	}

	/**
	 * Download a remote temporary file (without children) to the local file system.
	 *
	 * @param localFile      local file
	 * @param fileItem       descriptor of the remote file
	 * @param sessionId      sessionId
	 * @param oemToken       oem token
	 * @param requestOptions request options
	 *
	 * @throws DriverError
	 */
	private void download(File localFile, FileItem fileItem, String sessionId, OemToken oemToken, RequestOptions requestOptions) throws DriverError {

		//
		// Execute request
		//

		DownloadTemporaryFileRequest request = new DownloadTemporaryFileRequest();
		request.setSessionId(sessionId);
		request.setFileHandle(fileItem.fileHandle);

		//
		// Download file
		//

		this.download(localFile, request, oemToken, requestOptions);
	}

	/**
	 * Retrieve the oem token of the server.
	 *
	 * @param oemToken       oem token
	 * @param requestOptions request options
	 *
	 * @return oem token, or null on error
	 *
	 * @throws DriverError
	 */
	protected OemToken getOemLicenseToken(String oemToken, RequestOptions requestOptions) throws DriverError {

		//
		// Request challenge string from M.I.M.B. server
		//

		GetOemLicenseTokenChallengeRequest tokenChallengeRequest = new GetOemLicenseTokenChallengeRequest();
		tokenChallengeRequest.setOemToken(oemToken);

		// No token is passed on either call, because this exchange is what produces the token.
		Response response = this.call(tokenChallengeRequest, null, requestOptions);
		if (response instanceof GetOemLicenseTokenChallengeResponse) {

			//
			// Request temporary token from M.I.M.B. server
			//

			GetOemLicenseTokenRequest tokenRequest = new GetOemLicenseTokenRequest();
			tokenRequest.setOemToken(oemToken);
			// The challenge from the first call is answered from the caller's token string; only a
			// matching answer yields the temporary token.
			tokenRequest.setOemChallenge(OemTokenChallenge.generateOemTokenChallengeResponse(oemToken, ((GetOemLicenseTokenChallengeResponse)response).getOemChallenge()));

			response = this.call(tokenRequest, null, requestOptions);
			if (response instanceof GetOemLicenseTokenResponse) {
				// The result holds the original token string together with the temporary token
				// from the server.
				OemToken token = new OemToken(oemToken);
				token.setTempToken(((GetOemLicenseTokenResponse)response).getTempToken());
				return token;
			}
		}

		//
		// Error
		//

		return null;
	}
}
