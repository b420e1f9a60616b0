// Stand-in for the real servers (search.w-nexco.co.jp, www.roadmaker.example, maps.googleapis.com),
// for tests and local runs. One HTTPS server on 127.0.0.1 answers all three host names; every page
// is computed from the request and network.txt.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import standin.Network.Leg;
import standin.Network.Point;
import standin.Network.Road;
import standin.Network.Spot;

public final class StandInServer {

    /** Links per list page; longer lists go on with a 次候補 link. */
    static final int PAGE_SIZE = 10;

    /** Points within this many degrees of the centre are on igetic.php. */
    static final double NEAR = 0.4;

    /** The query keys that a route is computed from, carried on to detail.php. */
    static final String[] ROUTE_KEYS = {"si", "ei", "cartyp", "pass_c1", "pass_r1", "pass_c2", "pass_r2",
            "year_month", "day", "time", "min", "rev_flg"};

    private static boolean started;
    private static Network net;

    private StandInServer() {
    }

    /** Starts the server alone and keeps the JVM running until it is stopped. */
    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        Thread.currentThread().join();
    }

    /**
     * Starts the server once: creates the key store (also the client's trust store) when missing,
     * then serves HTTPS on 127.0.0.1 at port standin.port (443). A port already in use is taken as
     * this server started by another class loader.
     */
    public static synchronized void ensureStarted() {
        if (started) {
            return;
        }
        String store = Objects.requireNonNull(System.getProperty("javax.net.ssl.trustStore"),
                "javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        try {
            if (!new File(store).exists()) {
                createKeyStore(store, password);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            try (InputStream in = StandInServer.class.getResourceAsStream("/standin/network.txt")) {
                net = new Network(Objects.requireNonNull(in, "/standin/network.txt"));
            }
            HttpsServer server;
            try {
                server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.port", 443)), 0);
            } catch (BindException e) {
                started = true;
                return;
            }
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, task -> {
                Thread thread = new Thread(task, "standin");
                thread.setDaemon(true);
                return thread;
            }));
            // The dispatcher thread takes the daemon flag of the thread that starts the server, so
            // a daemon thread starts it and the JVM can still exit.
            Thread starter = new Thread(server::start, "standin-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            started = true;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("stand-in server start interrupted", e);
        }
    }

    private static void createKeyStore(String store, char[] password) throws IOException {
        new File(store).getAbsoluteFile().getParentFile().mkdirs();
        String pw = new String(password);
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost",
                "-ext", "SAN=dns:search.w-nexco.co.jp,dns:www.roadmaker.example,dns:maps.googleapis.com,dns:localhost",
                "-storetype", "PKCS12", "-keystore", store, "-storepass", pw, "-keypass", pw)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed for " + store);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("keytool interrupted", e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String raw = Objects.requireNonNullElse(exchange.getRequestURI().getRawQuery(), "");
        String type = "text/html; charset=UTF-8";
        String body;
        int status = 200;
        try {
            Map<String, String> q = query(raw, path.equals("/mobile/index.php"));
            switch (path) {
                case "/mobile/ref_road.php" -> body = refRoad(q, raw);
                case "/mobile/ref_ic.php" -> body = refIc(q, raw);
                case "/mobile/index.php" -> body = index(q);
                case "/mobile/result.php" -> body = result(q);
                case "/mobile/detail.php" -> body = detail(q);
                case "/mobile/time_detail.php" -> body = timeDetail(q);
                case "/highwaynavi/app/igetic.php" -> {
                    body = igetic(q);
                    type = "text/plain; charset=UTF-8";
                }
                // Only the JSON form is served; a request for the real API's XML form,
                // /maps/api/geocode/xml, falls to the 404 below.
                case "/maps/api/geocode/json" -> {
                    body = geocode(q);
                    type = "application/json; charset=UTF-8";
                }
                default -> {
                    body = "not found";
                    type = "text/plain; charset=UTF-8";
                    status = 404;
                }
            }
        } catch (RuntimeException e) {
            body = "stand-in error: " + e;
            type = "text/plain; charset=UTF-8";
            status = 500;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Decodes the query; sw and ew on index.php are Shift_JIS, the rest UTF-8. Empty pieces are skipped. */
    private static Map<String, String> query(String raw, boolean shiftJisNames) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String piece : raw.split("&")) {
            if (piece.isEmpty()) {
                continue;
            }
            int eq = piece.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? piece : piece.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : piece.substring(eq + 1);
            Charset charset = shiftJisNames && (key.equals("sw") || key.equals("ew"))
                    ? Charset.forName("Shift_JIS") : StandardCharsets.UTF_8;
            q.put(key, URLDecoder.decode(value, charset));
        }
        return q;
    }

    private static int num(Map<String, String> q, String key, int otherwise) {
        try {
            return Integer.parseInt(q.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    private static String link(String href, String text) {
        return "<a href=\"" + href.replace("&", "&amp;") + "\">" + text + "</a>";
    }

    // ---- IC pickers ----

    private static String refRoad(Map<String, String> q, String raw) {
        int area = num(q, "an", 0);
        List<String> links = net.roads.values().stream().filter(road -> road.areas.contains(area))
                .map(road -> link("ref_ic.php?s=1&v=1&rn=" + road.code, road.name)).collect(Collectors.toList());
        return listPage("路線選択", "ref_road.php", raw, num(q, "pg", 0), links);
    }

    /** ICs of a road (rn), of a prefecture (tn) or whose reading starts with a kana (let). */
    private static String refIc(Map<String, String> q, String raw) {
        List<Point> found = new ArrayList<>();
        if (q.containsKey("rn")) {
            Road road = net.roads.get(q.get("rn"));
            if (road != null) {
                found.addAll(road.points.values());
            }
        } else if (q.containsKey("tn")) {
            int pref = num(q, "tn", 0);
            net.ics.values().stream().filter(ic -> ic.pref == pref).forEach(found::add);
        } else if (q.containsKey("let")) {
            String letter = baseKana(q.get("let"));
            net.ics.values().stream().filter(ic -> baseKana(ic.reading).equals(letter))
                    .sorted(Comparator.comparing(ic -> ic.reading)).forEach(found::add);
        }
        List<String> links = found.stream().filter(Point::listed)
                .map(ic -> link("index.php?si=" + ic.code, ic.name)).collect(Collectors.toList());
        return listPage("IC選択", "ref_ic.php", raw, num(q, "pg", 0), links);
    }

    /** The first letter without its voicing mark, so that ご is listed under こ and ぱ under は. */
    private static String baseKana(String text) {
        return text.isEmpty() ? "" : Normalizer.normalize(text.substring(0, 1), Normalizer.Form.NFD).substring(0, 1);
    }

    /** One page of links; a 次候補 link (same query, pg + 1) when more follow. */
    private static String listPage(String title, String file, String raw, int pg, List<String> links) {
        StringBuilder body = new StringBuilder();
        int first = pg * PAGE_SIZE;
        for (int i = Math.max(first, 0); i < Math.min(first + PAGE_SIZE, links.size()); i++) {
            body.append(links.get(i)).append("<br>");
        }
        if (first + PAGE_SIZE < links.size()) {
            List<String> pieces = new ArrayList<>();
            for (String piece : raw.split("&")) {
                if (!piece.isEmpty() && !piece.startsWith("pg=")) {
                    pieces.add(piece);
                }
            }
            pieces.add("pg=" + (pg + 1));
            body.append(link(file + "?" + String.join("&", pieces), "次候補"));
        }
        return page(title, body.toString());
    }

    // ---- name lookup ----

    private static String index(Map<String, String> q) {
        List<Point> from = lookup(q.get("sw"), q.get("si"), "2");
        List<Point> to = lookup(q.get("ew"), q.get("ei"), "1");
        String sides = side("出発IC", "si", from) + side("到着IC", "ei", to);
        StringBuilder types = new StringBuilder();
        for (int t = 1; t <= 5; t++) {
            types.append("<option value=\"").append(t).append("\">").append(Network.TYPE_NAME[t]).append("</option>");
        }
        String form = sides + "<p>車種 <select name=\"cartyp\">" + types + "</select></p>";
        if (from.size() == 1 && to.size() == 1) {
            return page("検索条件設定", "<form action=\"result.php\"><p>検索条件設定</p>" + form
                    + "<input type=\"submit\" value=\"検索\"></form>");
        }
        return page("IC選択", "<form action=\"index.php\">" + form + "<input type=\"submit\" value=\"次へ\"></form>");
    }

    /**
     * ICs whose name contains the typed name (listed ones only), else the IC with the code. The code
     * "held" (si=2, ei=1) stands for a side that the app already holds and is answered as it is.
     */
    private static List<Point> lookup(String name, String code, String held) {
        List<Point> found = new ArrayList<>();
        if (name != null) {
            net.ics.values().stream().filter(ic -> ic.listed() && !name.isEmpty() && ic.name.contains(name))
                    .forEach(found::add);
        } else if (held.equals(code)) {
            found.add(new Point(code, "指定済み", null, 0, 0, 0));
        } else if (code != null && net.ics.containsKey(code)) {
            found.add(net.ics.get(code));
        }
        return found;
    }

    private static String side(String label, String field, List<Point> found) {
        if (found.isEmpty()) {
            return "<p>" + label + " ICが存在しませんでした</p>";
        } else if (found.size() == 1) {
            return "<p>" + label + " " + found.get(0).name + "<input type=\"hidden\" name=\"" + field
                    + "\" value=\"" + found.get(0).code + "\"></p>";
        }
        StringBuilder select = new StringBuilder("<p>" + label + " <select name=\"" + field + "\">");
        for (Point ic : found) {
            select.append("<option value=\"").append(ic.code).append("\">").append(ic.name).append("</option>");
        }
        return select.append("</select></p>").toString();
    }

    // ---- routes ----

    /** The routes for the query, sorted by srttyp: 0 fare, 1 distance, 2 predicted time. */
    private static List<List<Leg>> routes(Map<String, String> q) {
        String[] roads = {passRoad(q.get("pass_r1")), passRoad(q.get("pass_r2"))};
        int[] modes = {num(q, "pass_c1", 0), num(q, "pass_c2", 0)};
        List<List<Leg>> routes = net.routes(q.get("si"), q.get("ei"), roads, modes);
        int type = carType(q);
        double clock = clock(q, "time", "min");
        boolean arrival = arrival(q);
        Comparator<List<Leg>> order = switch (num(q, "srttyp", 0)) {
            case 1 -> Comparator.comparingDouble(Network::km);
            case 2 -> Comparator.comparingDouble(legs -> sum(Network.predicted(legs, clock, arrival)));
            default -> Comparator.comparingInt(legs -> Network.fare(legs, type));
        };
        routes.sort(order);
        return routes;
    }

    /** The app sends "G" + its road code ("GG1010"); "G0" is none. */
    private static String passRoad(String value) {
        return value == null ? "" : value.substring(value.startsWith("G") ? 1 : 0);
    }

    private static int carType(Map<String, String> q) {
        int type = num(q, "cartyp", 2);
        return type >= 1 && type <= 5 ? type : 2;
    }

    private static double clock(Map<String, String> q, String hour, String minute) {
        return num(q, hour, 0) * 60 + num(q, minute, 0);
    }

    private static boolean arrival(Map<String, String> q) {
        return "1".equals(q.get("rev_flg"));
    }

    private static double sum(double[] values) {
        double total = 0;
        for (double v : values) {
            total += v;
        }
        return total;
    }

    /** The query that gives the same routes, with srttyp and more keys appended. */
    private static String routeQuery(Map<String, String> q, String more) {
        List<String> pieces = new ArrayList<>();
        for (String key : ROUTE_KEYS) {
            if (q.containsKey(key)) {
                pieces.add(key + "=" + URLEncoder.encode(q.get(key), StandardCharsets.UTF_8));
            }
        }
        return String.join("&", pieces) + more;
    }

    private static String yen(int yen) {
        return String.format(Locale.ROOT, "%,d円", yen);
    }

    private static String km(double km) {
        return String.format(Locale.ROOT, "%.1fkm", km);
    }

    private static String duration(double minutes) {
        long m = Math.round(minutes);
        return m >= 60 ? m / 60 + "時間" + m % 60 + "分" : m + "分";
    }

    private static String timeOfDay(double clock) {
        long m = Math.floorMod(Math.round(clock), 1440);
        return String.format(Locale.ROOT, "%02d時%02d分", m / 60, m % 60);
    }

    private static String title(Map<String, String> q) {
        return net.ics.get(q.get("si")).name + " → " + net.ics.get(q.get("ei")).name;
    }

    private static String noRoute() {
        return page("検索結果", "<p>経路が見つかりませんでした。</p>");
    }

    private static String result(Map<String, String> q) {
        List<List<Leg>> routes = routes(q);
        if (routes.isEmpty()) {
            return noRoute();
        }
        int type = carType(q);
        int sort = num(q, "srttyp", 0);
        StringBuilder body = new StringBuilder("<p>" + title(q) + " " + Network.TYPE_NAME[type] + "</p>");
        if (routes.size() == 1) {
            List<Leg> legs = routes.get(0);
            body.append("<p>ルート ").append(yen(Network.fare(legs, type))).append(' ').append(km(Network.km(legs)))
                    .append(' ').append(duration(Network.minutes(legs))).append(' ').append(Network.name(legs))
                    .append(' ').append(link("detail.php?" + routeQuery(q, "&srttyp=" + sort + "&no=0"), "詳細"))
                    .append("</p>");
            return page("検索結果", body.toString());
        }
        body.append("<p>").append(link("?" + routeQuery(q, "&srttyp=0"), "料金順")).append(' ')
                .append(link("?" + routeQuery(q, "&srttyp=1"), "距離順")).append(' ')
                .append(link("?" + routeQuery(q, "&srttyp=2"), "時間順")).append("</p>");
        double clock = clock(q, "time", "min");
        for (int i = 0; i < routes.size(); i++) {
            List<Leg> legs = routes.get(i);
            body.append("<p>").append(i + 1).append(". ")
                    .append(link("detail.php?" + routeQuery(q, "&srttyp=" + sort + "&no=" + i), "詳細")).append(' ')
                    .append(yen(Network.fare(legs, type))).append(' ').append(km(Network.km(legs))).append(' ')
                    .append(duration(sum(Network.predicted(legs, clock, arrival(q))))).append(' ')
                    .append(Network.name(legs)).append("</p>");
        }
        return page("検索結果", body.toString());
    }

    /** The route numbered no among the query's routes, or null when there is none. */
    private static List<Leg> chosenRoute(Map<String, String> q) {
        List<List<Leg>> routes = routes(q);
        int no = num(q, "no", 0);
        return no < 0 || no >= routes.size() ? null : routes.get(no);
    }

    /**
     * One route in detail. The body is one pre block so that the client's re-serialised HTML keeps
     * the pieces between the hr and br tags free of added line breaks: header, conditions, summary,
     * heading, stops with arrival times, footer.
     */
    private static String detail(Map<String, String> q) {
        List<Leg> legs = chosenRoute(q);
        if (legs == null) {
            return noRoute();
        }
        int type = carType(q);
        boolean arrival = arrival(q);
        double clock = clock(q, "time", "min");
        double[] predicted = Network.predicted(legs, clock, arrival);
        double normal = Network.minutes(legs);
        double total = sum(predicted);
        String[] date = q.getOrDefault("year_month", "").split("_");
        String hr = "<hr size=\"1\">";
        StringBuilder body = new StringBuilder("<pre>").append(title(q)).append(hr)
                .append(date[0]).append('年').append(date.length > 1 ? date[1] : "").append('月')
                .append(q.getOrDefault("day", "")).append("日 ").append(timeOfDay(clock))
                .append(arrival ? "到着" : "出発").append(' ').append(Network.TYPE_NAME[type]).append(hr)
                .append(Network.name(legs)).append(' ').append(km(Network.km(legs)))
                .append("<br>通常所要時間：<br>").append(duration(normal))
                .append("<br>予測所要時間：<br>").append(total > normal + 0.5
                        ? "<font color=\"red\">" + duration(total) + "</font>" : duration(total))
                .append("<br>通常料金：<br>").append(yen(Network.fare(legs, type)))
                .append("<br>ETC料金：<br>").append(yen(Network.etcFare(legs, type)))
                .append(hr).append("経路").append(hr);
        double at = arrival ? clock - total : clock;
        body.append('○').append(legs.get(0).from().name).append(" (").append(timeOfDay(at)).append(')');
        for (int i = 0; i < legs.size(); i++) {
            Leg leg = legs.get(i);
            at += predicted[i];
            body.append("<br>").append(leg.road().name).append("<br>").append(km(leg.km()))
                    .append("<br>").append(duration(leg.minutes())).append(" 予測[")
                    .append(duration(predicted[i] - leg.minutes())).append(']')
                    .append("<br>○").append(leg.to().name).append(" (").append(timeOfDay(at)).append(')');
        }
        body.append(hr).append("料金と所要時間は目安です。</pre>");
        return page("ルート詳細", body.toString());
    }

    /** The predicted time of one route for the departure in sl_time and sl_min. */
    private static String timeDetail(Map<String, String> q) {
        List<Leg> legs = chosenRoute(q);
        if (legs == null) {
            return noRoute();
        }
        double start = clock(q, "sl_time", "sl_min");
        double total = sum(Network.predicted(legs, start, false));
        return page("所要時間予測", "<p>" + title(q) + "</p><p>出発 " + timeOfDay(start) + "</p><p>予測所要時間："
                + duration(total) + "</p><p>到着 " + timeOfDay(start + total) + "</p>");
    }

    // ---- map ----

    /** Header line, then name#&%lat#&%lng#&%snippet for each IC and toll road near the centre. */
    private static String igetic(Map<String, String> q) {
        double lat = parse(q.get("lat"));
        double lng = parse(q.get("lng"));
        StringBuilder text = new StringBuilder("name#&%lat#&%lng#&%code or fare table\n");
        for (Point ic : net.ics.values()) {
            if (Math.abs(ic.lat - lat) <= NEAR && Math.abs(ic.lng - lng) <= NEAR) {
                text.append(ic.name).append("#&%").append(ic.lat).append("#&%").append(ic.lng).append("#&%")
                        .append(ic.code).append('\n');
            }
        }
        for (Spot toll : net.tollRoads) {
            if (Math.abs(toll.lat() - lat) <= NEAR && Math.abs(toll.lng() - lng) <= NEAR) {
                text.append(toll.name()).append("#&%").append(toll.lat()).append("#&%").append(toll.lng())
                        .append("#&%").append(toll.url()).append('\n');
            }
        }
        return text.toString();
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException | NullPointerException e) {
            return Double.NaN;
        }
    }

    /** One result per place whose name contains the address. */
    private static String geocode(Map<String, String> q) {
        // Only address is read. The real Geocoding API also takes latlng for reverse lookups and
        // components filters, and answers INVALID_REQUEST when none is given; here a missing or
        // empty address just gives ZERO_RESULTS. A key parameter is ignored, while the real
        // service answers REQUEST_DENIED without a valid one.
        String address = q.getOrDefault("address", "");
        List<String> results = new ArrayList<>();
        for (Spot place : net.places) {
            // A place matches when its name contains the address text, so a query of 東京 returns
            // every listed place whose name includes 東京; the real service geocodes free-form
            // addresses instead of matching names from a fixed list.
            if (!address.isEmpty() && place.name().contains(address)) {
                // Each result carries a single address component holding only long_name, plus the
                // location. Real results also have formatted_address, place_id and types,
                // short_name and types on each component, and location_type and viewport under
                // geometry.
                results.add("{\"address_components\":[{\"long_name\":\"" + place.name() + "\"}],"
                        + "\"geometry\":{\"location\":{\"lat\":" + place.lat() + ",\"lng\":" + place.lng() + "}}}");
            }
        }
        // Only OK and ZERO_RESULTS occur here; the real API can also answer OVER_QUERY_LIMIT,
        // REQUEST_DENIED, INVALID_REQUEST or UNKNOWN_ERROR.
        return "{\"status\":\"" + (results.isEmpty() ? "ZERO_RESULTS" : "OK") + "\",\"results\":["
                + String.join(",", results) + "]}";
    }
}
