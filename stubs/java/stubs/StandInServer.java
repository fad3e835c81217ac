// Stand-in for the bridge engine's server (a host program that cannot be had here); see the class comment.
package stubs;

import MITI.mimb.driver.MimbError;
import MITI.mimb.log.MimbLogEvent;
import MITI.mimb.log.MimbLogLevel;
import MITI.mimb.message.ErrorResponse;
import MITI.mimb.message.Request;
import MITI.mimb.message.Response;
import MITI.mimb.message.file.request.DeleteTemporaryDirectoryRequest;
import MITI.mimb.message.file.request.DeleteTemporaryFileRequest;
import MITI.mimb.message.file.request.DownloadTemporaryFileRequest;
import MITI.mimb.message.file.request.FileRequest;
import MITI.mimb.message.file.request.GenerateTemporaryDirectoryRequest;
import MITI.mimb.message.file.request.GenerateTemporaryFileRequest;
import MITI.mimb.message.file.request.ListTemporaryFilesRequest;
import MITI.mimb.message.file.request.UploadTemporaryFileRequest;
import MITI.mimb.message.file.response.GenerateTemporaryDirectoryResponse;
import MITI.mimb.message.file.response.GenerateTemporaryFileResponse;
import MITI.mimb.message.file.response.ListTemporaryFilesResponse;
import MITI.mimb.message.file.response.ListTemporaryFilesResponse.FileItem;
import MITI.mimb.message.file.response.UploadTemporaryFileResponse;
import MITI.mimb.message.mimb.request.BridgeConfig;
import MITI.mimb.message.mimb.request.BridgeOption;
import MITI.mimb.message.mimb.request.BrowseRequest;
import MITI.mimb.message.mimb.request.CreateProcessRequest;
import MITI.mimb.message.mimb.request.GetMimbExecutionStatusRequest;
import MITI.mimb.message.mimb.request.MimbRequest;
import MITI.mimb.message.mimb.request.RunMimbExtendedRequest;
import MITI.mimb.message.mimb.request.RunMimbGenericOperationRequest;
import MITI.mimb.message.mimb.request.StartMimbRequest;
import MITI.mimb.message.mimb.request.StopMimbRequest;
import MITI.mimb.message.mimb.request.TestRequest;
import MITI.mimb.message.mimb.response.CreateProcessResponse;
import MITI.mimb.message.mimb.response.GetMimbExecutionStatusResponse;
import MITI.mimb.message.mimb.response.StartMimbResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the engine server, a host program that cannot be had here. It answers HTTP(S) POSTs
 * of multipart/form-data with an XmlRequest field (and a File field for uploads) at /mimb, /file
 * and /license, running the requests on {@link StandInEngine}. Each CreateProcessRequest opens a
 * session with a folder of temporary files, known by handles under mimb://; start requests run in
 * the background and report through status polls. It always refuses the licence-token challenge.
 * <p>
 * Run as {@code StandInServer <port> [keystore password]}: plain HTTP, or HTTPS with the keystore.
 */
public class StandInServer {

	private static final String HANDLE = "mimb://";

	private final HttpServer server;
	private final File root;
	private final AtomicInteger sessionCount = new AtomicInteger();
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();

	private static class Session {
		final File dir;
		final List<MimbLogEvent> events = new ArrayList<>();
		int read;
		volatile boolean running;
		volatile boolean successful;
		volatile boolean stopped;

		Session(File dir) {
			this.dir = dir;
		}
	}

	/**
	 * @param port     0 for any free port
	 * @param root     folder of the sessions' files
	 * @param keystore null for plain HTTP
	 */
	public StandInServer(int port, File root, File keystore, String password) throws Exception {
		this.root = root;
		if (keystore != null) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(keystore)) {
				store.load(in, password.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, password.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server = https;
		}
		else {
			server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		}
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1 && args.length != 3) {
			System.err.println("usage: StandInServer <port> [keystore password]");
			System.exit(2);
		}
		StandInServer server = new StandInServer(Integer.parseInt(args[0]), Files.createTempDirectory("mimb-server").toFile(),
				args.length == 3 ? new File(args[1]) : null, args.length == 3 ? args[2] : null);
		System.out.println("Stand-in engine server on " + (args.length == 3 ? "https" : "http") + "://localhost:" + server.getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			String service = exchange.getRequestURI().getPath();
			if (!Arrays.asList("/mimb", "/file", "/license").contains(service)) {
				send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, byte[]> fields = parseMultipart(exchange);
			Request request;
			try {
				request = Request.fromXml(new String(fields.getOrDefault("XmlRequest", new byte[0]), StandardCharsets.UTF_8));
			}
			catch (Exception ex) {
				send(exchange, 400, String.valueOf(ex.getMessage()).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object answer;
			try {
				answer = answer(request, fields.get("File"));
			}
			catch (Exception ex) {
				answer = fault(ex);
			}
			if (answer instanceof Response) {
				send(exchange, 200, ((Response)answer).toXml().getBytes(StandardCharsets.UTF_8));
			}
			else if (answer instanceof File) {
				send(exchange, 200, Files.readAllBytes(((File)answer).toPath()));
			}
			else {
				exchange.sendResponseHeaders(204, -1);
			}
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * The form's fields by name, read from the body as RestClient writes it.
	 */
	private static Map<String, byte[]> parseMultipart(HttpExchange exchange) throws IOException {
		Map<String, byte[]> fields = new HashMap<>();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int at = type.indexOf("boundary=");
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (at < 0) {
			return fields;
		}
		byte[] delimiter = ("\r\n--" + type.substring(at + 9)).getBytes(StandardCharsets.ISO_8859_1);
		// the body starts with the delimiter less its CRLF
		int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
		while (start >= 0) {
			// past "--boundary" and its CRLF, as long as the delimiter
			int headersStart = start + delimiter.length;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			int end = indexOf(body, delimiter, Math.max(headersEnd, 0));
			if (headersEnd < 0 || end < 0) {
				break;
			}
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			int name = headers.indexOf("name=\"");
			if (name >= 0) {
				fields.put(headers.substring(name + 6, headers.indexOf('"', name + 6)), Arrays.copyOfRange(body, headersEnd + 4, end));
			}
			start = end + 2;
		}
		return fields;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/**
	 * A Fault whose cause chain and stack lines come from the exception.
	 */
	private static ErrorResponse fault(Exception ex) {
		MimbError error = toError(ex);
		error.setFaultCode("Server");
		error.setFaultString(error.getMessage());
		ErrorResponse response = new ErrorResponse();
		response.setError(error);
		return response;
	}

	private static MimbError toError(Throwable ex) {
		MimbError error = new MimbError(ex.getMessage() != null ? ex.getMessage() : ex.toString());
		error.setStackTraceLines(Stream.of(ex.getStackTrace()).map(String::valueOf).collect(Collectors.toList()));
		if (ex.getCause() != null) {
			error.setCause(toError(ex.getCause()));
		}
		return error;
	}

	/**
	 * A Response, a File whose bytes are the body, or null for no content.
	 */
	private Object answer(Request request, byte[] upload) throws Exception {
		if ("license".equals(request.getService())) {
			throw new SecurityException("The licence token is refused");
		}
		if (request instanceof CreateProcessRequest) {
			String id = "S-" + sessionCount.incrementAndGet();
			File dir = new File(root, id);
			dir.mkdirs();
			sessions.put(id, new Session(dir));
			CreateProcessResponse response = new CreateProcessResponse();
			response.setSessionId(id);
			return response;
		}
		if (request instanceof StartMimbRequest) {
			return start((StartMimbRequest)request);
		}
		if (request instanceof GetMimbExecutionStatusRequest) {
			return status((GetMimbExecutionStatusRequest)request);
		}
		if (request instanceof StopMimbRequest) {
			session(((StopMimbRequest)request).getSessionId()).stopped = true;
			return null;
		}
		if (request instanceof MimbRequest) {
			try {
				return new StandInEngine(event -> { }, () -> false).answer((MimbRequest)request);
			}
			catch (RuntimeException ex) {
				throw new IllegalStateException(request.getClass().getSimpleName() + " failed", ex);
			}
		}
		return file((FileRequest)request, upload);
	}

	private Session session(String id) {
		Session session = id != null ? sessions.get(id) : null;
		if (session == null) {
			throw new IllegalArgumentException("Unknown session: " + id);
		}
		return session;
	}

	private StartMimbResponse start(StartMimbRequest request) {
		Session session = session(request.getSessionId());
		// the engine sees the files behind the handles
		if (request instanceof TestRequest) {
			resolve(session, ((TestRequest)request).getBridge());
		}
		else if (request instanceof BrowseRequest) {
			resolve(session, ((BrowseRequest)request).getBridge());
			((BrowseRequest)request).setBrowseFile(resolve(session, ((BrowseRequest)request).getBrowseFile()).getPath());
		}
		else if (request instanceof RunMimbExtendedRequest) {
			resolve(session, ((RunMimbExtendedRequest)request).getImportBridge());
			resolve(session, ((RunMimbExtendedRequest)request).getExportBridge());
		}
		else if (request instanceof RunMimbGenericOperationRequest) {
			RunMimbGenericOperationRequest operation = (RunMimbGenericOperationRequest)request;
			resolve(session, operation.getImportBridge());
			operation.setGenericOperationOutputPath(resolve(session, operation.getGenericOperationOutputPath()).getPath());
		}
		session.running = true;
		new Thread(() -> {
			boolean success = false;
			StandInEngine engine = new StandInEngine(event -> {
				synchronized (session) {
					session.events.add(event);
				}
			}, () -> session.stopped);
			try {
				success = engine.start(request);
			}
			catch (Exception ex) {
				synchronized (session) {
					session.events.add(new MimbLogEvent(MimbLogLevel.ERROR, String.valueOf(ex.getMessage())));
				}
			}
			session.successful = success && !session.stopped;
			session.running = false;
		}).start();
		StartMimbResponse response = new StartMimbResponse();
		response.setSessionId(request.getSessionId());
		return response;
	}

	private GetMimbExecutionStatusResponse status(GetMimbExecutionStatusRequest request) {
		Session session = session(request.getSessionId());
		GetMimbExecutionStatusResponse response = new GetMimbExecutionStatusResponse();
		// read before the events, so a run that ends now still hands its last events on
		response.setRunning(session.running);
		response.setSuccessful(session.successful);
		synchronized (session) {
			int end = Math.min(session.events.size(), session.read + Math.max(request.getMaxLogLines(), 0));
			response.setLogEvents(new ArrayList<>(session.events.subList(session.read, end)));
			session.read = end;
			response.setHasMoreLines(end < session.events.size());
		}
		return response;
	}

	private void resolve(Session session, BridgeConfig bridge) {
		for (BridgeOption option : bridge.getBridgeOptions()) {
			if (option.getValue() != null && option.getValue().startsWith(HANDLE)) {
				option.setValue(resolve(session, option.getValue()).getPath());
			}
		}
	}

	/**
	 * The file behind a handle of the session, or the path itself when it is none.
	 */
	private static File resolve(Session session, String handle) {
		if (handle == null || !handle.startsWith(HANDLE)) {
			return new File(String.valueOf(handle));
		}
		Path base = session.dir.toPath().toAbsolutePath().normalize();
		Path path = base.resolve(handle.substring(HANDLE.length())).normalize();
		if (!path.startsWith(base)) {
			throw new IllegalArgumentException("Invalid handle: " + handle);
		}
		return path.toFile();
	}

	private static String handle(Session session, File file) {
		return HANDLE + session.dir.toPath().toAbsolutePath().normalize().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
	}

	private Object file(FileRequest request, byte[] upload) throws IOException {
		Session session = session(request.getSessionId());
		if (request instanceof GenerateTemporaryDirectoryRequest) {
			GenerateTemporaryDirectoryRequest directory = (GenerateTemporaryDirectoryRequest)request;
			File dir = new File(resolve(session, directory.getParentDirectoryHandle() != null ? directory.getParentDirectoryHandle() : HANDLE), directory.getDirectoryName());
			dir.mkdirs();
			GenerateTemporaryDirectoryResponse response = new GenerateTemporaryDirectoryResponse();
			response.setFileHandle(handle(session, dir));
			return response;
		}
		if (request instanceof GenerateTemporaryFileRequest) {
			GenerateTemporaryFileRequest temporary = (GenerateTemporaryFileRequest)request;
			File file = new File(resolve(session, temporary.getParentDirectoryHandle() != null ? temporary.getParentDirectoryHandle() : HANDLE), temporary.getFileNameSuffix());
			file.getParentFile().mkdirs();
			file.createNewFile();
			GenerateTemporaryFileResponse response = new GenerateTemporaryFileResponse();
			response.setFileHandle(handle(session, file));
			return response;
		}
		File file = resolve(session, request.getFileHandle());
		if (!file.exists()) {
			throw new IllegalArgumentException("No such file: " + request.getFileHandle());
		}
		if (request instanceof UploadTemporaryFileRequest) {
			Files.write(file.toPath(), upload != null ? upload : new byte[0]);
			file.setLastModified(((UploadTemporaryFileRequest)request).getFileLastModificationTime());
			return new UploadTemporaryFileResponse();
		}
		if (request instanceof ListTemporaryFilesRequest) {
			ListTemporaryFilesResponse response = new ListTemporaryFilesResponse();
			response.setFiles(file.isDirectory() ? list(session, file) : new ArrayList<>(List.of(item(session, file))));
			return response;
		}
		if (request instanceof DownloadTemporaryFileRequest) {
			return file;
		}
		if (request instanceof DeleteTemporaryFileRequest || request instanceof DeleteTemporaryDirectoryRequest) {
			try (Stream<Path> paths = Files.walk(file.toPath())) {
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
			return null;
		}
		throw new IllegalArgumentException("Unsupported request: " + request.getClass().getSimpleName());
	}

	private static ArrayList<FileItem> list(Session session, File dir) {
		ArrayList<FileItem> items = new ArrayList<>();
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				items.add(item(session, file));
			}
		}
		return items;
	}

	private static FileItem item(Session session, File file) {
		FileItem item = new FileItem();
		item.fileHandle = handle(session, file);
		item.name = file.getName();
		item.isDirectory = file.isDirectory();
		item.size = file.length();
		if (item.isDirectory) {
			item.children = list(session, file);
		}
		return item;
	}
}
