package MITI.mimb.message.mimb.request;

import MITI.mimb.message.MessageObject;
import MITI.mimb.message.Request;

/**
 * Base of the engine requests: carries the language of the messages.
 */
public abstract class MimbRequest extends Request {

	private String language = "en";

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Reads the attributes of the given element itself.
	 */
	@Override
	protected void deserialize(MessageObject messageObject) {
		language = messageObject.getAttribute("language");
	}

	/**
	 * Writes onto the given element itself; subclasses pass the element they created.
	 */
	@Override
	protected void serialize(MessageObject messageObject) {
		messageObject.setAttribute("language", language);
	}
}
