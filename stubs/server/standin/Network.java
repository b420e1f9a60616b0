// Stand-in for the real servers, for tests and local runs: the road network of network.txt and the
// routes, fares and times that StandInServer's pages show.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Network {

    /** Fare factor per vehicle type 1-5 (軽・二輪, 普通車, 中型車, 大型車, 特大車); index 0 unused. */
    static final double[] TYPE_FACTOR = {0, 0.8, 1.0, 1.2, 1.65, 2.75};
    static final String[] TYPE_NAME = {"", "軽・二輪", "普通車", "中型車", "大型車", "特大車"};

    /** A route is dropped when it is longer than this many times the shortest one. */
    static final double DETOUR = 1.5;

    static final class Road {
        final String code;
        final String name;
        final List<Integer> areas = new ArrayList<>();
        final double speed;
        final double rate;
        final TreeMap<Double, Point> points = new TreeMap<>();

        Road(String code, String name, double speed, double rate) {
            this.code = code;
            this.name = name;
            this.speed = speed;
            this.rate = rate;
        }

        /** The name without its number, e.g. "東名" for "E1 東名". */
        String shortName() {
            return name.substring(name.indexOf(' ') + 1);
        }
    }

    /** An interchange (code not null) or a junction (code null). */
    static final class Point {
        final String code;
        final String name;
        final String reading;
        final int pref;
        final double lat;
        final double lng;
        final List<Edge> edges = new ArrayList<>();

        Point(String code, String name, String reading, int pref, double lat, double lng) {
            this.code = code;
            this.name = name;
            this.reading = reading;
            this.pref = pref;
            this.lat = lat;
            this.lng = lng;
        }

        /** Codes under 100000 are on the map only. */
        boolean listed() {
            return code != null && Integer.parseInt(code) >= 100000;
        }
    }

    record Edge(Point to, Road road, double km) {
    }

    /** A toll road (url set) or a place for the geocoder (url null). */
    record Spot(String name, double lat, double lng, String url) {
    }

    /** A part of a route on one road, from one stop to the next. */
    record Leg(Point from, Point to, Road road, double km) {
        double minutes() {
            return km / road.speed * 60;
        }
    }

    final Map<String, Road> roads = new LinkedHashMap<>();
    final Map<String, Point> ics = new LinkedHashMap<>();
    final List<Spot> tollRoads = new ArrayList<>();
    final List<Spot> places = new ArrayList<>();

    Network(InputStream in) throws IOException {
        Map<String, Point> junctions = new LinkedHashMap<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "R" -> {
                    Road road = new Road(f[1], f[2], Double.parseDouble(f[4]), Double.parseDouble(f[5]));
                    for (String area : f[3].split(",")) {
                        road.areas.add(Integer.parseInt(area));
                    }
                    roads.put(road.code, road);
                }
                case "I" -> {
                    Point ic = new Point(f[1], f[2], f[3], Integer.parseInt(f[4]),
                            Double.parseDouble(f[7]), Double.parseDouble(f[8]));
                    ics.put(ic.code, ic);
                    roads.get(f[5]).points.put(Double.parseDouble(f[6]), ic);
                }
                case "J" -> {
                    Point jct = junctions.computeIfAbsent(f[1], name -> new Point(null, name, "", 0, 0, 0));
                    roads.get(f[2]).points.put(Double.parseDouble(f[3]), jct);
                    roads.get(f[4]).points.put(Double.parseDouble(f[5]), jct);
                }
                case "T" -> tollRoads.add(new Spot(f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3]), f[4]));
                case "P" -> places.add(new Spot(f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3]), null));
                default -> throw new IOException("bad line: " + line);
            }
        }
        for (Road road : roads.values()) {
            Map.Entry<Double, Point> prev = null;
            for (Map.Entry<Double, Point> e : road.points.entrySet()) {
                if (prev != null) {
                    double km = e.getKey() - prev.getKey();
                    prev.getValue().edges.add(new Edge(e.getValue(), road, km));
                    e.getValue().edges.add(new Edge(prev.getValue(), road, km));
                }
                prev = e;
            }
        }
    }

    /**
     * Up to three routes from one IC to another, shortest first, each a list of legs. A pass rule
     * is a road code with mode 1 (must pass) or 2 (avoid); other modes are ignored. No route when
     * the codes are unknown or equal.
     */
    List<List<Leg>> routes(String fromCode, String toCode, String[] passRoads, int[] passModes) {
        Point from = ics.get(fromCode);
        Point to = ics.get(toCode);
        List<List<Leg>> found = new ArrayList<>();
        if (from == null || to == null || from == to) {
            return found;
        }
        Set<String> avoid = new HashSet<>();
        Set<String> must = new HashSet<>();
        for (int i = 0; i < passRoads.length; i++) {
            if (passModes[i] == 1) {
                must.add(passRoads[i]);
            } else if (passModes[i] == 2) {
                avoid.add(passRoads[i]);
            }
        }
        List<List<Edge>> paths = new ArrayList<>();
        walk(from, to, avoid, new ArrayList<>(), new HashSet<>(List.of(from)), paths);
        for (List<Edge> path : paths) {
            Set<String> used = new HashSet<>();
            path.forEach(e -> used.add(e.road().code));
            if (used.containsAll(must)) {
                found.add(legs(from, path));
            }
        }
        found.sort(Comparator.comparingDouble(Network::km));
        List<List<Leg>> routes = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (List<Leg> legs : found) {
            if (routes.size() < 3 && km(legs) <= km(found.get(0)) * DETOUR && names.add(name(legs))) {
                routes.add(legs);
            }
        }
        return routes;
    }

    /** Collects every simple path from at to the goal that keeps off the avoided roads. */
    private static void walk(Point at, Point goal, Set<String> avoid, List<Edge> path, Set<Point> seen,
            List<List<Edge>> paths) {
        if (at == goal) {
            paths.add(new ArrayList<>(path));
            return;
        }
        for (Edge e : at.edges) {
            if (avoid.contains(e.road().code) || !seen.add(e.to())) {
                continue;
            }
            path.add(e);
            walk(e.to(), goal, avoid, path, seen, paths);
            path.remove(path.size() - 1);
            seen.remove(e.to());
        }
    }

    /** Joins the edges of a path into one leg per stretch on the same road. */
    private static List<Leg> legs(Point from, List<Edge> path) {
        List<Leg> legs = new ArrayList<>();
        Point start = from;
        double km = 0;
        for (int i = 0; i < path.size(); i++) {
            Edge e = path.get(i);
            km += e.km();
            if (i == path.size() - 1 || path.get(i + 1).road() != e.road()) {
                legs.add(new Leg(start, e.to(), e.road(), km));
                start = e.to();
                km = 0;
            }
        }
        return legs;
    }

    static double km(List<Leg> legs) {
        return legs.stream().mapToDouble(Leg::km).sum();
    }

    static double minutes(List<Leg> legs) {
        return legs.stream().mapToDouble(Leg::minutes).sum();
    }

    /** The roads used, e.g. "東名→名神" (no spaces). */
    static String name(List<Leg> legs) {
        List<String> names = new ArrayList<>();
        legs.forEach(leg -> names.add(leg.road().shortName()));
        return String.join("→", names);
    }

    /** Normal fare in yen: 150 yen plus each road's rate per km, times the type's factor. */
    static int fare(List<Leg> legs, int type) {
        double base = 150 + legs.stream().mapToDouble(leg -> leg.km() * leg.road().rate).sum();
        return round10(base * TYPE_FACTOR[type]);
    }

    static int etcFare(List<Leg> legs, int type) {
        return round10(fare(legs, type) * 0.9);
    }

    private static int round10(double yen) {
        return (int) Math.round(yen / 10) * 10;
    }

    /** How much slower traffic is at an hour of the day. */
    static double rush(int hour) {
        if (hour >= 7 && hour <= 9) {
            return 1.35;
        } else if (hour >= 17 && hour <= 19) {
            return 1.4;
        } else if (hour >= 23 || hour <= 5) {
            return 1.0;
        }
        return 1.1;
    }

    /**
     * Predicted minutes for each leg. Each leg is slowed by the rush factor of the hour it starts.
     * When clock (minutes after midnight) is the arrival, the legs are worked out backwards from it.
     */
    static double[] predicted(List<Leg> legs, double clock, boolean arrival) {
        double[] minutes = new double[legs.size()];
        for (int k = 0; k < legs.size(); k++) {
            int i = arrival ? legs.size() - 1 - k : k;
            double normal = legs.get(i).minutes();
            double start = arrival ? clock - normal : clock;
            minutes[i] = normal * rush(hourOf(start));
            clock += arrival ? -minutes[i] : minutes[i];
        }
        return minutes;
    }

    static int hourOf(double clock) {
        return Math.floorMod(Math.round(clock), 1440) / 60;
    }
}
