/*
 * Embedded HTTP server used by the network and image tests. Every path reaches handle, which
 * records the request body and answers from the current reply, status, gzip and cut fields. The
 * fields are volatile because tests set them on their own thread while handle runs on the server's
 * threads. close stops the server at once, after which url still builds addresses on the old port,
 * and those no longer answer.
 */
package sk.obdevik.pad;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/** A local HTTP server on 127.0.0.1 that keeps the last request body and answers with the set reply. */
public class LocalServer implements HttpHandler, Closeable {

    private final HttpServer server;
    /**
     * Holds the last request body decoded as UTF-8, or an empty string when the body was empty.
     */
    public volatile String received;
    public volatile byte[] reply = new byte[0];
    public volatile int status = 200;
    public volatile boolean gzip;
    public volatile boolean cut;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public LocalServer reply(String json) {
        reply = json.getBytes(StandardCharsets.UTF_8);
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] body = reply;
        // A body starting with '{' is labelled JSON. Anything else, including an empty body, is
        // labelled PNG.
        exchange.getResponseHeaders().set("Content-Type", body.length > 0 && body[0] == '{' ? "application/json" : "image/png");
        // The body is compressed in full before the headers are sent, so the declared length is
        // that of the compressed bytes.
        if (gzip) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (OutputStream out = new GZIPOutputStream(zipped)) {
                out.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        // With the HTTP server, a length of 0 means a chunked body of unknown size. With cut set,
        // no length is promised.
        exchange.sendResponseHeaders(status, cut ? 0 : body.length);
        exchange.getResponseBody().write(body);
        // Throwing before close leaves the chunked reply without its end, so the client's read
        // fails partway.
        if (cut) {
            exchange.getResponseBody().flush();
            throw new IOException("reply cut short");
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
