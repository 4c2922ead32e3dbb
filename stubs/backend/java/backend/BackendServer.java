/*
 * Stand-in for the app's backend, which cannot be had here: a small HTTP server answering the
 * Parse cloud functions the app calls (POST <server>/functions/<Name>, the parameters as a JSON
 * body, the reply as {"result": ...} or an error {"code": 141, "error": ...}). Its data sits in
 * stubs/backend/data; every reply is computed from the request.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {

    private static final Gson GSON = new Gson();
    private static final int ROWS_NEAR = 3;

    private final List<Map<String, Object>> places = load("places.json");
    private final List<Map<String, Object>> stations = load("stations.json");
    private final List<Map<String, Object>> alerts = load("alerts.json");
    private final List<Map<String, Object>> jpsOffices = load("jps.json");
    private final List<Map<String, Object>> riverCameras = load("rivercams.json");
    private final List<Map<String, Object>> roadCameras = load("roadcams.json");

    private final Map<String, String> userIdsByEmail = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> favouritesById = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** The statuses sent through the Twitter function, in order. */
    public final List<String> tweets = new CopyOnWriteArrayList<>();

    private HttpServer server;

    /** Serves on 127.0.0.1 at the port of the app's parse_server_url setting. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 1337);
        System.out.println("Backend stand-in listening");
    }

    /**
     * Any HTTP method is answered and request headers are ignored here. A Parse Server instead
     * requires the application id header and rejects a request without it.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        int status = 200;
        Object reply;
        try (Reader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            Map<String, Object> params = GSON.fromJson(body, new TypeToken<Map<String, Object>>() { }.getType());
            if (!path.contains("/functions/")) {
                throw new IllegalArgumentException("No such endpoint " + path);
            }
            reply = singleton("result", call(name, params == null ? new LinkedHashMap<>() : params));
        } catch (RuntimeException ex) {
            status = 400;
            Map<String, Object> error = singleton("code", 141);
            error.put("error", String.valueOf(ex.getMessage()));
            reply = error;
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers one function call, as a request for it would be answered. */
    public Object call(String name, Map<String, Object> params) {
        switch (name) {
            case "Login":
                return userIdsByEmail.computeIfAbsent(text(params, "email"), email -> "U" + nextId.getAndIncrement());
            case "MainGet":
                return mainGet(number(params, "lat"), number(params, "long"));
            case "GeoGet":
                return geoGet(text(params, "address"));
            case "FavouriteSave":
                return favouriteSave(params);
            case "FavouriteDelete":
                return favouritesById.remove(text(params, "id")) != null ? "0" : "-1";
            case "FavouriteGet":
                return favouriteGet(text(params, "id"));
            case "FavouriteDetailGet":
                return forecastNow(nearest(stations, number(params, "lat"), number(params, "long")));
            case "AlertsGet":
                return alertsGet();
            case "RoadGet":
                return roadCameras;
            case "Twitter":
                tweets.add(text(params, "status"));
                return "OK";
            default:
                throw new IllegalArgumentException("No such function " + name);
        }
    }

    private Map<String, Object> mainGet(double lat, double lng) {
        Map<String, Object> station = nearest(stations, lat, lng);
        Map<String, Object> forecast = singleton("now", forecastNow(station));
        forecast.put("day", forecastDay(station));
        forecast.put("week", forecastWeek(station));

        List<Object> nearAlerts = new ArrayList<>();
        for (Map<String, Object> alert : nearestFirst(alerts, lat, lng, "Lat", "Long")) {
            nearAlerts.add(alert(alert));
        }
        List<Object> contacts = new ArrayList<>();
        for (Map<String, Object> office : nearestFirst(jpsOffices, lat, lng, "lat", "lng")) {
            Map<String, Object> contact = singleton("name", office.get("name"));
            contact.put("tel", office.get("tel"));
            contact.put("distance", distanceKm(lat, lng, office, "lat", "lng"));
            contacts.add(contact);
        }
        List<Object> cameras = new ArrayList<>();
        for (Map<String, Object> camera : nearestFirst(riverCameras, lat, lng, "lat", "lng")) {
            Map<String, Object> row = singleton("Url", camera.get("Url"));
            row.put("Name", camera.get("Name"));
            row.put("Distance", distanceKm(lat, lng, camera, "lat", "lng"));
            cameras.add(row);
        }

        Map<String, Object> result = singleton("Forecast", forecast);
        result.put("Alerts", nearAlerts);
        result.put("JPSContacts", contacts);
        result.put("RiverCamera", cameras);
        return result;
    }

    private Map<String, Object> geoGet(String address) {
        for (Map<String, Object> place : places) {
            String name = ((String) place.get("name")).toLowerCase();
            if (address.toLowerCase().contains(name)) {
                Map<String, Object> point = singleton("lat", place.get("lat"));
                point.put("lng", place.get("lng"));
                return point;
            }
        }
        throw new IllegalArgumentException("Unknown place: " + address);
    }

    private String favouriteSave(Map<String, Object> params) {
        String id = "F" + nextId.getAndIncrement();
        Map<String, Object> favourite = singleton("ObjectId", id);
        favourite.put("Address", text(params, "address"));
        favourite.put("Lat", number(params, "lat"));
        favourite.put("Long", number(params, "long"));
        favourite.put("user", text(params, "id"));
        favouritesById.put(id, favourite);
        return id;
    }

    private List<Object> favouriteGet(String userId) {
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> favourite : favouritesById.values()) {
            if (favourite.get("user").equals(userId)) {
                Map<String, Object> row = new LinkedHashMap<>(favourite);
                row.remove("user");
                result.add(row);
            }
        }
        return result;
    }

    private List<Object> alertsGet() {
        List<Map<String, Object>> sorted = new ArrayList<>(alerts);
        sorted.sort(Comparator.comparingDouble(alert -> number(alert, "hoursAgo")));
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> alert : sorted) {
            result.add(alert(alert));
        }
        return result;
    }

    /** An alert as the app reads it: its time made from how many hours ago it was raised. */
    private Map<String, Object> alert(Map<String, Object> source) {
        Map<String, Object> alert = new LinkedHashMap<>(source);
        long time = System.currentTimeMillis() - (long) (number(source, "hoursAgo") * 3600000L);
        alert.remove("hoursAgo");
        alert.put("DateTime", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(time)));
        alert.put("Lat", String.valueOf(source.get("Lat")));
        alert.put("Long", String.valueOf(source.get("Long")));
        return alert;
    }

    private Map<String, Object> forecastNow(Map<String, Object> station) {
        Map<String, Object> hour = forecastDay(station).get(0);
        Map<String, Object> now = singleton("RainPtg", hour.get("RainPtg"));
        now.put("Description", hour.get("Desc"));
        now.put("Icon", hour.get("Icon"));
        return now;
    }

    /** 25 hours from the current one: the station's hourly pattern, by hour of day. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> forecastDay(Map<String, Object> station) {
        List<List<Object>> hourly = (List<List<Object>>) station.get("hourly");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        List<Map<String, Object>> day = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            List<Object> row = hourly.get(hourOfDay);
            Map<String, Object> hour = singleton("Time", calendar.getTimeInMillis() / 1000);
            hour.put("RainPtg", row.get(0));
            hour.put("Desc", row.get(2));
            hour.put("Icon", row.get(1) + (hourOfDay >= 7 && hourOfDay < 19 ? "-day" : "-night"));
            day.add(hour);
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }
        return day;
    }

    /** 8 days from today: the station's daily pattern, by day of week. */
    @SuppressWarnings("unchecked")
    private List<Object> forecastWeek(Map<String, Object> station) {
        List<List<Object>> daily = (List<List<Object>>) station.get("daily");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        List<Object> week = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            List<Object> row = daily.get(calendar.get(Calendar.DAY_OF_WEEK) - 1);
            Map<String, Object> day = singleton("Time", calendar.getTimeInMillis() / 1000);
            day.put("RainPtg", row.get(0));
            day.put("Icon", row.get(1));
            week.add(day);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return week;
    }

    private static Map<String, Object> nearest(List<Map<String, Object>> rows, double lat, double lng) {
        return nearestFirst(rows, lat, lng, "lat", "lng").get(0);
    }

    /** The ROWS_NEAR rows nearest the point, nearest first. */
    private static List<Map<String, Object>> nearestFirst(List<Map<String, Object>> rows, double lat, double lng,
                                                          String latKey, String lngKey) {
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparingDouble(row -> distanceKm(lat, lng, row, latKey, lngKey)));
        return sorted.subList(0, Math.min(ROWS_NEAR, sorted.size()));
    }

    /** Great-circle distance in km. */
    private static double distanceKm(double lat, double lng, Map<String, Object> row, String latKey, String lngKey) {
        double lat2 = Math.toRadians(number(row, latKey));
        double lat1 = Math.toRadians(lat);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(number(row, lngKey) - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, Object> singleton(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static double number(Map<String, Object> params, String key) {
        Object value = params.get(key);
        if (value == null) {
            throw new IllegalArgumentException("Missing " + key);
        }
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
    }

    private static String text(Map<String, Object> params, String key) {
        Object value = params.get(key);
        return value == null ? "" : value.toString();
    }

    private static List<Map<String, Object>> load(String file) {
        try (Reader reader = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/" + file), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, new TypeToken<List<Map<String, Object>>>() { }.getType());
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
