package local;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own server (not part of this repository), on 127.0.0.1 only.
 * GET serves the files of its folder (the update XML and the file it offers); a multipart POST
 * saves its field "photo" there and answers {"code":"200","serverPath":...,"id":...}.
 * Run: java stubs/local/StandInServer.java PORT FOLDER
 */
public class StandInServer {

    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                if ("POST".equals(exchange.getRequestMethod())) {
                    upload(exchange, folder);
                } else {
                    serve(exchange, folder);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Serving " + args[1] + " on http://127.0.0.1:" + args[0] + "/");
    }

    private static void serve(HttpExchange exchange, File folder) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static void upload(HttpExchange exchange, File folder) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String reply = "{\"code\":\"400\",\"msg\":\"no field photo\"}";
        if (type != null && type.contains("boundary=")) {
            String delimiter = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : body.split(Pattern.quote(delimiter))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0 || !part.substring(0, split).contains("name=\"photo\"")) {
                    continue;
                }
                Matcher filename = FILENAME.matcher(part.substring(0, split));
                String original = filename.find() ? filename.group(1) : "photo";
                String id = UUID.randomUUID().toString().replace("-", "");
                String name = id + "_" + new File(new String(original.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).getName();
                Files.write(new File(folder, name).toPath(),
                        part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                reply = "{\"code\":\"200\",\"serverPath\":\"http://127.0.0.1:" + exchange.getLocalAddress().getPort()
                        + "/" + name + "\",\"id\":\"" + id + "\"}";
            }
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
    }
}
