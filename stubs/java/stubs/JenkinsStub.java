// Stand-in for a Jenkins server, which cannot be had here: it answers the crawler's GET calls on
// localhost with the files of a folder, behind basic authentication.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

/**
 * Answers GET PATH with the file at PATH under its folder, the query string ignored: 401 without
 * the right basic credentials, 404 for a missing file.
 *
 * <p>Usage: JenkinsStub PORT FOLDER USERNAME PASSWORD
 */
public class JenkinsStub {

    private final Path folder;
    private final String authorization;
    private final HttpServer server;

    public JenkinsStub(int port, Path folder, String username, String password) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        JenkinsStub stub = new JenkinsStub(Integer.parseInt(args[0]), Path.of(args[1]), args[2], args[3]);
        stub.start();
        System.out.printf("Jenkins stand-in on http://localhost:%d/, serving %s%n", stub.port(), args[1]);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Jenkins trims an /api/json answer by its tree and depth query parameters; this stub
        // serves the whole file whatever the query.
        String path = exchange.getRequestURI().getPath();
        Path file = folder.resolve(path.substring(1)).normalize();
        int status;
        byte[] body;
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            body = "Unauthorized".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Jenkins\"");
        } else if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            status = 404;
            body = "Not Found".getBytes(StandardCharsets.UTF_8);
        } else {
            status = 200;
            body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", path.endsWith("/json")
                    ? "application/json;charset=utf-8" : "text/plain;charset=utf-8");
        }
        System.out.printf("GET %s %d%n", exchange.getRequestURI(), status);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
