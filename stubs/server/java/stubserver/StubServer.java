/*
 * Stand-in server for what the app can't reach here: the weather provider, its place search and
 * the app's registration backend. It listens on localhost over plain http, on the port that
 * AppUtils.weather_url, AppUtils.search_url and R.string.register name, and computes every answer
 * per request from the places of places.tsv beside it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the provider, no key parameter is read and nothing is observed or forecast. Each place is
 * one fixed row of the table, loaded once when the server starts. Every day and hour of a forecast
 * is worked out from that row by formula.
 */
public class StubServer {

    public static final int PORT = 8642;
    private static final String[] POINTS = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW",
            "NW", "NNW" };
    private static StubServer running;

    private final HttpServer server;
    private final List<String[]> places = new ArrayList<String[]>();
    private final List<Map<String, String>> registrations = new ArrayList<Map<String, String>>();

    /** Starts the server once for this process and gives the one running. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer(new File("stubs/server/places.tsv"));
        }
        return running;
    }

    private StubServer(File data) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && line.trim().length() > 0) {
                places.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/premium/v1/weather.ashx", handler(new Answer() {
            public String answer(Map<String, String> query, Map<String, String> form) throws JSONException {
                return weather(query);
            }
        }));
        server.createContext("/premium/v1/search.ashx", handler(new Answer() {
            public String answer(Map<String, String> query, Map<String, String> form) throws JSONException {
                return search(query.get("query"));
            }
        }));
        server.createContext("/signup.php", handler(new Answer() {
            public String answer(Map<String, String> query, Map<String, String> form) throws JSONException {
                return signup(form);
            }
        }));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The devices that registered, each with the form fields it posted. */
    public synchronized List<Map<String, String>> registrations() {
        return new ArrayList<Map<String, String>>(registrations);
    }

    private interface Answer {
        String answer(Map<String, String> query, Map<String, String> form) throws JSONException;
    }

    private HttpHandler handler(final Answer answer) {
        return new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                try (InputStream in = exchange.getRequestBody()) {
                    String form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    body = answer.answer(params(exchange.getRequestURI().getRawQuery()), params(form)).getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        };
    }

    private static Map<String, String> params(String text) {
        Map<String, String> params = new HashMap<String, String>();
        if (text != null && text.length() > 0) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String error(String msg) throws JSONException {
        JSONObject data = new JSONObject().put("error", new JSONArray().put(new JSONObject().put("msg", msg)));
        return new JSONObject().put("data", data).toString();
    }

    private static JSONArray value(String value) throws JSONException {
        return new JSONArray().put(new JSONObject().put("value", value));
    }

    /** The place a weather query names: "lat,lon" gives the nearest, a name its first part. */
    private String[] find(String q) {
        if (q == null) {
            return null;
        }
        String[] parts = q.split(",");
        if (parts.length == 2 && parts[0].trim().matches("-?[0-9.]+") && parts[1].trim().matches("-?[0-9.]+")) {
            double lat = Double.parseDouble(parts[0]), lon = Double.parseDouble(parts[1]);
            String[] nearest = null;
            double best = Double.MAX_VALUE;
            for (String[] place : places) {
                double dLat = lat - Double.parseDouble(place[3]);
                double dLon = (lon - Double.parseDouble(place[4])) * Math.cos(Math.toRadians(lat));
                if (dLat * dLat + dLon * dLon < best) {
                    best = dLat * dLat + dLon * dLon;
                    nearest = place;
                }
            }
            return nearest;
        }
        for (String[] place : places) {
            if (place[0].equalsIgnoreCase(parts[0].trim())) {
                return place;
            }
        }
        return null;
    }

    private String search(String text) throws JSONException {
        JSONArray result = new JSONArray();
        for (String[] place : places) {
            if (text != null && text.trim().length() > 0 && place[0].toLowerCase(Locale.US).contains(text.trim().toLowerCase(Locale.US))) {
                result.put(new JSONObject().put("areaName", value(place[0])).put("country", value(place[1])).put("region", value(place[2]))
                        .put("latitude", place[3]).put("longitude", place[4]));
            }
        }
        if (result.length() == 0) {
            return error("Unable to find any matching weather location to the query submitted!");
        }
        return new JSONObject().put("search_api", new JSONObject().put("result", result)).toString();
    }

    private synchronized String signup(Map<String, String> form) throws JSONException {
        String deviceId = form.get("device_id");
        if (deviceId == null || deviceId.length() == 0) {
            return new JSONObject().put("success", 0).toString();
        }
        registrations.add(form);
        // No giveaway runs here: type "1" would carry a code that unlocks the app.
        return new JSONObject().put("success", 1).put("details", new JSONObject().put("type", "0")).toString();
    }

    private String weather(Map<String, String> query) throws JSONException {
        String[] place = find(query.get("q"));
        if (place == null) {
            return error("Unable to find any matching weather location to the query submitted!");
        }
        int days = query.containsKey("num_of_days") ? Integer.parseInt(query.get("num_of_days")) : 1;
        double lat = Double.parseDouble(place[3]), lon = Double.parseDouble(place[4]);
        int temp = Integer.parseInt(place[5]), humidity = Integer.parseInt(place[6]), wind = Integer.parseInt(place[7]);
        int degree = Integer.parseInt(place[8]);

        SimpleDateFormat utc = new SimpleDateFormat("hh:mm a", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject current = new JSONObject().put("observation_time", utc.format(new Date()))
                .put("temp_C", "" + temp).put("temp_F", "" + fahrenheit(temp))
                .put("FeelsLikeC", "" + Math.round(feelsLike(temp, humidity, wind))).put("FeelsLikeF", "" + fahrenheit(feelsLike(temp, humidity, wind)))
                .put("humidity", place[6]).put("pressure", place[9]).put("visibility", place[10]).put("cloudcover", place[11])
                .put("precipMM", place[12]).put("weatherCode", place[14]).put("winddirDegree", place[8]).put("winddir16Point", point(degree))
                .put("windspeedKmph", place[7]).put("windspeedMiles", "" + Math.round(wind * 0.621371))
                .put("weatherDesc", value(place[16])).put("weatherIconUrl", value(icon(place[15])));

        JSONArray weather = new JSONArray();
        LocalDate today = LocalDate.now();
        for (int d = 0; d < days; d++) {
            LocalDate date = today.plusDays(d);
            // A forecast day's mean is the table temperature shifted by −2 to 2, using the name's
            // length and the day number: a six-letter name on day 1 gives (6 + 7) % 5 − 2 = 1.
            int mean = temp + (place[0].length() + d * 7) % 5 - 2;
            JSONArray hourly = new JSONArray();
            for (int time = 0; time <= 2100; time += 300) {
                // Hours follow a cosine around that mean, peaking at 1500 with mean + 4, which
                // matches maxtempC. At time 300 the angle is 2π·(3 − 15)/24 = −π, so the slot is
                // mean − 4, which matches mintempC.
                int slotTemp = (int) Math.round(mean + 4 * Math.cos(2 * Math.PI * (time / 100 - 15) / 24.0));
                boolean night = time < 600 || time > 1800;
                String symbol = night && place[15].contains("sunny") ? "wsymbol_0008_clear_sky_night" : place[15];
                double dewPoint = dewPoint(slotTemp, humidity);
                hourly.put(new JSONObject().put("time", "" + time).put("tempC", "" + slotTemp).put("tempF", "" + fahrenheit(slotTemp))
                        .put("humidity", place[6]).put("pressure", place[9]).put("visibility", place[10])
                        .put("windspeedKmph", place[7]).put("windspeedMiles", "" + Math.round(wind * 0.621371))
                        .put("winddirDegree", place[8]).put("winddir16Point", point(degree))
                        .put("DewPointC", "" + Math.round(dewPoint)).put("DewPointF", "" + fahrenheit(dewPoint))
                        .put("weatherDesc", value(symbol.equals(place[15]) ? place[16] : "Clear")).put("weatherIconUrl", value(icon(symbol))));
            }
            weather.put(new JSONObject().put("date", date.toString()).put("astronomy", new JSONArray().put(astronomy(lat, date)))
                    .put("maxtempC", "" + (mean + 4)).put("maxtempF", "" + fahrenheit(mean + 4))
                    .put("mintempC", "" + (mean - 4)).put("mintempF", "" + fahrenheit(mean - 4))
                    .put("uvIndex", place[13]).put("hourly", hourly));
        }

        JSONObject area = new JSONObject().put("areaName", value(place[0])).put("country", value(place[1])).put("region", value(place[2]))
                .put("latitude", place[3]).put("longitude", place[4]);
        JSONObject data = new JSONObject().put("current_condition", new JSONArray().put(current))
                .put("nearest_area", new JSONArray().put(area)).put("weather", weather);
        return new JSONObject().put("data", data).toString();
    }

    private static String icon(String symbol) {
        return "http://localhost:" + PORT + "/images/wsymbol/" + symbol + ".png";
    }

    private static long fahrenheit(double celsius) {
        return Math.round(celsius * 9 / 5 + 32);
    }

    private static String point(int degree) {
        return POINTS[(int) Math.round(degree / 22.5) % 16];
    }

    /** Magnus formula. */
    private static double dewPoint(double celsius, int humidity) {
        double gamma = Math.log(humidity / 100.0) + 17.62 * celsius / (243.12 + celsius);
        return 243.12 * gamma / (17.62 - gamma);
    }

    /** Apparent temperature from temperature, humidity and wind. */
    private static double feelsLike(double celsius, int humidity, int windKmph) {
        double vapour = humidity / 100.0 * 6.105 * Math.exp(17.27 * celsius / (237.7 + celsius));
        return celsius + 0.33 * vapour - 0.70 * windKmph / 3.6 - 4.00;
    }

    /** Sunrise and sunset in local solar time from the latitude and the day; the moon from its age. */
    private static JSONObject astronomy(double lat, LocalDate date) throws JSONException {
        double declination = -23.44 * Math.cos(2 * Math.PI * (date.getDayOfYear() + 10) / 365.0);
        double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(Math.toRadians(declination));
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15;
        double moonAge = ((date.toEpochDay() - LocalDate.of(2000, 1, 6).toEpochDay()) % 29.530588 + 29.530588) % 29.530588;
        // The moon rises after sunrise by its age as a share of a day, so at age 14.77, half the
        // cycle, it rises about 12 hours after sunrise. It always sets 12.4 hours after rising.
        double moonrise = 12 - halfDay + moonAge / 29.530588 * 24;
        return new JSONObject().put("sunrise", clock(12 - halfDay)).put("sunset", clock(12 + halfDay))
                .put("moonrise", clock(moonrise)).put("moonset", clock(moonrise + 12.4));
    }

    private static String clock(double hours) {
        int minutes = (int) Math.round((hours % 24) * 60) % (24 * 60);
        int hour = minutes / 60;
        return String.format(Locale.US, "%02d:%02d %s", hour % 12 == 0 ? 12 : hour % 12, minutes % 60, hour < 12 ? "AM" : "PM");
    }
}
