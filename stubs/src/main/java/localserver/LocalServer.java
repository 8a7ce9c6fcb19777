/*
 * Stand-in for the web services that the app calls by fixed host names (README, "Stand-in
 * servers"): one local server, HTTPS on 127.0.0.1:443 with the certificate that
 * stubs/server-cert.sh makes (and plain HTTP on port 80 for the http:// URLs), whose hosts file
 * points those host names at this machine. Each host is answered by one Service, registered in
 * services(); a host with none answers 404.
 */
package localserver;

import com.sun.net.httpserver.Headers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServer {

    private static final String ADDRESS = System.getProperty("localserver.address", "127.0.0.1");
    private static final long PORT_WAIT_MS = 300_000;
    private static ServerSocket https, http;

    /** The service that answers each host name. A new service is registered here. */
    private static Map<String, Service> services() throws IOException {
        PlacesData places = PlacesData.load();
        Map<String, Service> services = new HashMap<>();
        services.put("maps.googleapis.com", new GooglePlacesService(places));
        services.put("api.foursquare.com", new FoursquareService(places));
        services.put("www.hotelscombined.com", new HotelsService());
        AccountsData accounts = AccountsData.load();
        services.put(accounts.parse.host, new ParseService(accounts));
        services.put("files.parsetfss.com", new ParseFilesService(accounts));
        services.put("token-service.example", new TokenService(accounts));
        services.put("graph.facebook.com", new FacebookGraphService(accounts));
        services.put("firebasestorage.googleapis.com", new FirebaseStorageService());
        return services;
    }

    /**
     * Starts the server once per JVM, with the key store named by the system property
     * localserver.keystore. While another run holds the ports, it waits for them up to five
     * minutes.
     */
    public static synchronized void start() throws Exception {
        if (https != null) return;
        Map<String, Service> services = services();
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers(System.getProperty("localserver.keystore")).getKeyManagers(), null, null);
        // Sets up the JDK's TLS classes now, with the JDK's providers: Robolectric puts Conscrypt
        // first among them later, and the JDK's TLS cannot set itself up on Conscrypt.
        ssl.createSSLEngine();
        long deadline = System.currentTimeMillis() + PORT_WAIT_MS;
        InetAddress address = InetAddress.getByName(ADDRESS);
        while (true) {
            try {
                https = ssl.getServerSocketFactory().createServerSocket(443, 50, address);
                http = new ServerSocket(80, 50, address);
                break;
            } catch (BindException busy) {
                stop();
                if (System.currentTimeMillis() > deadline) throw busy;
                if (deadline - System.currentTimeMillis() > PORT_WAIT_MS - 2000) {
                    System.out.println("LocalServer: ports 443/80 are busy (another test run?), waiting");
                }
                Thread.sleep(2000);
            }
        }
        ExecutorService workers = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "LocalServer");
            thread.setDaemon(true);
            return thread;
        });
        for (ServerSocket server : new ServerSocket[] {https, http}) {
            workers.execute(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        workers.execute(() -> serve(services, socket));
                    } catch (IOException closed) {
                        // stop() closed the socket
                    }
                }
            });
        }
    }

    public static synchronized void stop() {
        for (ServerSocket server : new ServerSocket[] {https, http}) {
            try {
                if (server != null) server.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        https = http = null;
    }

    /** Runs the server alone for a try (README), until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("LocalServer: listening on " + ADDRESS + ":443 and :80; Ctrl-C stops it");
        Thread.currentThread().join();
    }

    private static KeyManagerFactory keyManagers(String keyStorePath) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, "changeit".toCharArray());
        return factory;
    }

    /**
     * Answers the requests of one connection, one at a time, until the client closes it. The
     * request line is taken as it comes, like a real server does, '|' in a query included.
     */
    private static void serve(Map<String, Service> services, Socket socket) {
        try (Socket connection = socket) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            OutputStream out = connection.getOutputStream();
            String requestLine;
            while ((requestLine = readLine(in)) != null && !requestLine.isEmpty()) {
                String[] parts = requestLine.split(" ");
                Headers headers = new Headers();
                for (String line; !(line = readLine(in)).isEmpty(); ) {
                    int colon = line.indexOf(':');
                    if (colon > 0) headers.add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
                byte[] body = readBody(in, headers);
                int question = parts[1].indexOf('?');
                String path = question < 0 ? parts[1] : parts[1].substring(0, question);
                String query = question < 0 ? null : parts[1].substring(question + 1);
                Service.Reply reply = answer(services, new Service.Request(parts[0], path, query, headers, body));
                String status = "HTTP/1.1 " + reply.status + " Stand-in\r\nContent-Type: " + reply.contentType
                        + "\r\nContent-Length: " + reply.body.length + "\r\n\r\n";
                out.write(status.getBytes(StandardCharsets.ISO_8859_1));
                if (!parts[0].equals("HEAD")) out.write(reply.body);
                out.flush();
            }
        } catch (IOException | RuntimeException closed) {
            // the client went away
        }
    }

    private static Service.Reply answer(Map<String, Service> services, Service.Request request) throws IOException {
        String host = String.valueOf(request.headers.getFirst("Host"))
                .replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        Service service = services.get(host);
        try {
            return service == null ? Service.Reply.text(404, "No stand-in service for " + host)
                    : service.answer(request);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Service.Reply.text(500, e.toString());
        }
    }

    /** One line of the request head without its CRLF; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) return line.size() == 0 ? null : line.toString("ISO-8859-1");
            if (b != '\r') line.write(b);
        }
        return line.toString("ISO-8859-1");
    }

    /** The body, by Content-Length or in chunks. */
    private static byte[] readBody(InputStream in, Headers headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.getFirst("Transfer-Encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                body.write(readFully(in, size));
            }
            readLine(in);
            return body.toByteArray();
        }
        String length = headers.getFirst("Content-Length");
        return readFully(in, length == null ? 0 : Integer.parseInt(length.trim()));
    }

    private static byte[] readFully(InputStream in, int size) throws IOException {
        byte[] bytes = new byte[size];
        for (int read = 0, n; read < size; read += n) {
            if ((n = in.read(bytes, read, size - read)) < 0) throw new IOException("body cut short");
        }
        return bytes;
    }
}
