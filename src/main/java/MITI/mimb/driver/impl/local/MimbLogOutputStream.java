package MITI.mimb.driver.impl.local;

import MITI.mimb.log.MimbLog;
import MITI.mimb.log.MimbLogEvent;
import MITI.mimb.log.MimbLogLevel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Turns the engine's stderr into log events: each complete line "LEVEL: message" becomes one
 * event; a line without a known level is an INFO event.
 */
public class MimbLogOutputStream extends PrintStream {

	private MimbLog log;
	private StringBuilder line = new StringBuilder();

	public MimbLogOutputStream(MimbLog log) {
		super(new ByteArrayOutputStream());
		this.log = log;
	}

	@Override
	public void print(char c) {
		if (c == '\n') {
			printEvent(line.toString());
			line.setLength(0);
		}
		else if (c != '\r') {
			line.append(c);
		}
	}

	private void printEvent(String text) {
		int colon = text.indexOf(": ");
		if (colon > 0) {
			for (MimbLogLevel level : MimbLogLevel.values()) {
				if (level.name().equals(text.substring(0, colon))) {
					log.printEvent(new MimbLogEvent(level, text.substring(colon + 2)));
					return;
				}
			}
		}
		log.printEvent(new MimbLogEvent(MimbLogLevel.INFO, text));
	}
}
