package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the config server (Dynacon): GET "/dynacon/config?country=XX&state=YY" answers the app's configs
 * from data/config/config.json (its "{base}" replaced by the server URL the request was sent to) with the region
 * part computed from the request: the country is allowed when data/config/regions.json lists it (else generalConfig
 * disables the app), and the state is the one asked for, or the country's default state when none ("NA") is given.
 */
class ConfigRoutes {

    static void register(StubServer s) {
        s.route("/dynacon", exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JsonObject regions = JsonParser.parseString(StubServer.data("config/regions.json")).getAsJsonObject();
            String country = query.getOrDefault("country", "").toUpperCase();
            String state = query.getOrDefault("state", "").toUpperCase();
            boolean allowed = regions.getAsJsonArray("allowedCountries").toString().contains("\"" + country + "\"");
            if (state.isEmpty() || state.equals("NA")) {
                JsonObject defaults = regions.getAsJsonObject("defaultStates");
                state = defaults.has(country) ? defaults.get(country).getAsString() : "NA";
            }
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            JsonObject config = JsonParser.parseString(StubServer.data("config/config.json").replace("{base}", base))
                    .getAsJsonObject();
            JsonObject region = new JsonObject();
            region.addProperty("countryCode", country);
            region.addProperty("stateCode", state);
            region.addProperty("regionAllowed", allowed);
            config.add("geoLocationData", region);
            config.getAsJsonObject("generalConfig").addProperty("enableApp", allowed);
            StubServer.send(exchange, 200, "application/json", config.toString());
        });
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }
}
