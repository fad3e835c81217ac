package MITI.mimb.message.mimb.response;

import MITI.mimb.driver.DriverError;
import MITI.mimb.message.Response;

/**
 * Base of the engine responses.
 */
public abstract class MimbResponse extends Response {

	/**
	 * Null for an empty body; a response of another kind is an error.
	 */
	public static MimbResponse fromXml(String xml) throws DriverError {
		Response response = Response.fromXml(xml);
		if (response != null && !(response instanceof MimbResponse)) {
			throw new DriverError("Unexpected response: " + response.getClass().getSimpleName());
		}
		return (MimbResponse)response;
	}
}
