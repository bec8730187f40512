// Stand-in for the maker's ads web service, which can't be had here: plain Java on the JDK's
// com.sun.net.httpserver, answering on localhost. Start it from the project's root folder:
//   java stubs/ads-service/adsservice/AdsService.java [port, 8089 by default]
// POST getad.php (packagename, adtype): the apps of apps.tsv but the asking one, as
//   {"success":1,"data":[{"app_name":…,"package_name":…,"app_icon":…},…]}, or {"success":0} when none is left.
// POST updatedownloadcount.php (packagename) and updatecount.php (frompackagename, clickedpackagename):
//   count per package and answer {"success":1,"count":N}.
// GET icon.png: the one icon, a purple circle, that every app_icon points at.
package adsservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdsService {

    private static final String FOLDER = "stubs/ads-service/";

    private final HttpServer server;
    private final Map<String, Integer> counts = new HashMap<>();
    // Every form posted, with its page under "page", for the tests to read.
    public final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public AdsService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new AdsService(port).start();
        System.out.println("Ads service stand-in on http://localhost:" + port + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring(1);
        if (page.equals("icon.png")) {
            reply(exchange, 200, "image/png", Files.readAllBytes(Paths.get(FOLDER + "icon.png")));
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        form.put("page", page);
        posts.add(form);
        String json;
        if (page.equals("getad.php")) {
            json = ads(form.get("packagename"), "http://" + exchange.getRequestHeaders().getFirst("Host") + "/icon.png");
        } else if (page.equals("updatedownloadcount.php")) {
            json = count("download " + form.get("packagename"));
        } else if (page.equals("updatecount.php")) {
            json = count("click " + form.get("frompackagename") + " " + form.get("clickedpackagename"));
        } else {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        reply(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private String ads(String askingPackage, String iconUrl) throws IOException {
        StringBuilder data = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get(FOLDER + "apps.tsv"), StandardCharsets.UTF_8)) {
            String[] app = line.split("\t");
            if (app.length < 2 || app[1].equals(askingPackage)) continue;
            if (data.length() > 0) data.append(',');
            data.append("{\"app_name\":\"").append(app[0]).append("\",\"package_name\":\"").append(app[1])
                    .append("\",\"app_icon\":\"").append(iconUrl).append("\"}");
        }
        if (data.length() == 0) return "{\"success\":0}";
        return "{\"success\":1,\"data\":[" + data + "]}";
    }

    private synchronized String count(String key) {
        Integer count = counts.get(key);
        count = (count == null) ? 1 : count + 1;
        counts.put(key, count);
        return "{\"success\":1,\"count\":" + count + "}";
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
