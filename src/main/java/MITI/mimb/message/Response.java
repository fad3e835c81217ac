/*
 * Mirror of Request for the engine's answers. toXml wraps the subclass's element in the same root,
 * and fromXml takes the root's first child element, picks the type by name from RESPONSES and
 * deserializes into it; a "Fault" element maps to ErrorResponse. Unlike Request, an empty or blank
 * body yields null rather than an error, so callers must handle a missing response.
 */
package MITI.mimb.message;

import MITI.mimb.driver.DriverError;
import MITI.mimb.message.file.response.GenerateTemporaryDirectoryResponse;
import MITI.mimb.message.file.response.GenerateTemporaryFileResponse;
import MITI.mimb.message.file.response.ListTemporaryFilesResponse;
import MITI.mimb.message.file.response.UploadTemporaryFileResponse;
import MITI.mimb.message.license.response.GetOemLicenseTokenChallengeResponse;
import MITI.mimb.message.license.response.GetOemLicenseTokenResponse;
import MITI.mimb.message.mimb.response.BridgeInformationResponse;
import MITI.mimb.message.mimb.response.BridgeListResponse;
import MITI.mimb.message.mimb.response.BridgeSpecsResponse;
import MITI.mimb.message.mimb.response.CreateProcessResponse;
import MITI.mimb.message.mimb.response.GetMimbExecutionStatusResponse;
import MITI.mimb.message.mimb.response.MimbErrorResponse;
import MITI.mimb.message.mimb.response.StartMimbResponse;

import java.util.Map;
import java.util.function.Supplier;

/**
 * A message answered by the engine. Each response writes itself as one element under the document
 * root.
 */
public abstract class Response {

	/**
	 * Responses by the name of the element their serialize writes.
	 */
	private static final Map<String, Supplier<Response>> RESPONSES = Map.ofEntries(
			Map.entry("Fault", ErrorResponse::new),
			Map.entry("MimbErrorResponse", MimbErrorResponse::new),
			Map.entry("BridgeListResponse", BridgeListResponse::new),
			Map.entry("BridgeSpecsResponse", BridgeSpecsResponse::new),
			Map.entry("GetBridgeInformationResponse", BridgeInformationResponse::new),
			Map.entry("StartMimbResponse", StartMimbResponse::new),
			Map.entry("CreateProcessResponse", CreateProcessResponse::new),
			Map.entry("GetMimbExecutionStatusResponse", GetMimbExecutionStatusResponse::new),
			Map.entry("GenerateTemporaryDirectoryResponse", GenerateTemporaryDirectoryResponse::new),
			Map.entry("GenerateTemporaryFileResponse", GenerateTemporaryFileResponse::new),
			Map.entry("UploadTemporaryFileResponse", UploadTemporaryFileResponse::new),
			Map.entry("ListTemporaryFilesResponse", ListTemporaryFilesResponse::new),
			Map.entry("GetOemLicenseTokenChallengeResponse", GetOemLicenseTokenChallengeResponse::new),
			Map.entry("GetOemLicenseTokenResponse", GetOemLicenseTokenResponse::new)
	);

	public String toXml() {
		// Reuses Request.ROOT so both kinds of message share the root element name.
		MessageObject root = MessageObject.createRoot(Request.ROOT);
		serialize(root);
		return root.toXml();
	}

	/**
	 * Null for an empty body.
	 */
	public static Response fromXml(String xml) throws DriverError {
		// A null, empty or whitespace-only body such as " \n" returns null before any parsing; any
		// other text must be well-formed XML, or parse throws DriverError.
		if (xml == null || xml.trim().isEmpty()) {
			return null;
		}
		MessageObject messageObject = MessageObject.parse(xml).getFirstChild();
		// An unknown element name, or a root with no child element, ends in DriverError naming the
		// element, or blank after the colon when there is none.
		Supplier<Response> supplier = messageObject != null ? RESPONSES.get(messageObject.getName()) : null;
		if (supplier == null) {
			throw new DriverError("Unknown response: " + (messageObject != null ? messageObject.getName() : ""));
		}
		// Creates a fresh instance from its supplier; deserialize fills it from the response's own
		// element, not from the root.
		Response response = supplier.get();
		response.deserialize(messageObject);
		return response;
	}

	/**
	 * A subclass must write one element named as its RESPONSES key, so fromXml can recreate it
	 * from toXml's output.
	 */
	protected abstract void serialize(MessageObject parentObject);

	protected abstract void deserialize(MessageObject messageObject);
}
