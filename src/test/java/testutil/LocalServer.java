/*
 * Runs an HTTP server on a system-chosen loopback port that answers each request from a
 * path-to-bytes map filled by serve, counting every request in hits; tests register bodies, fetch
 * the returned address, then close it.
 */
package testutil;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** A local HTTP server on 127.0.0.1 serving byte bodies by path; unknown paths answer 404. */
public class LocalServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    public final AtomicInteger hits = new AtomicInteger();

    public LocalServer() throws IOException {
        // Port 0 asks the system for a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Counted before the lookup, so 404 requests count too.
            hits.incrementAndGet();
            // Only the path is matched, so any query string is ignored.
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            // Length -1 sends no body; an empty array gives length 0, which this JDK server sends
            // chunked.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** Serves body at path and returns its full address. */
    public String serve(String path, byte[] body) {
        // Serving the same path again replaces its body.
        bodies.put(path, body);
        return url(path);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
