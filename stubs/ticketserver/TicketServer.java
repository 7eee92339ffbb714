/*
 * Replacement for the ticket operator's server, which can't be had here: a small working server
 * on localhost (JDK HttpServer) that speaks the app's protocol. It serves the station list, the
 * stations within reach, the messages and the online configuration from the files in
 * stubs/data, and computes its answers to the app's calls from each request and its own state:
 * routes and prices from the tariff (Tariff), orders kept under their reference, purchases made
 * from an order only once the payment stand-in has told it that the order is paid, rides stamped
 * on multi-ride cards, and cards given to and taken by another device.
 */
package ticketserver;

import com.albedor.android.wemlin.tickets.ui.util.CheckDigit;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.parser.JSONParser;
import net.minidev.json.parser.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/** The replacement ticket server. */
public final class TicketServer implements HttpHandler {

    /** The setting that holds the server's port; the app's configuration reads it too. */
    public static final String PORT_PROPERTY = "tickets.server.port";
    static final String[] DOCUMENTS = {"stations.json", "station_reach.json", "notifications_android.json",
            "configuration.json"};
    private static final long MINUTE = 60 * 1000L;
    private long clockOffset;
    private static final Set<String> CALLS = new LinkedHashSet<String>(Arrays.asList("/getTicketOffer",
            "/listRoutes", "/orderTickets", "/listTickets", "/activateTicket", "/giveTicket", "/takeTicket",
            "/cancelTicketTransfer", "/getActiveBackground", "/getBackgroundDetails"));

    private final HttpServer http;
    private final Map<String, String> documents = new HashMap<String, String>();
    private final Map<String, JSONObject> stations = new LinkedHashMap<String, JSONObject>();
    private final Map<String, Set<String>> reach = new HashMap<String, Set<String>>();
    private JSONObject mainStation;
    private final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
    private final Set<String> paid = new LinkedHashSet<String>();
    private final List<Purchase> purchases = new ArrayList<Purchase>();
    private final Map<String, Integer> requests = new HashMap<String, Integer>();
    private final Random random = new Random();

    /** A purchase of a device: its tickets, or a multi-ride card. */
    private static final class Purchase {
        final String orderRef;
        String device;
        final List<JSONObject> tickets = new ArrayList<JSONObject>();
        JSONObject card;

        Purchase(String orderRef, String device) {
            this.orderRef = orderRef;
            this.device = device;
        }
    }

    private TicketServer(int port, File dataDir) throws IOException {
        for (String name : DOCUMENTS) {
            documents.put(name, new String(Files.readAllBytes(new File(dataDir, name).toPath()),
                    StandardCharsets.UTF_8));
        }
        try {
            JSONParser parser = new JSONParser(JSONParser.MODE_PERMISSIVE);
            for (Object o : (JSONArray) ((JSONObject) parser.parse(documents.get("stations.json"))).get("locations")) {
                JSONObject station = (JSONObject) o;
                stations.put((String) station.get("id"), station);
                if (Boolean.TRUE.equals(station.get("main"))) {
                    mainStation = station;
                }
            }
            for (Object o : (JSONArray) parser.parse(documents.get("station_reach.json"))) {
                JSONObject pair = (JSONObject) o;
                String from = (String) pair.get("from");
                if (!reach.containsKey(from)) {
                    reach.put(from, new LinkedHashSet<String>());
                }
                reach.get(from).add((String) pair.get("to"));
            }
        } catch (ParseException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Starts the server on the port (0 for a free one) with the data files in stubs/data. */
    public static TicketServer start(int port) throws IOException {
        return new TicketServer(port, new File("stubs/data"));
    }

    /**
     * Starts the server on a free port and points the port setting at it, so that the app's
     * configuration, read afresh, reaches this server.
     */
    public static TicketServer startForApp() throws IOException {
        TicketServer server = start(0);
        System.setProperty(PORT_PROPERTY, String.valueOf(server.port()));
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Publishes a new version of the document, such as "stations.json", as a test asks. */
    public synchronized void publish(String name, String content) {
        documents.put(name, content);
    }

    /** Sets the server's clock that far from this machine's, as a test asks (negative: behind). */
    public synchronized void setClockOffset(long millis) {
        clockOffset = millis;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** How many requests reached the path, such as "/getBackgroundDetails". */
    public synchronized int requestCount(String path) {
        Integer count = requests.get(path);
        return count == null ? 0 : count;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> form = parseForm(query != null ? query + "&" + body : body);
        String answer;
        int status = 200;
        synchronized (this) {
            requests.put(path, requestCount(path) + 1);
            String document = documents.get(path.substring(1));
            if (document != null) {
                answer = document;
            } else {
                JSONObject json = call(path, form);
                if (json == null) {
                    status = 404;
                    json = failure("Unknown call " + path);
                }
                answer = json.toJSONString();
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject call(String path, Map<String, String> form) {
        String device = form.get("deviceId");
        if ("/paymentNotification".equals(path)) {
            // What a payment provider sends the shop once an order is paid.
            if (!orders.containsKey(form.get("refno"))) {
                return failure("Unknown order " + form.get("refno"));
            }
            if (paid.add(form.get("refno"))) {
                purchases.add(makePurchase(form.get("refno"), orders.get(form.get("refno"))));
            }
            return success();
        }
        if (!CALLS.contains(path)) {
            return null;
        }
        if (device == null) {
            return failure("No device id");
        }
        if ("/getTicketOffer".equals(path)) {
            JSONObject offer = success();
            offer.put("name", "Excursion to " + mainStation.get("place"));
            offer.put("endStation", mainStation.get("id"));
            return offer;
        } else if ("/listRoutes".equals(path)) {
            return listRoutes(form);
        } else if ("/orderTickets".equals(path)) {
            return orderTickets(form);
        } else if ("/listTickets".equals(path)) {
            String ref = form.get("orderRefNumber");
            if (ref == null) {
                return purchasesOf(device);
            }
            if (!orders.containsKey(ref) || !device.equals(orders.get(ref).get("deviceId"))) {
                return failure("Unknown order " + ref);
            }
            if (!paid.contains(ref)) {
                JSONObject none = success();
                none.put("purchases", new JSONArray());
                return none;
            }
            return purchasesOf(device);
        } else if ("/activateTicket".equals(path)) {
            Purchase purchase = cardOf(device, form.get("code"));
            JSONObject station = stations.get(form.get("startStation"));
            if (purchase == null || station == null) {
                return failure(purchase == null ? "Unknown card" : "Unknown station");
            }
            if (purchase.tickets.size() >= (Integer) purchase.card.get("totalRides")) {
                return failure("No rides left on this card");
            }
            JSONObject prototype = (JSONObject) purchase.card.get("prototype");
            long now = now();
            JSONObject ride = new JSONObject(prototype);
            ride.put("startStationName", station.get("name"));
            ride.put("startStationPlace", station.get("place"));
            // the station's own name, without its place, as the ride's row shows it
            ride.put("startStationShortName", station.get("name"));
            validity(ride, purchase.orderRef + "-" + purchase.tickets.size(), now,
                    (String) prototype.get("ticketType"), zoneCount(prototype));
            purchase.tickets.add(ride);
            return purchasesOf(device);
        } else if ("/giveTicket".equals(path)) {
            Purchase purchase = cardOf(device, form.get("code"));
            if (purchase == null) {
                return failure("Unknown card");
            }
            if (purchase.card.get("transferCode") == null || "true".equals(form.get("regenerate"))) {
                String code = String.format("%08d", random.nextInt(100000000));
                purchase.card.put("transferCode", code + CheckDigit.computeCheckDigit(code));
            }
            return purchasesOf(device);
        } else if ("/takeTicket".equals(path)) {
            String transferCode = form.get("transferCode");
            for (Purchase purchase : purchases) {
                if (purchase.card != null && transferCode != null
                        && transferCode.equals(purchase.card.get("transferCode"))) {
                    purchase.device = device;
                    purchase.card.remove("transferCode");
                    return purchasesOf(device);
                }
            }
            return failure("Unknown transfer code");
        } else if ("/cancelTicketTransfer".equals(path)) {
            Purchase purchase = cardOf(device, form.get("code"));
            if (purchase == null) {
                return failure("Unknown card");
            }
            purchase.card.remove("transferCode");
            return purchasesOf(device);
        } else if ("/getActiveBackground".equals(path)) {
            JSONObject background = success();
            background.put("name", "day-" + (now() / (24 * 60 * MINUTE)));
            background.put("serverTime", now());
            return background;
        } else if ("/getBackgroundDetails".equals(path)) {
            String name = form.get("name");
            if (name == null) {
                return failure("No background name");
            }
            JSONObject details = success();
            details.put("name", name);
            details.put("animationType", "bubbles");
            JSONObject parameters = new JSONObject();
            parameters.put("color", String.format("#%06x", name.hashCode() & 0xffffff));
            parameters.put("count", String.valueOf(8 + Math.abs(name.hashCode() % 8)));
            details.put("parameters", parameters);
            return details;
        }
        return null;
    }

    private JSONObject listRoutes(Map<String, String> form) {
        JSONObject start = stations.get(form.get("startStation"));
        JSONObject end = stations.get(form.get("endStation"));
        if (start == null || end == null) {
            JSONObject failure = failure("Unknown station");
            failure.put("routes", new JSONArray());
            return failure;
        }
        Set<String> reachable = reach.get(start.get("id"));
        List<Tariff.Route> routes = Tariff.routes((String) start.get("zone"), (String) end.get("zone"),
                reachable != null && reachable.contains(end.get("id")),
                "true".equals(form.get("excludeStationReach")), (String) mainStation.get("zone"),
                (String) mainStation.get("place"));
        JSONArray json = new JSONArray();
        for (Tariff.Route route : routes) {
            JSONObject jsonRoute = new JSONObject();
            jsonRoute.put("viaDisplayText", route.via);
            jsonRoute.put("ticketTypeEnum", route.ticketType);
            jsonRoute.put("price", Tariff.price(route.ticketType, route.zones.size(), false, false, false));
            jsonRoute.put("zones", route.zones.size());
            jsonRoute.put("zoneSet", array(route.zones));
            json.add(jsonRoute);
        }
        JSONObject answer = success();
        answer.put("routes", json);
        return answer;
    }

    private JSONObject orderTickets(Map<String, String> form) {
        String type = form.get("ticketType");
        int regular = parseInt(form.get("numOfRegularTickets"));
        int half = parseInt(form.get("numOfHalfPriceTickets"));
        if (type == null || regular < 0 || half < 0 || regular + half == 0) {
            return failure("No tickets ordered");
        }
        // a ticket without a station, such as a multi-ride card from its ticket buttons, sends it empty
        String start = form.get("startStation");
        if (start != null && !start.isEmpty() && !stations.containsKey(start)) {
            return failure("Unknown station");
        }
        int zones = zoneCount(form);
        if (form.get("baseZoneSet") != null && form.get("zoneSet") != null) {
            zones = Tariff.chargedZones(new LinkedHashSet<String>(Arrays.asList(form.get("zoneSet").split(";"))),
                    new LinkedHashSet<String>(Arrays.asList(form.get("baseZoneSet").split(";"))));
        }
        boolean first = "FIRST".equals(form.get("ticketClass"));
        boolean multiRide = "true".equals(form.get("multiRide"));
        double total = regular * Tariff.price(type, zones, first, false, multiRide)
                + half * Tariff.price(type, zones, first, true, multiRide);
        JSONObject answer = success();
        answer.put("totalPrice", Math.round(total * 100) / 100.0);
        answer.put("validity", multiRide ? Tariff.CARD_RIDES + " rides" : Tariff.minutesValid(type, zones) + " min");
        String zoneSet = form.get("zoneSet");
        answer.put("ticketDescription", "SHORT_TRIP".equals(type) ? "Short trip"
                : "ALL_ZONES".equals(zoneSet) ? "All zones"
                : zoneSet != null ? "Zones " + zoneSet.replace(';', ' ') : zones + (zones == 1 ? " zone" : " zones"));
        if ("true".equals(form.get("createOrder"))) {
            String ref = String.format("R%06d", orders.size() + 1);
            Map<String, String> order = new HashMap<String, String>(form);
            order.put("chargedZones", String.valueOf(zones));
            orders.put(ref, order);
            answer.put("orderRefNumber", ref);
        }
        return answer;
    }

    /** The purchase an order becomes once it is paid: its tickets, or a multi-ride card. */
    private Purchase makePurchase(String ref, Map<String, String> order) {
        Purchase purchase = new Purchase(ref, order.get("deviceId"));
        String type = order.get("ticketType");
        int zones = parseInt(order.get("chargedZones"));
        boolean first = "FIRST".equals(order.get("ticketClass"));
        long now = now();
        int regular = parseInt(order.get("numOfRegularTickets"));
        int half = parseInt(order.get("numOfHalfPriceTickets"));
        if ("true".equals(order.get("multiRide"))) {
            JSONObject card = new JSONObject();
            card.put("code", "C" + ref.substring(1));
            card.put("validFrom", now);
            card.put("validTo", now + 365L * 24 * 60 * MINUTE);
            card.put("totalRides", Tariff.CARD_RIDES);
            card.put("price", Tariff.price(type, zones, first, half > 0, true));
            card.put("prototype", ticket(order, half > 0, 0));
            JSONObject validityText = new JSONObject();
            validityText.put("en", "Valid for one year");
            validityText.put("de", "Ein Jahr gültig");
            validityText.put("fr", "Valable un an");
            card.put("validityText", validityText);
            card.put("sort", (long) purchases.size());
            purchase.card = card;
            return purchase;
        }
        for (int i = 0; i < regular + half; i++) {
            JSONObject ticket = ticket(order, i >= regular, Tariff.price(type, zones, first, i >= regular, false));
            validity(ticket, ref + "-" + i, now, type, zones);
            purchase.tickets.add(ticket);
        }
        return purchase;
    }

    private JSONObject ticket(Map<String, String> order, boolean halfPrice, double price) {
        JSONObject station = stations.get(order.get("startStation"));
        JSONObject ticket = new JSONObject();
        ticket.put("price", price);
        ticket.put("halfPrice", halfPrice);
        ticket.put("ticketClass", order.get("ticketClass"));
        ticket.put("ticketType", order.get("ticketType"));
        ticket.put("special", "true".equals(order.get("special")));
        ticket.put("typeName", order.get("ticketType").replace('_', ' ').toLowerCase());
        ticket.put("startStationName", station != null ? station.get("name") : "");
        ticket.put("startStationPlace", station != null ? station.get("place") : "");
        if (order.get("zoneSet") != null) {
            ticket.put("zoneSet", array(Arrays.asList(order.get("zoneSet").split(";"))));
        } else {
            ticket.put("zones", Math.max(parseInt(order.get("zones")), 1));
        }
        return ticket;
    }

    /** Dates and the QR validation of a ticket valid from the time given. */
    private static void validity(JSONObject ticket, String id, long from, String type, int zones) {
        ticket.put("validFrom", from);
        ticket.put("validTo", from + Tariff.minutesValid(type, zones) * MINUTE);
        JSONObject validation = new JSONObject();
        validation.put("type", "qr");
        validation.put("payload", Base64.getEncoder().encodeToString(
                ("TICKET:" + id + ":" + from).getBytes(StandardCharsets.ISO_8859_1)));
        ticket.put("validation", validation);
    }

    private JSONObject purchasesOf(String device) {
        JSONObject answer = success();
        answer.put("serverTime", now());
        JSONArray list = new JSONArray();
        for (Purchase purchase : purchases) {
            if (purchase.device.equals(device)) {
                JSONObject json = new JSONObject();
                json.put("orderRefNumber", purchase.orderRef);
                json.put("tickets", array(purchase.tickets));
                json.put("multiRideCard", purchase.card);
                list.add(json);
            }
        }
        answer.put("purchases", list);
        return answer;
    }

    private Purchase cardOf(String device, String code) {
        for (Purchase purchase : purchases) {
            if (purchase.card != null && purchase.device.equals(device) && purchase.card.get("code").equals(code)) {
                return purchase;
            }
        }
        return null;
    }

    private static int zoneCount(Map<String, ?> ticket) {
        Object zoneSet = ticket.get("zoneSet");
        if (zoneSet instanceof String) {
            return "ALL_ZONES".equals(zoneSet) ? Tariff.ALL_ZONES_COUNT : ((String) zoneSet).split(";").length;
        }
        if (zoneSet instanceof List) {
            return ((List<?>) zoneSet).contains("ALL_ZONES") ? Tariff.ALL_ZONES_COUNT : ((List<?>) zoneSet).size();
        }
        return Math.max(parseInt(String.valueOf(ticket.get("zones"))), 1);
    }

    private static JSONArray array(List<?> items) {
        JSONArray array = new JSONArray();
        array.addAll(items);
        return array;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject success() {
        JSONObject json = new JSONObject();
        json.put("status", "SUCCESS");
        return json;
    }

    private static JSONObject failure(String message) {
        JSONObject json = new JSONObject();
        json.put("status", "FAILURE");
        json.put("message", message);
        return json;
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                int equals = pair.indexOf('=');
                String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
                values.put(name, equals < 0 ? null : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
