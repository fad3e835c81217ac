/*
 * Identifies the session to poll and a line limit, written beside the inherited language; the
 * limit travels as decimal text and is parsed back with Integer.parseInt.
 */
package MITI.mimb.message.mimb.request;

import MITI.mimb.message.MessageObject;

/**
 * Polls the status of a session, asking for at most maxLogLines new log lines.
 */
public class GetMimbExecutionStatusRequest extends MimbRequest {

	private String sessionId;
	private int maxLogLines;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getMaxLogLines() {
		return maxLogLines;
	}

	public void setMaxLogLines(int maxLogLines) {
		this.maxLogLines = maxLogLines;
	}

	@Override
	protected void deserialize(MessageObject messageObject) {
		super.deserialize(messageObject);
		sessionId = messageObject.getAttribute("sessionId");
		String lines = messageObject.getAttribute("maxLogLines");
		// Without the attribute the field keeps its value, 0 for a new object; non-numeric text
		// throws NumberFormatException.
		if (lines != null) {
			maxLogLines = Integer.parseInt(lines);
		}
	}

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("GetMimbExecutionStatusRequest");
		super.serialize(messageObject);
		messageObject.setAttribute("sessionId", sessionId);
		// The limit is always written, so a value never set goes out as 0.
		messageObject.setAttribute("maxLogLines", String.valueOf(maxLogLines));
	}
}
