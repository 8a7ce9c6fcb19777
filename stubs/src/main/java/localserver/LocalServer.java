/*
 * Stand-in for the web services that the app calls by fixed host names (README, "Stand-in
 * servers"): one local server, HTTPS on 127.0.0.1:443 with the certificate that
 * stubs/server-cert.sh makes (and plain HTTP on port 80 for the http:// URLs), whose hosts file
 * points those host names at this machine. Each host is answered by one Service, registered in
 * services(); a host with none answers 404.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServer {

    private static final String ADDRESS = System.getProperty("localserver.address", "127.0.0.1");
    private static final long PORT_WAIT_MS = 300_000;
    private static HttpServer https, http;

    /** The service that answers each host name. A new service is registered here. */
    private static Map<String, Service> services() throws IOException {
        PlacesData places = PlacesData.load();
        Map<String, Service> services = new HashMap<>();
        services.put("maps.googleapis.com", new GooglePlacesService(places));
        services.put("api.foursquare.com", new FoursquareService(places));
        AccountsData accounts = AccountsData.load();
        services.put(accounts.parse.host, new ParseService(accounts));
        services.put("files.parsetfss.com", new ParseFilesService(accounts));
        services.put("token-service.example", new TokenService(accounts));
        services.put("graph.facebook.com", new FacebookGraphService(accounts));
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
        while (true) {
            try {
                https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
                http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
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
        ((HttpsServer) https).setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", exchange -> answer(services, exchange));
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "LocalServer");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
    }

    public static synchronized void stop() {
        for (HttpServer server : new HttpServer[] {https, http}) {
            if (server != null) server.stop(0);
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

    private static void answer(Map<String, Service> services, HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"))
                .replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        Service service = services.get(host);
        Service.Reply reply;
        try {
            reply = service == null ? Service.Reply.text(404, "No stand-in service for " + host)
                    : service.answer(new Service.Request(exchange));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Service.Reply.text(500, e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        exchange.getResponseBody().write(reply.body);
        exchange.close();
    }
}
