package MITI.mimb.log;

import java.io.PrintStream;

/**
 * The caller's log: receives the engine's log events and prints them.
 */
public class MimbLog {

	private final PrintStream out;
	private final MimbLogLevel level;
	private final int lineCount;

	/**
	 * @param out       where the events are printed
	 * @param level     level asked of the engine
	 * @param lineCount how many lines one status poll asks for, above 0
	 */
	public MimbLog(PrintStream out, MimbLogLevel level, int lineCount) {
		this.out = out;
		this.level = level;
		this.lineCount = lineCount;
	}

	public MimbLog(PrintStream out) {
		this(out, MimbLogLevel.INFO, 100);
	}

	public MimbLogLevel getLevel() {
		return level;
	}

	public int getLineCount() {
		return lineCount;
	}

	public void printEvent(MimbLogEvent event) {
		out.println(event);
	}
}
