/*
 * Sends driver requests to a remote server as HTTP or HTTPS multipart/form-data POSTs and turns
 * the replies into responses or downloaded files. call, download and upload all lead into
 * callRest. callRest opens a connection to the base URL plus the request's service name, and open
 * writes the token and XML text parts, plus an optional file part. callRest then either parses the
 * reply body as XML or copies it to the destination file. The constructor decides once whether the
 * server is on this machine. For such servers, and for any host literally named localhost, HTTPS
 * connections use a shared, lazily built SSL context whose trust manager falls back to a
 * validity-period check.
 */
package MITI.mimb.driver.impl.remote;

import MITI.mimb.driver.DriverError;
import MITI.mimb.driver.RequestOptions;
import MITI.mimb.message.Request;
import MITI.mimb.message.Response;
import MITI.mimb.message.file.request.DownloadTemporaryFileRequest;
import MITI.mimb.message.file.request.UploadTemporaryFileRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Holds the base URL and the locality flag computed at construction; every request reads both.
 */
public class RestClient extends MimbClient {
    
    /**
     * Despite their names, these two keys and XML_REQUEST are sent by getParameters as text parts
     * of the multipart body, not as HTTP headers.
     */
    public static final String TEMPORARY_LICENSE_TOKEN_HEADER_ATTRIBUTE = "temporaryLicenseToken";
    public static final String OEM_PARTNER_TOKEN_HEADER_ATTRIBUTE = "oemPartnerToken";

    public static final String XML_REQUEST = "XmlRequest";
    /**
     * Form field name of the uploaded file part; callRest adds it only when a source file is
     * given.
     */
    public static final String FILE = "File";

    /**
     * Base URL with no trailing slash expected, since getUrl inserts one before the service name.
     */
    private String url;

    /**
     * Defaults to false and is only set to true by the constructor.
     */
    private boolean isLocal;

    /**
     * Resolves the host once, so isLocal stays fixed for the client's lifetime. A malformed URL,
     * an unresolvable host or a failed interface lookup becomes a DriverError.
     */
    public RestClient(String url) throws DriverError {
        this.url = url; 
        try {
            URL u = new URL(url);

            if (u.getHost() == null || u.getHost().isEmpty()) {
                isLocal = true;
            } else {
                InetAddress address = InetAddress.getByName(u.getHost());

                // we might get "0.0.0.0:9090" which is resolved to "0.0.0.0/0.0.0.0" but which we also treat as local...
                if (address.isAnyLocalAddress() || address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null) {
                    isLocal = true;
                }
            }
        } catch (MalformedURLException | SocketException | UnknownHostException e) {
            throw new DriverError(e);
        }
    }

	@Override
	public boolean isLocal() {
		return isLocal;
	}

    private URL getUrl(Request request) throws MalformedURLException {
        return new URL(this.url + "/" + request.getService());
    }

    @Override
    protected Response call(Request request, OemToken oemToken, RequestOptions options) throws DriverError {
		return callRest(null, request, oemToken, null, options);
    }

	/**
	 * Passing a destination file makes callRest copy the body to disk and return null, so no
	 * Response is parsed for downloads.
	 */
	@Override
	protected void download(File destinationFile, DownloadTemporaryFileRequest request, OemToken oemToken, RequestOptions options) throws DriverError {
		callRest(destinationFile, request, oemToken, null, options);
    }

	@Override
	protected Response upload(File sourceFile, UploadTemporaryFileRequest request, OemToken oemToken, RequestOptions options) throws DriverError {
		// The source file travels as the File part after all text fields.
		return callRest(null, request, oemToken, sourceFile, options);
    }

    /**
     * The LinkedHashMap's insertion order sets the part order in the body: partner token,
     * temporary token, then XmlRequest. With a null oemToken only XmlRequest is sent. Subclasses
     * may override this to add fields.
     */
    protected Map<String, String> getParameters(Request request, OemToken oemToken, RequestOptions options) {
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        if (oemToken != null) {
            parameters.put(OEM_PARTNER_TOKEN_HEADER_ATTRIBUTE, oemToken.getOemPartnerToken());
            parameters.put(TEMPORARY_LICENSE_TOKEN_HEADER_ATTRIBUTE, oemToken.getTempToken());
        }
        parameters.put(XML_REQUEST, request.toXml());
        return parameters;
    }

    // accepts only the "localhost" host name
    private static final HostnameVerifier LOCALHOST_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Installed by openConnection only when the URL host is localhost, so the
            // certificate's host names are never compared; any other name fails.
            return "localhost".equalsIgnoreCase(hostname);
        }
    };
    
    /**
     * 
     * Trust manager delegating to the original one and, if that rejects the chain,
     * only checking the validity period of each certificate.
     * 
     */
    private static class MimbTrustManager implements X509TrustManager {
        /**
         * Platform trust manager found by getRelaxedSslContext; client-side checks go to it
         * unchanged.
         */
        private X509TrustManager tm;
        
        // original trust manager
        MimbTrustManager(X509TrustManager tm) {
            this.tm = tm;
        }
        
        @Override
        public X509Certificate[] getAcceptedIssuers()  {
            // An empty array advertises no certificate authorities to the peer as acceptable
            // issuers.
            return new X509Certificate[0]; // no constraint all trusted
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            tm.checkClientTrusted(certs, authType);
        }

        @Override
        public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
            try {
            	tm.checkServerTrusted(chain, authType); // delegate against the original
            } catch (CertificateException e) {
            	// Reached only when the default check rejects the chain. Each certificate then
            	// only has to lie inside its validity period. checkValidity throws for an expired
            	// or not-yet-valid one, which aborts the handshake; otherwise the chain is
            	// accepted.
            	for (X509Certificate c : chain) {
            		c.checkValidity(); // at least check the local time
            	}
            }
        }
    }
    
    /**
     * Cached once built. It stays null while building fails, so the next call tries again.
     */
    private static SSLContext RELAXED_SSL_CONTEXT = null;
    
    /**
     * Set up a {@code SSLContext} using the relaxed {@link MimbTrustManager} around the default trust manager.
     * 
     * @return SSLContext with relaxed certificate checks, default trust store (or {@code null} if there was some kind of problem)
     */
    private static SSLContext getRelaxedSslContext() {
        if (RELAXED_SSL_CONTEXT == null) {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null); // initialize with default KeyStore
                // find First X509TrustManager in the delegates
                X509TrustManager x509Tm = null;
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        x509Tm = (X509TrustManager) tm;
                        break;
                    }
                }
                // If no X509TrustManager is offered, or an exception is swallowed below, null is
                // returned and callers keep the default socket factory.
                if (x509Tm != null) {
                    X509TrustManager xmb = new MimbTrustManager(x509Tm);
                    SSLContext relaxed = SSLContext.getInstance("TLS");
                    relaxed.init(null, new TrustManager[] { xmb }, null);
                    RELAXED_SSL_CONTEXT = relaxed;
                }
            } catch (KeyManagementException | KeyStoreException | NoSuchAlgorithmException e) {}
        }
        return RELAXED_SSL_CONTEXT;
    }

    /**
     * Open a (timeout-free) HTTP or HTTPS connection adapted to the specified {@code url}.
     * 
     * @param url URL to open by HttpURLConnection
     * @param verifyCertificate {@code true} to use the default certificate verification (except for localhost) else use the relaxed trust manager
     * @return HTTP(S) connection
     * @throws IOException if opening HttpURLConnection throws exception
     * @throws GeneralSecurityException if opening HttpsURLConnection throws exception
     */
    public static HttpURLConnection openConnection(URL url, boolean verifyCertificate) throws IOException, GeneralSecurityException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        if (conn instanceof HttpsURLConnection) {
            boolean localhost = "localhost".equalsIgnoreCase(url.getHost());
            // Relaxed trust applies when verification is switched off or the host is literally
            // localhost. If the relaxed context can't be built, the connection keeps its default
            // factory.
            if (!verifyCertificate || localhost) {
            	SSLContext ssl = getRelaxedSslContext();
            	if (ssl != null) {
            		((HttpsURLConnection) conn).setSSLSocketFactory(ssl.getSocketFactory());
            	}
            }
            // Only localhost gets the name-ignoring verifier; other hosts keep default host name
            // verification even under relaxed trust.
            if (localhost) {
            	((HttpsURLConnection) conn).setHostnameVerifier(LOCALHOST_VERIFIER);
            }
        }
        return conn;
    }

	/**
	 * Local servers get verifyCertificate false. Any IOException or security failure becomes a
	 * DriverError, including the RemoteException that open throws for a non-success status. The
	 * response stream is closed by try-with-resources before finally disconnects.
	 */
	private Response callRest(File destinationFile, Request request, OemToken oemToken, File sourceFile, RequestOptions options) throws DriverError {
        HttpURLConnection connection = null;
		try {
			connection = openConnection(getUrl(request), !isLocal); 
			// An empty map rather than null is passed when there is no upload, so open writes no
			// file part.
			try (InputStream inputStream = open(connection, getParameters(request, oemToken, options), sourceFile != null ? Collections.singletonMap(FILE, sourceFile) : Collections.<String, File>emptyMap())) {
				if (destinationFile != null) {
					// REPLACE_EXISTING overwrites a file already at the destination instead of
					// failing with FileAlreadyExistsException.
					Files.copy(inputStream, destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
					return null;
				} else {
					return Response.fromXml(readStream(inputStream)); // parse the result
				}
			}
		} catch (IOException | GeneralSecurityException e) {
            throw new DriverError(e);
        } finally {
            if (connection != null) {
            	connection.disconnect();
            }
        }
	}

    private static final InputStream open(HttpURLConnection connection, Map<String, String> textParameters, Map<String, File> fileParameters) throws IOException, RemoteException {
        // Example: nextLong -1 and a time of 255 ms give ffffffffffffffff+00000000000000ff. The
        // random half makes a clash between the boundary and the part content unlikely.
        String boundary = String.format("%016x+%016x", ThreadLocalRandom.current().nextLong(), System.currentTimeMillis());
        String charset = StandardCharsets.UTF_8.name();

        // Headers and the method must be set before getOutputStream connects, because
        // HttpURLConnection no longer accepts them after that.
        connection.setRequestProperty("Accept-Charset", charset);
        connection.setRequestProperty("Content-Charset", charset);
        connection.setRequestProperty("Content-Type", String.format("multipart/form-data; boundary=%s", boundary));

        // POST request type
        connection.setRequestMethod("POST");

        // writing output
        connection.setDoOutput(true);

        // getting the output stream
        OutputStream outputStream = connection.getOutputStream();

        // adding parameter in the request
        for (Map.Entry<String, String> entry : textParameters.entrySet()) {
            printTextFormData(outputStream, boundary, entry.getKey(), entry.getValue());
        }

        // adding file as parameter stream
        if (fileParameters != null) {
            for (Map.Entry<String, File> entry : fileParameters.entrySet()) {
                // Parts are written in the map's iteration order, after all text parts.
                printFileFormData(outputStream, boundary, entry.getKey(), entry.getValue());
            }
        }

        // ending the multipart form data request
        printFormDataEnd(outputStream, boundary);

        // getting the response code
        int responseCode = connection.getResponseCode();
        // getResponseCode finishes sending the body and waits for the reply. Only 200, 201, 202
        // and 204 count as success; any other status builds the exception below.
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_ACCEPTED || responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
            return connection.getInputStream();
        }
        String msg = connection.getResponseMessage();
        String err = "";
        // getErrorStream can be null when the server sent no body. try-with-resources skips a null
        // resource, and readStream returns an empty string for it.
        try (InputStream es = connection.getErrorStream()) {
            err = readStream(es);
        }
        // Example: status 500, message Internal Server Error and body X give "500 Internal Server
        // Error X". RemoteException is an IOException, so callRest wraps it in a DriverError.
        throw new RemoteException(String.join(" ", String.valueOf(responseCode), msg != null ? msg : "", err));
    }
    
    /**
     * Measured in chars, since readStream reads through a Reader.
     */
    private static final int DEFAULT_BUFFER_SIZE = 10 * 1024;
    
    /**
     * Decodes UTF-8 text chunk by chunk until end of stream. A null stream or a read error yields
     * an empty string, so partial text is dropped on failure.
     */
    private static String readStream(InputStream stream) {
        if (stream != null) {
            char[] buffer = new char[DEFAULT_BUFFER_SIZE];
            StringBuilder result = new StringBuilder();
            try (Reader r = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                int length;
                while ((length = r.read(buffer, 0, buffer.length)) >= 0) {
                    result.append(buffer, 0, length);
                }
                return result.toString();
            } catch (IOException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    
    private static void println(OutputStream outputStream, String msg) throws IOException {
        // multipart/form-data requires CRLF line ends between the delimiter, part headers, blank
        // line and content.
        outputStream.write((msg + "\r\n").getBytes("UTF-8"));
    }

    //prints text field data in multipart form
    private static void printTextFormData(OutputStream outputStream, String boundary, String name, String msg) throws IOException {
        // Each part starts with -- plus the boundary. The blank line separates the part headers
        // from the value, and the CRLF after the value belongs to the next delimiter.
        println(outputStream, "--" + boundary);
        println(outputStream, "Content-Disposition: form-data; name=\"" + name +  "\"");
        println(outputStream, "Content-Type: text/plain; charset=" + StandardCharsets.UTF_8.name());
        println(outputStream, "");
        println(outputStream, msg);
        outputStream.flush();
    }

    //prints file field data in multipart form
    private static void printFileFormData(OutputStream outputStream, String boundary, String name, File file) throws IOException {
        println(outputStream, "--" + boundary);
        println(outputStream, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"");
        println(outputStream, "Content-Type: application/octet-stream");
        println(outputStream, "");
        // File bytes are streamed unchanged between the blank line and the trailing CRLF.
        Files.copy(file.toPath(), outputStream);
        println(outputStream, "");
        outputStream.flush();
    }

    // printing the end of multipart form data request
    private static void printFormDataEnd(OutputStream outputStream, String boundary) throws IOException {
        // The closing delimiter adds -- after the boundary, telling the server that no further
        // parts follow.
        println(outputStream, "--" + boundary + "--");
        outputStream.flush();
    }
}
