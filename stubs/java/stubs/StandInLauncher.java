// Stand-in for the bridge engine's launcher (a host program that cannot be had here); see the class comment.
package stubs;

import MITI.mimb.log.MimbLogEvent;
import MITI.mimb.log.MimbLogLevel;
import MITI.mimb.message.Request;
import MITI.mimb.message.Response;
import MITI.mimb.message.mimb.request.MimbRequest;
import MITI.mimb.message.mimb.request.StartMimbRequest;
import MITI.mimb.message.mimb.response.MimbErrorResponse;
import MITI.mimb.message.mimb.response.StartMimbResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * STAND-IN for the engine's command line, run by stubs/mimb/bin/MIMB.sh as
 * {@code MIMB.sh -r STDIN [-s shutdownFile] [-ts folder]}: reads one request from stdin, writes its
 * response to stdout (a MimbErrorResponse on failure) and the log lines to stderr, and exits 0 on
 * success, 1 on failure. A run stops, failing, once the first byte of the -s file is 1. With -ts,
 * the request is written into that folder as request.xml.
 */
public class StandInLauncher {

	public static void main(String[] args) throws IOException {
		File shutdown = null;
		File tsDir = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("-s")) {
				shutdown = new File(args[i + 1]);
			}
			else if (args[i].equals("-ts")) {
				tsDir = new File(args[i + 1]);
			}
		}
		String xml = new String(System.in.readAllBytes(), StandardCharsets.UTF_8);
		if (tsDir != null) {
			Files.write(new File(tsDir, "request.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		}
		PrintStream err = new PrintStream(System.err, true, StandardCharsets.UTF_8);
		File shutdownFile = shutdown;
		StandInEngine engine = new StandInEngine(err::println, () -> isShutdown(shutdownFile));
		Response response;
		try {
			Request request = Request.fromXml(xml);
			if (request instanceof StartMimbRequest) {
				if (!engine.start((StartMimbRequest)request)) {
					throw new IllegalStateException(request.getClass().getSimpleName() + " failed");
				}
				response = new StartMimbResponse();
				((StartMimbResponse)response).setSessionId(((StartMimbRequest)request).getSessionId());
			}
			else {
				response = engine.answer((MimbRequest)request);
			}
		}
		catch (Exception ex) {
			err.println(new MimbLogEvent(MimbLogLevel.ERROR, String.valueOf(ex.getMessage())));
			MimbErrorResponse error = new MimbErrorResponse();
			error.setErrorCode(1);
			error.setErrorMessage(ex.getMessage());
			response = error;
		}
		PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
		out.print(response.toXml());
		out.flush();
		System.exit(response instanceof MimbErrorResponse ? 1 : 0);
	}

	private static boolean isShutdown(File shutdown) {
		if (shutdown == null) {
			return false;
		}
		try (InputStream in = Files.newInputStream(shutdown.toPath())) {
			return in.read() == 1;
		}
		catch (IOException ex) {
			return false;
		}
	}
}
