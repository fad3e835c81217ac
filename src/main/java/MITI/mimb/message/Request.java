/*
 * Base of every message sent to the engine. toXml builds a "Message" root, lets the subclass
 * serialize its element beneath it and returns the text. fromXml reverses this: it reads the
 * root's first child element, looks up its name in REQUESTS, creates that type through its
 * no-argument constructor and lets it deserialize. getService derives the server URL segment from
 * the subclass's package.
 */
package MITI.mimb.message;

import MITI.mimb.driver.DriverError;
import MITI.mimb.message.file.request.DeleteTemporaryDirectoryRequest;
import MITI.mimb.message.file.request.DeleteTemporaryFileRequest;
import MITI.mimb.message.file.request.DownloadTemporaryFileRequest;
import MITI.mimb.message.file.request.GenerateTemporaryDirectoryRequest;
import MITI.mimb.message.file.request.GenerateTemporaryFileRequest;
import MITI.mimb.message.file.request.ListTemporaryFilesRequest;
import MITI.mimb.message.file.request.UploadTemporaryFileRequest;
import MITI.mimb.message.license.request.GetOemLicenseTokenChallengeRequest;
import MITI.mimb.message.license.request.GetOemLicenseTokenRequest;
import MITI.mimb.message.mimb.request.BrowseRequest;
import MITI.mimb.message.mimb.request.CreateProcessRequest;
import MITI.mimb.message.mimb.request.GetBridgeInformationRequest;
import MITI.mimb.message.mimb.request.GetBridgeListRequest;
import MITI.mimb.message.mimb.request.GetBridgeSpecsRequest;
import MITI.mimb.message.mimb.request.GetMimbExecutionStatusRequest;
import MITI.mimb.message.mimb.request.RunMimbExtendedRequest;
import MITI.mimb.message.mimb.request.RunMimbGenericOperationRequest;
import MITI.mimb.message.mimb.request.StopMimbRequest;
import MITI.mimb.message.mimb.request.TestRequest;

import java.util.Map;
import java.util.function.Supplier;

/**
 * A message sent to the engine. Each request writes itself as one element under the document root.
 */
public abstract class Request {

	/**
	 * Root element name also used by Response.toXml, so requests and responses share one envelope.
	 */
	static final String ROOT = "Message";

	/**
	 * Requests by the name of the element their serialize writes.
	 */
	private static final Map<String, Supplier<Request>> REQUESTS = Map.ofEntries(
			Map.entry("GetBridgeListRequest", GetBridgeListRequest::new),
			Map.entry("GetBridgeSpecsRequest", GetBridgeSpecsRequest::new),
			Map.entry("GetBridgeInformationRequest", GetBridgeInformationRequest::new),
			Map.entry("TestMimbRequest", TestRequest::new),
			Map.entry("BrowseRequest", BrowseRequest::new),
			Map.entry("RunMimbExtendedRequest", RunMimbExtendedRequest::new),
			Map.entry("RunMimbGenericOperationRequest", RunMimbGenericOperationRequest::new),
			Map.entry("CreateProcessRequest", CreateProcessRequest::new),
			Map.entry("GetMimbExecutionStatusRequest", GetMimbExecutionStatusRequest::new),
			Map.entry("StopMimbRequest", StopMimbRequest::new),
			Map.entry("GenerateTemporaryDirectoryRequest", GenerateTemporaryDirectoryRequest::new),
			Map.entry("GenerateTemporaryFileRequest", GenerateTemporaryFileRequest::new),
			Map.entry("UploadTemporaryFileRequest", UploadTemporaryFileRequest::new),
			Map.entry("ListTemporaryFilesRequest", ListTemporaryFilesRequest::new),
			Map.entry("DownloadTemporaryFileRequest", DownloadTemporaryFileRequest::new),
			Map.entry("DeleteTemporaryFileRequest", DeleteTemporaryFileRequest::new),
			Map.entry("DeleteTemporaryDirectoryRequest", DeleteTemporaryDirectoryRequest::new),
			Map.entry("GetOemLicenseTokenChallengeRequest", GetOemLicenseTokenChallengeRequest::new),
			Map.entry("GetOemLicenseTokenRequest", GetOemLicenseTokenRequest::new)
	);

	/**
	 * The last part of the server URL: the name of the message package, such as mimb, file or
	 * license.
	 */
	public String getService() {
		// Uses the concrete subclass's package. For example, MITI.mimb.message.file.request drops
		// ".request" to give MITI.mimb.message.file, and then "file" after the last dot is kept.
		String name = getClass().getPackage().getName();
		// The package name needs at least one dot, or lastIndexOf returns -1 and substring(0, -1)
		// throws.
		name = name.substring(0, name.lastIndexOf('.'));
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public String toXml() {
		MessageObject root = MessageObject.createRoot(ROOT);
		// The subclass adds its own element under the root; the root itself carries nothing else.
		serialize(root);
		return root.toXml();
	}

	public static Request fromXml(String xml) throws DriverError {
		// Only the root's first child element is read; any later siblings are ignored.
		MessageObject messageObject = MessageObject.parse(xml).getFirstChild();
		// A root with no child element, or an element name missing from REQUESTS, ends in
		// DriverError; the message then names the element or is blank after the colon.
		Supplier<Request> supplier = messageObject != null ? REQUESTS.get(messageObject.getName()) : null;
		if (supplier == null) {
			throw new DriverError("Unknown request: " + (messageObject != null ? messageObject.getName() : ""));
		}
		// Each call creates a new instance, so parsed requests never share an object.
		Request request = supplier.get();
		request.deserialize(messageObject);
		return request;
	}

	/**
	 * A subclass must write one element under parentObject named as the REQUESTS key that creates
	 * it, so fromXml can read back what toXml wrote.
	 */
	protected abstract void serialize(MessageObject parentObject);

	/**
	 * Receives the request's own element, not the root.
	 */
	protected abstract void deserialize(MessageObject messageObject);
}
