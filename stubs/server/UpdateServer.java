/*
 * Binds only to loopback and always sends HTTP 200, with 404 appearing only in the JSON ret field.
 * The versions file is reread on every request, so edits take effect without a restart, and when
 * pack= appears twice, the last one wins.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Stand-in for the update server that MainActivity asks, which can't be had here. It answers
 * GET /apps/update?chl=..&amp;pack=.. with the newest versionCode of that package, read on each
 * request from a properties file (package=versionCode), as {"ret":200,"msg":N}, and with
 * {"ret":404,"msg":0} for a package that the file does not name. The app reaches it as its HTTP
 * proxy (http.proxyHost and http.proxyPort), since the JDK's HttpServer serves proxied requests.
 * Run: java stubs/server/UpdateServer.java [port, 8089] [file, stubs/server/versions.properties]
 */
public class UpdateServer {

    public static HttpServer start(int port, Path versions) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/apps/update", exchange -> {
            String pack = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("pack=")) {
                    pack = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                }
            }
            Properties known = new Properties();
            try (Reader in = Files.newBufferedReader(versions)) {
                known.load(in);
            }
            String version = pack == null ? null : known.getProperty(pack);
            String answer = version == null ? "{\"ret\":404,\"msg\":0}"
                    : "{\"ret\":200,\"msg\":" + Integer.parseInt(version.trim()) + "}";
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path versions = Paths.get(args.length > 1 ? args[1] : "stubs/server/versions.properties");
        start(port, versions);
        System.out.println("update server on 127.0.0.1:" + port + ", versions from " + versions);
    }
}
