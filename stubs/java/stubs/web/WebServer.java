// Stand-in for the outside web services the plugin calls: the proxycheck.io lookup, the Mojang
// profile API, the SpigotMC update API and a Discord webhook. One HTTPS server on 127.0.0.1:443
// answers from the data files in its folder (addresses.txt, profiles.txt, versions.txt), read on
// each request, and prints the webhook bodies it receives. The JVM's key store holds its key.
package stubs.web;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.net.ssl.SSLContext;

public class WebServer implements AutoCloseable {
    private final File data;
    private final Consumer<String> out;
    private final HttpsServer server;

    public WebServer(File data, Consumer<String> out) throws Exception {
        this.data = data;
        this.out = out;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/v2/", exchange -> lookup(exchange, exchange.getRequestURI().getPath().substring(4)));
        server.createContext("/users/profiles/minecraft/", exchange -> profile(exchange, exchange.getRequestURI().getPath().substring(26)));
        server.createContext("/legacy/update.php", exchange -> version(exchange, exchange.getRequestURI().getQuery()));
        server.createContext("/api/webhooks/", this::webhook);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws Exception {
        new WebServer(new File(args[0]), System.out::println);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /**
     * Lines of a data file, without comments and blank lines, split into words.
     */
    private List<String[]> read(String name) throws IOException {
        return Files.readAllLines(new File(data, name).toPath()).stream()
                .map(line -> line.replaceFirst("#.*", "").trim())
                .filter(line -> !line.isEmpty())
                .map(line -> line.split("\\s+"))
                .toList();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(bytes);
        }
    }

    /**
     * An IPv4 address as a number, or -1 when it is not one.
     */
    private static long toNumber(String address) {
        String[] parts = address.split("\\.", -1);
        if (parts.length != 4) {
            return -1;
        }
        long number = 0;
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return -1;
            }
            number = number * 256 + Integer.parseInt(part);
        }
        return number;
    }

    /**
     * addresses.txt: "<range>/<prefix> <isocode> <proxy yes|no>". An address in no range gets an
     * error status.
     */
    private void lookup(HttpExchange exchange, String address) throws IOException {
        long number = toNumber(address);
        for (String[] range : read("addresses.txt")) {
            String[] network = range[0].split("/");
            long size = 1L << (32 - Integer.parseInt(network[1]));
            long start = toNumber(network[0]);
            if (number >= start && number < start + size) {
                JsonObject result = new JsonObject();
                result.addProperty("isocode", range[1]);
                result.addProperty("proxy", range[2]);
                JsonObject body = new JsonObject();
                body.addProperty("status", "ok");
                body.add(address, result);
                send(exchange, 200, body.toString());
                return;
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", "error");
        body.addProperty("message", "No data for " + address + ".");
        send(exchange, 200, body.toString());
    }

    /**
     * profiles.txt: "<name> <id>"; names match in any case, an unknown name gets 404.
     */
    private void profile(HttpExchange exchange, String name) throws IOException {
        for (String[] profile : read("profiles.txt")) {
            if (profile[0].equalsIgnoreCase(name)) {
                JsonObject body = new JsonObject();
                body.addProperty("id", profile[1]);
                body.addProperty("name", profile[0]);
                send(exchange, 200, body.toString());
                return;
            }
        }
        send(exchange, 404, "");
    }

    /**
     * versions.txt: "<resource id> <published version>"; an unknown resource gets 404.
     */
    private void version(HttpExchange exchange, String query) throws IOException {
        for (String[] resource : read("versions.txt")) {
            if (("resource=" + resource[0]).equals(query)) {
                byte[] bytes = resource[1].getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream stream = exchange.getResponseBody()) {
                    stream.write(bytes);
                }
                return;
            }
        }
        send(exchange, 404, "");
    }

    /**
     * Prints a posted JSON body; another method or a body that is not JSON gets 400.
     */
    private void webhook(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (!exchange.getRequestMethod().equals("POST") || !JsonParser.parseString(body).isJsonObject()) {
                throw new JsonSyntaxException("not a JSON object");
            }
        } catch (JsonSyntaxException ex) {
            out.accept("webhook " + exchange.getRequestURI().getPath() + " refused: " + body);
            send(exchange, 400, "");
            return;
        }
        out.accept("webhook " + exchange.getRequestURI().getPath() + ": " + body);
        send(exchange, 204, "");
    }
}
