/*
 * Reports a session's state as three booleans plus a batch of log events. Serialize writes the
 * booleans as attributes and each event as a LogEvent child holding its level name as an attribute
 * and its message as text; deserialize rebuilds the list in order from those children.
 */
package MITI.mimb.message.mimb.response;

import MITI.mimb.log.MimbLogEvent;
import MITI.mimb.log.MimbLogLevel;
import MITI.mimb.message.MessageObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Status of a session: whether it still runs, how it ended, and the next log lines.
 */
public class GetMimbExecutionStatusResponse extends MimbResponse {

	private boolean running;
	private boolean successful;
	private boolean hasMoreLines;
	private List<MimbLogEvent> logEvents = new ArrayList<>();

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public boolean isHasMoreLines() {
		return hasMoreLines;
	}

	public void setHasMoreLines(boolean hasMoreLines) {
		this.hasMoreLines = hasMoreLines;
	}

	public List<MimbLogEvent> getLogEvents() {
		return logEvents;
	}

	public void setLogEvents(List<MimbLogEvent> logEvents) {
		// Stores the caller's list itself, so serialize sees later changes made to it.
		this.logEvents = logEvents;
	}

	@Override
	protected void deserialize(MessageObject messageObject) {
		// Each flag is false when its attribute is missing or not "true".
		running = Boolean.parseBoolean(messageObject.getAttribute("running"));
		successful = Boolean.parseBoolean(messageObject.getAttribute("successful"));
		hasMoreLines = Boolean.parseBoolean(messageObject.getAttribute("hasMoreLines"));
		// A new list replaces the old one, so events from an earlier read are not kept.
		logEvents = new ArrayList<>();
		for (MessageObject eventObject : messageObject.list("LogEvent")) {
			String level = eventObject.getAttribute("level");
			// An event without a level attribute gets a null level, matching serialize, which
			// passes null as the level of such events.
			logEvents.add(new MimbLogEvent(level != null ? MimbLogLevel.valueOf(level) : null, eventObject.getText()));
		}
	}

	@Override
	protected void serialize(MessageObject parentObject) {
		MessageObject messageObject = parentObject.addChild("GetMimbExecutionStatusResponse");
		messageObject.setAttribute("running", String.valueOf(running));
		messageObject.setAttribute("successful", String.valueOf(successful));
		messageObject.setAttribute("hasMoreLines", String.valueOf(hasMoreLines));
		for (MimbLogEvent event : logEvents) {
			MessageObject eventObject = messageObject.addChild("LogEvent");
			eventObject.setAttribute("level", event.getLevel() != null ? event.getLevel().name() : null);
			eventObject.setText(event.getMessage());
		}
	}
}
