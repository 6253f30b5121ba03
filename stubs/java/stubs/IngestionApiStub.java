// Stand-in for the ingestion API (the platform's server), which cannot be had here. It serves the
// endpoints the crawler calls, on localhost, and does their work for real.
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps a queue of messages, handed out by pull and removed by ack, with the credentials of each
 * data source attached to every message of it. Pushed data is stored in the given folder, one
 * JSON file per artefact under a folder per data source; probe results go to "probes" beside them
 * and reported log lines to "logs.jsonl".
 * It is seeded from JSON files that each hold one message with its credentials:
 * {"tenantId": .., "message": {..}, "credentials": {..}}.
 *
 * <p>Usage: IngestionApiStub PORT DATA_FOLDER [SEED_FILE...]
 */
public class IngestionApiStub {

    private static final String API = "/api/crawler/";

    private final ObjectMapper mapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
    private final Path dataFolder;
    private final Map<String, ObjectNode> queue = new LinkedHashMap<>();
    private final Set<String> handedOut = new HashSet<>();
    private final Map<String, JsonNode> credentials = new HashMap<>();
    private final AtomicLong ids = new AtomicLong();
    private final HttpServer server;

    public IngestionApiStub(int port, Path dataFolder) throws IOException {
        this.dataFolder = dataFolder;
        Files.createDirectories(dataFolder);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(API, this::handle);
    }

    public static void main(String[] args) throws IOException {
        IngestionApiStub stub = new IngestionApiStub(Integer.parseInt(args[0]), Path.of(args[1]));
        for (int i = 2; i < args.length; i++) {
            stub.seed(stub.mapper.readTree(new File(args[i])));
        }
        stub.start();
        System.out.printf("Ingestion API stand-in on http://localhost:%d, storing data in %s%n", stub.port(), args[1]);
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

    /**
     * Queues the seed's message and keeps its credentials for every message of its data source.
     */
    public synchronized void seed(JsonNode seed) {
        credentials.put(dataSourceId(seed.get("message")), seed.get("credentials"));
        enqueue(seed.path("tenantId").asText(), (ObjectNode) seed.get("message"));
    }

    private void enqueue(String tenantId, ObjectNode message) {
        String id = String.valueOf(ids.incrementAndGet());
        queue.put(id, mapper.createObjectNode().put("messageId", id).put("tenantId", tenantId).set("message", message));
    }

    private static String dataSourceId(JsonNode message) {
        return message.path("dataSourceDetails").path("dataSourceId").asText();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(API.length());
        JsonNode answer;
        try {
            JsonNode body = mapper.readTree(exchange.getRequestBody());
            synchronized (this) {
                answer = answer(call, body);
            }
        } catch (RuntimeException | IOException e) {
            System.out.printf("%s failed: %s%n", call, e);
            respond(exchange, 400, mapper.createObjectNode().put("error", String.valueOf(e.getMessage())));
            return;
        }
        respond(exchange, answer == null ? 404 : 200, answer == null ? mapper.createObjectNode() : answer);
    }

    private JsonNode answer(String call, JsonNode body) throws IOException {
        switch (call) {
            case "pull-um-messages":
                return pull(body);
            case "push-um-messages":
                for (JsonNode message : body.path("messages")) {
                    enqueue(body.path("tenantId").asText(), (ObjectNode) message);
                }
                System.out.printf("push-um-messages: %d queued, %d in the queue%n", body.path("messages").size(), queue.size());
                return mapper.createObjectNode();
            case "ack-um-messages":
                for (JsonNode id : body.path("messageIds")) {
                    queue.remove(id.asText());
                    handedOut.remove(id.asText());
                }
                System.out.printf("ack-um-messages: %s acked, %d in the queue%n", body.path("messageIds"), queue.size());
                return mapper.createObjectNode();
            case "push-um-data-with-streaming":
                Path file = artefactFile(body.path("dataSourceId").asText(), body.path("artefactId").asText(), body.path("version").asText());
                Files.createDirectories(file.getParent());
                mapper.writeValue(file.toFile(), body);
                System.out.printf("push-um-data-with-streaming: stored %s%n", file);
                return mapper.createObjectNode().put("continueCrawling", true);
            case "check-which-um-artefacts-are-known":
                ObjectNode known = mapper.createObjectNode();
                for (JsonNode artefact : body.path("artefacts")) {
                    String artefactId = artefact.path("artefactId").asText();
                    known.put(artefactId, Files.exists(artefactFile(body.path("dataSourceId").asText(), artefactId, artefact.path("version").asText())));
                }
                System.out.printf("check-which-um-artefacts-are-known: %s%n", known);
                return mapper.createObjectNode().set("artefacts", known);
            case "push-probe-um-status":
                Path probe = dataFolder.resolve("probes").resolve(encode(body.path("dataSourceId").asText()) + "-" + System.currentTimeMillis() + ".json");
                Files.createDirectories(probe.getParent());
                mapper.writeValue(probe.toFile(), body);
                System.out.printf("push-probe-um-status: %s probe of %s %s, stored %s%n%s%n", body.path("dataSourceId").asText(),
                        body.path("endpoint").asText(), body.path("success").asBoolean() ? "succeeded" : "failed", probe, body.path("reason").asText());
                return mapper.createObjectNode();
            case "push-log-report":
                Files.writeString(dataFolder.resolve("logs.jsonl"), mapper.writer().without(SerializationFeature.INDENT_OUTPUT)
                        .writeValueAsString(body) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                System.out.printf("push-log-report: %s %s [%s] %s%n", body.path("dataSourceId").asText(),
                        body.path("pluginId").asText(), body.path("level").asText(), body.path("content").asText());
                return mapper.createObjectNode();
            default:
                System.out.printf("%s: no such call%n", call);
                return null;
        }
    }

    private JsonNode pull(JsonNode request) {
        ArrayNode messages = mapper.createArrayNode();
        String pluginId = request.path("pluginId").asText();
        for (ObjectNode entry : queue.values()) {
            if (messages.size() >= Math.max(1, request.path("n").asInt())) {
                break;
            }
            String id = entry.get("messageId").asText();
            if (!handedOut.contains(id) && pluginId.equals(entry.path("message").path("pluginId").asText())) {
                handedOut.add(id);
                messages.add(entry.deepCopy().set("credentials", credentials.get(dataSourceId(entry.get("message")))));
            }
        }
        System.out.printf("pull-um-messages: %d handed out to %s%n", messages.size(), pluginId);
        return mapper.createObjectNode().set("messages", messages);
    }

    /**
     * Where an artefact of a data source is stored: one file per artefact id and version.
     */
    public Path artefactFile(String dataSourceId, String artefactId, String version) {
        return dataFolder.resolve(encode(dataSourceId)).resolve(encode(artefactId) + "@" + encode(version) + ".json");
    }

    private static String encode(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8);
    }

    private void respond(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
