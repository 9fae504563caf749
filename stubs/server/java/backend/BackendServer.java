// Stand-in for the app's backend, written for local runs and tests: the old API over HTTP and the
// live TCP gateway, on 127.0.0.1. It keeps in memory what the app sends and answers from that.
// Start: java -cp <classes>:stubs/server/resources backend.BackendServer <httpPort> <tcpPort> (0 = any free port).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class BackendServer {

    private static final String FILES_PREFIX = "/usr/local/tomcat/webapps";
    private static boolean verbose;

    private static final class Account {
        int idUser;
        int idContact;
        String userName;
        String password;
        Map<String, Object> details;
        boolean displayInMiles;
        final List<Map<String, Object>> vehicles = new ArrayList<>();
        Device device;
        Map<String, Object> membership;
    }

    private static final class Device {
        int idGps;
        int idVehicule;
        long unitId;
        long imei;
        String brand;
        Account driver;
        String tripType = "";
        List<Boolean> functions = Arrays.asList(false, false, false, false);
        String lastFunction;
        /** Business/personal choices with their time: {time, "B" or "P"}. */
        final List<Object[]> typeChoices = new ArrayList<>();
        /** Positions received on the live TCP link since the last end of trip. */
        final List<Positions.Point> livePoints = new ArrayList<>();
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        String cookie;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final ServerSocket gateway;
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "backend-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private int nextId = 1;
    private final List<Account> accounts = new ArrayList<>();
    private final List<Map<String, Object>> trips = new ArrayList<>();
    private final List<Map<String, Object>> expenses = new ArrayList<>();
    private final List<Map<String, Object>> favorites = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final List<Object> plans;
    private final List<String[]> gazetteer = new ArrayList<>();

    private BackendServer(int httpPort, int tcpPort) throws IOException {
        plans = loadPlans();
        for (String line : readResource("/backend/gazetteer.txt").split("\n")) {
            String[] fields = line.trim().split("\\|");
            if (!line.startsWith("#") && fields.length == 3) gazetteer.add(fields);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        gateway = new ServerSocket(tcpPort, 50, loopback);
    }

    public static BackendServer start(int httpPort, int tcpPort) throws IOException {
        BackendServer server = new BackendServer(httpPort, tcpPort);
        server.http.start();
        server.executor.execute(server::acceptTcp);
        return server;
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getTcpPort() {
        return gateway.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        try {
            gateway.close();
        } catch (IOException ignored) {
        }
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        verbose = true;
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : 8081);
        System.out.println("Backend stand-in: http://127.0.0.1:" + server.getHttpPort()
                + " , live TCP gateway 127.0.0.1:" + server.getTcpPort());
    }

    // ---------------------------------------------------------------- resources

    private static String readResource(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("Missing resource " + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> loadPlans() throws IOException {
        String text = Arrays.stream(readResource("/backend/plans.json").split("\n"))
                .filter(line -> !line.trim().startsWith("//")).collect(Collectors.joining("\n"));
        return (List<Object>) Json.parse(text);
    }

    // ---------------------------------------------------------------- HTTP transport

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        try {
            String body = decodeBody(exchange.getRequestBody().readAllBytes());
            synchronized (this) {
                reply = route(exchange, exchange.getRequestMethod(), path, query(exchange.getRequestURI().getRawQuery()), body);
            }
        } catch (IllegalArgumentException e) {
            reply = error(400, "Unreadable request: " + e.getMessage());
        } catch (RuntimeException e) {
            reply = error(500, String.valueOf(e));
        }
        if (verbose) System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.cookie != null) exchange.getResponseHeaders().add("Set-Cookie", reply.cookie);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The app's JSON and XML bodies come as Latin-1 (its Content-Charset), tools as UTF-8. */
    private static String decodeBody(byte[] bytes) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    /** Percent-decodes a path segment or query value; '+' stays '+' (the app encodes nothing). */
    private static String decode(String raw) {
        try {
            return URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return raw;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) values.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
        }
        return values;
    }

    private static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(Object value) {
        return json(200, value);
    }

    /** Errors the way the app reads them: {"code": int, "message": string}. */
    private static Reply error(int status, String message) {
        return json(status, map("code", status, "message", message));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String text(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) return String.valueOf(((Double) value).longValue());
        return value == null ? "" : String.valueOf(value);
    }

    private static long number(Object value, long fallback) {
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return (long) Double.parseDouble(String.valueOf(value).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double decimal(Object value) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        try {
            return Double.parseDouble(String.valueOf(value).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private Account findAccount(String userName, String password) {
        for (Account account : accounts)
            if (account.userName.equalsIgnoreCase(userName) && account.password.equals(password)) return account;
        return null;
    }

    /** The HTTP Basic user; the header value is trimmed before decoding. */
    private Account basicAccount(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        try {
            String credentials = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = credentials.indexOf(':');
            return colon < 0 ? null : findAccount(credentials.substring(0, colon), credentials.substring(colon + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Account sessionAccount(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("JSESSIONID") && sessions.containsKey(pair[1])) return sessions.get(pair[1]);
        }
        return null;
    }

    // ---------------------------------------------------------------- routing

    private Reply route(HttpExchange exchange, String method, String path, Map<String, String> query, String body) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) if (!segment.isEmpty()) segments.add(decode(segment));
        String route = method + " " + path;

        if (route.equals("GET /app/api/servers/health")) return health();
        if (method.equals("GET") && path.startsWith("/miralin/files/")) return file(segments.get(segments.size() - 1));
        if (method.equals("GET") && path.startsWith("/miralin-restfull/authenticate/"))
            return authenticate(segments.size() > 2 ? segments.get(2) : "", segments.size() > 3 ? segments.get(3) : "");
        if (route.equals("POST /miralin-restfull/pushPositionData")) return pushPositionData(sessionAccount(exchange), body);
        if (route.equals("POST /miralin-restfull/endPositionData")) return endPositionData(sessionAccount(exchange));
        if (method.equals("GET") && path.startsWith("/app/api/accountService/load/"))
            return loadAccount(findAccount(segments.size() > 4 ? segments.get(4) : "", segments.size() > 5 ? segments.get(5) : ""));
        if (route.equals("POST /app/api/accountService/mobile")) return createAccount(body);
        if (route.equals("POST /api/v2/users/forgotPassword")) return forgotPassword(body);

        Account account = basicAccount(exchange);
        if (account == null) return error(401, "Bad credentials");
        if (route.equals("POST /app/api/vehicleService/vehicles")) return createVehicle(account, body, exchange.getRequestHeaders().getFirst("model"));
        if (route.equals("GET /app/api/gpsService/devicesForContactIsDriver")) return ok(devices(account));
        if (route.equals("GET /app/api/accountService/mobile/active")) return mobileStatus(account);
        if (route.equals("GET /subscription/products/plans")) return ok(plans);
        if (method.equals("GET") && path.startsWith("/subscription/products/plans/promotions/"))
            return error(404, "Unknown promo code");
        if (method.equals("GET") && path.matches("/subscription/memberships/-?\\d+"))
            return membership(account, (int) number(segments.get(2), -1));
        if (route.equals("PUT /subscription/memberships"))
            return associatePurchase(account, (int) number(query.get("contactId"), -1), query.get("purchaseToken"));
        if (path.matches("/app/api/devices/-?\\d+/remote/(function|status)")) {
            Device device = account.device;
            if (device == null || device.idGps != number(segments.get(3), -1)) return error(404, "Unknown device");
            if (method.equals("POST") && path.endsWith("/function")) return remoteFunction(device, body);
            if (method.equals("GET") && path.endsWith("/status")) return ok(configuration(device));
        }
        if (route.equals("GET /app/api/tripService/trips")) return tripsOfDay(account, query);
        if (route.equals("POST /app/api/tripService/trip")) return updateTrip(account, body);
        if (route.equals("POST /app/api/statistics")) return statistics(account, body);
        if (route.equals("GET /app/api/expenseService/expenses")) return expensesOfDay(account, query);
        if (route.equals("POST /app/api/expenseService/expense")) return saveExpense(account, body);
        if (route.equals("DELETE /app/api/expenseService/expense")) return deleteExpense(account, number(query.get("idExpense"), -1));
        if (route.equals("GET /app/api/favoriteService/recent")) return recentFavorites(account);
        if (route.equals("POST /app/api/favoriteService/save")) return saveFavorite(account, body, false);
        if (route.equals("PUT /app/api/favoriteService/update") || route.equals("POST /app/api/favoriteService/update"))
            return saveFavorite(account, body, true);
        if (method.equals("GET") && path.startsWith("/app/api/mapService/geocode/") && segments.size() > 4)
            return geocode(String.join("/", segments.subList(4, segments.size())));
        return error(404, "No such resource: " + method + " " + path);
    }

    private Reply health() {
        boolean up = !gateway.isClosed();
        return ok(map("MySQL", true, "Odoservices", true, "MongoDB", true, "Google", true,
                "OdoEvent", true, "RabbitMQ", true, "DataLogger", up));
    }

    // ---------------------------------------------------------------- accounts

    private Reply createAccount(String body) {
        Map<String, Object> request = Json.parseObject(body);
        String userName = text(request.get("username")).trim();
        String password = text(request.get("password"));
        if (userName.isEmpty() || password.isEmpty()) return error(400, "E-mail and password are required");
        for (Account existing : accounts)
            if (existing.userName.equalsIgnoreCase(userName)) return error(409, "Email already taken.");
        Account account = new Account();
        account.idUser = nextId++;
        account.idContact = nextId++;
        account.userName = userName;
        account.password = password;
        account.details = request;
        accounts.add(account);
        return ok(map("idUser", account.idUser, "idContact", account.idContact, "userName", userName));
    }

    /** A new vehicle; the account's first vehicle also gets its mobile device (model ANDROID). */
    private Reply createVehicle(Account account, String body, String phoneModel) {
        Map<String, Object> request = Json.parseObject(body);
        Map<String, Object> vehicle = new LinkedHashMap<>(request);
        vehicle.put("idVehicule", nextId++);
        String description = text(request.get("description")).trim();
        if (description.isEmpty())
            description = (text(request.get("make")) + " " + text(request.get("model")) + " " + text(request.get("year"))).trim();
        vehicle.put("description", description);
        account.vehicles.add(vehicle);
        if (account.device == null) {
            Device device = new Device();
            device.idGps = nextId++;
            device.idVehicule = (Integer) vehicle.get("idVehicule");
            device.unitId = 100000 + device.idGps;
            device.imei = 350000000000000L + device.idGps;
            device.brand = phoneModel == null ? "" : phoneModel;
            device.driver = account;
            account.device = device;
            account.displayInMiles = "MI".equals(request.get("odometerUnit"));
        }
        return ok(vehicle);
    }

    private Reply forgotPassword(String body) {
        String userName = text(Json.parseObject(body).get("userName")).trim();
        for (Account account : accounts)
            if (account.userName.equalsIgnoreCase(userName)) return ok(map("userName", account.userName));
        return error(412, "No account for this e-mail");
    }

    private Map<String, Object> contact(Account account) {
        String firstName = text(account.details.get("firstName"));
        String lastName = text(account.details.get("lastName"));
        return map("idContact", account.idContact, "idUser", account.idUser, "fullName", (firstName + " " + lastName).trim(),
                "firstName", firstName, "lastName", lastName, "state", text(account.details.get("state")),
                "contactProperties", map("displayInMiles", account.displayInMiles));
    }

    private List<Object> devices(Account account) {
        List<Object> list = new ArrayList<>();
        Device device = account.device;
        if (device != null)
            list.add(map("idVehicule", device.idVehicule, "idGps", device.idGps, "unitId", device.unitId, "imei", device.imei,
                    "waitingTime", 0, "model", "ANDROID", "brand", device.brand, "idContact", device.driver.idContact,
                    "isPunch", false, "gpsInfo", map("functionLogManager", "NONE")));
        return list;
    }

    private Reply loadAccount(Account account) {
        if (account == null) return error(401, "Bad credentials");
        return ok(map("user", map("idUser", account.idUser, "userName", account.userName, "idBranchRoot", account.idUser,
                        "role", map("name", "DRIVER"), "imei", account.device == null ? 0 : account.device.imei),
                "contact", contact(account), "vehicles", account.vehicles, "foreignContacts", new ArrayList<>(),
                "gpses", devices(account)));
    }

    // ---------------------------------------------------------------- licence and subscriptions

    /** ACCESS only with a membership stored through the purchase association; nothing else passes. */
    private Reply mobileStatus(Account account) {
        boolean access = account.membership != null && !text(account.membership.get("purchaseToken")).isEmpty();
        return ok(map("status", access ? "ACCESS" : "NO_ACCESS",
                "notificationStatus", access ? account.membership.get("notificationStatus") : "",
                "messageEn", access ? "Subscription active." : "No active subscription.",
                "messageFr", access ? "Abonnement actif." : "Aucun abonnement actif."));
    }

    private Reply membership(Account account, int contactId) {
        if (contactId != account.idContact) return error(403, "Not your contact");
        return ok(account.membership != null ? account.membership : map("sku", "", "purchaseToken", "", "notificationStatus", ""));
    }

    private Reply associatePurchase(Account account, int contactId, String purchaseToken) {
        if (contactId != account.idContact) return error(403, "Not your contact");
        if (purchaseToken == null || purchaseToken.trim().isEmpty()) return error(400, "A purchase token is required");
        account.membership = map("sku", "", "purchaseToken", purchaseToken, "notificationStatus", "SUBSCRIPTION_PURCHASED");
        return ok(account.membership);
    }

    // ---------------------------------------------------------------- devices

    private Reply remoteFunction(Device device, String body) {
        Map<String, Object> function = Json.parseObject(body);
        String dataType = text(function.get("dataType"));
        long time = number(function.get("datetime"), System.currentTimeMillis());
        if (dataType.equals("4") || dataType.equals("45")) {
            device.tripType = dataType.equals("4") ? "B" : "P";
            device.typeChoices.add(new Object[]{time, device.tripType});
        } else if (dataType.equals("22") || dataType.equals("44")) {
            device.functions = Arrays.asList(dataType.equals("22"), dataType.equals("44"), false, false);
        }
        device.lastFunction = dataType;
        return ok(configuration(device));
    }

    private Map<String, Object> configuration(Device device) {
        Map<String, Object> configuration = map("featureEnabled", true, "labelFunctions", Arrays.asList("Function 1", "Function 2"),
                "selectedFunctions", device.functions, "selectedTripType", device.tripType);
        if (device.lastFunction != null && !device.lastFunction.isEmpty() && device.lastFunction.length() <= 4)
            configuration.put("lastFunction", map("code", "0000".substring(device.lastFunction.length()) + device.lastFunction, "complement", ""));
        return configuration;
    }

    // ---------------------------------------------------------------- positions and trips

    private Reply authenticate(String userName, String password) {
        Account account = findAccount(userName, password);
        if (account == null) return error(401, "Bad credentials");
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, account);
        Reply reply = ok(map("userName", account.userName));
        reply.cookie = "JSESSIONID=" + session + "; Path=/miralin-restfull";
        return reply;
    }

    /** One trip of the trip XML: <positionData><vehiculeId/><deviceId/><comment/>…<nmeas><nmea/>…</nmeas></positionData>. */
    private Reply pushPositionData(Account account, String xml) {
        if (account == null) return error(401, "No session");
        if (xml.trim().isEmpty()) return error(400, "Empty position data");
        Device device = account.device;
        List<String> deviceIds = Positions.elements(xml, "deviceId");
        if (device == null || deviceIds.isEmpty() || number(deviceIds.get(0).trim(), -1) != device.unitId)
            return error(404, "Unknown device");
        List<Positions.Point> points = new ArrayList<>();
        for (String line : Positions.elements(xml, "nmea")) {
            Positions.Point point = Positions.parse(line.trim());
            if (point != null) points.add(point);
        }
        Map<String, Object> trip = buildTrip(device, points, Positions.elements(xml, "comment"));
        if (trip == null) return error(400, "No position in the data");
        return ok(trip);
    }

    private Reply endPositionData(Account account) {
        if (account == null) return error(401, "No session");
        return ok(map("trips", trips.stream().filter(trip -> account.device != null
                && trip.get("idGps").equals(account.device.idGps)).count()));
    }

    /** Makes and stores a trip: first/last point, great-circle distance, duration, last business/personal choice. */
    private Map<String, Object> buildTrip(Device device, List<Positions.Point> points, List<String> comments) {
        List<Positions.Point> located = points.stream().filter(Positions.Point::hasPosition).collect(Collectors.toList());
        if (located.isEmpty()) return null;
        Positions.Point first = located.get(0);
        Positions.Point last = located.get(located.size() - 1);
        double distance = 0;
        for (int i = 1; i < located.size(); i++)
            distance += Positions.distanceKm(located.get(i - 1).latitude, located.get(i - 1).longitude,
                    located.get(i).latitude, located.get(i).longitude);
        List<Object[]> choices = new ArrayList<>(device.typeChoices);
        for (Positions.Point point : points)
            if (point.dataType.equals("4") || point.dataType.equals("45"))
                choices.add(new Object[]{point.time, point.dataType.equals("4") ? "B" : "P"});
        long choiceTime = Long.MIN_VALUE;
        String tripType = "";
        for (Object[] choice : choices)
            if ((Long) choice[0] <= last.time && (Long) choice[0] >= choiceTime) {
                choiceTime = (Long) choice[0];
                tripType = (String) choice[1];
            }
        // startG/endG hold the longitude and startL/endL the latitude, as both trip lists draw them
        Map<String, Object> trip = map("idTrip", nextId++, "startDate", first.time, "endDate", last.time,
                "startAddress", addressAt(first.latitude, first.longitude), "endAddress", addressAt(last.latitude, last.longitude),
                "startG", first.longitude, "startL", first.latitude, "endG", last.longitude, "endL", last.latitude,
                "idGps", device.idGps, "idVehicule", device.idVehicule, "idContact", device.driver.idContact,
                "idFavorite", favoriteAt(device.driver, last.latitude, last.longitude), "active", "Y",
                "duration", (last.time - first.time) / 1000, "idStatus", 1, "restrictAccess", false, "completed", true,
                "distance", Math.round(distance * 1000) / 1000.0,
                "comments", comments.stream().map(String::trim).filter(c -> !c.isEmpty()).collect(Collectors.joining("; ")),
                "tripType", tripType);
        trips.add(trip);
        return trip;
    }

    private int favoriteAt(Account account, double latitude, double longitude) {
        for (Map<String, Object> favorite : favorites)
            if (favorite.get("idContact").equals(account.idContact)
                    && Positions.distanceKm(latitude, longitude, decimal(favorite.get("endLatitude")), decimal(favorite.get("endLongitude")))
                    * 1000 <= number(favorite.getOrDefault("endRadius", 250), 250))
                return (Integer) favorite.get("idFavorite");
        return 0;
    }

    private boolean ownsVehicle(Account account, long idVehicule) {
        return account.vehicles.stream().anyMatch(vehicle -> vehicle.get("idVehicule").equals((int) idVehicule));
    }

    /** yyyyMMddHHmmss in local time; an end at 23:59 reaches the end of that day. */
    private static long parseDate(String text, boolean end) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(text));
            if (end && calendar.get(Calendar.HOUR_OF_DAY) == 23 && calendar.get(Calendar.MINUTE) == 59) {
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 999);
            }
            return calendar.getTimeInMillis();
        } catch (ParseException | RuntimeException e) {
            return end ? Long.MAX_VALUE : Long.MIN_VALUE;
        }
    }

    private Reply tripsOfDay(Account account, Map<String, String> query) {
        long vehicle = number(query.get("vehicleId"), -1);
        long start = parseDate(query.getOrDefault("startDate", ""), false);
        long end = parseDate(query.getOrDefault("endDate", ""), true);
        long contact = number(query.get("contactId"), -1);
        boolean includeNullContact = "true".equals(query.get("includeNullContact"));
        List<Object> list = new ArrayList<>();
        if (!ownsVehicle(account, vehicle)) return ok(list);
        for (Map<String, Object> trip : trips) {
            long tripContact = number(trip.get("idContact"), -1);
            long tripStart = (Long) trip.get("startDate");
            if (trip.get("idVehicule").equals((int) vehicle) && tripStart >= start && tripStart <= end
                    && (contact <= 0 || tripContact == contact || (includeNullContact && tripContact <= 0)))
                list.add(trip);
        }
        return ok(list);
    }

    private static final Pattern TRIP_ID = Pattern.compile("\"idTrip\":\\s*(\\d+)");

    /** The app builds this body by hand, unescaped; text fields are cut out by their neighbours when it is not valid JSON. */
    private Reply updateTrip(Account account, String body) {
        String tripType;
        String comments;
        long idTrip;
        try {
            Map<String, Object> request = Json.parseObject(body);
            idTrip = number(request.get("idTrip"), -1);
            tripType = text(request.get("tripType"));
            comments = text(request.get("comments"));
        } catch (IllegalArgumentException e) {
            Matcher matcher = TRIP_ID.matcher(body);
            idTrip = matcher.find() ? Long.parseLong(matcher.group(1)) : -1;
            tripType = between(body, "\"tripType\": \"", "\",\"distance\"");
            comments = between(body, "\"comments\": \"", "\",\"idStatus\"");
            if (comments == null) return error(400, "Unreadable trip");
        }
        for (Map<String, Object> trip : trips) {
            if (number(trip.get("idTrip"), -2) != idTrip) continue;
            if (!ownsVehicle(account, number(trip.get("idVehicule"), -1))) return error(403, "Not your trip");
            if ("B".equals(tripType) || "P".equals(tripType)) trip.put("tripType", tripType);
            if (comments != null && !comments.equals("null")) trip.put("comments", comments);
            return ok(trip);
        }
        return error(404, "Unknown trip");
    }

    private static String between(String text, String before, String after) {
        int start = text.indexOf(before);
        int end = start < 0 ? -1 : text.lastIndexOf(after);
        return start < 0 || end < start + before.length() ? null : text.substring(start + before.length(), end);
    }

    @SuppressWarnings("unchecked")
    private Reply statistics(Account account, String body) {
        Map<String, Object> request = Json.parseObject(body);
        List<Object> contactIds = (List<Object>) request.getOrDefault("contactIds", new ArrayList<>());
        List<Object> vehicleIds = (List<Object>) request.getOrDefault("vehicleIds", new ArrayList<>());
        List<Long> contacts = contactIds.stream().map(id -> number(id, -1)).collect(Collectors.toList());
        List<Long> vehicles = vehicleIds.stream().map(id -> number(id, -1)).filter(id -> ownsVehicle(account, id)).collect(Collectors.toList());
        int count = 0, countBusiness = 0, countPersonal = 0;
        double distance = 0, distanceBusiness = 0, distancePersonal = 0, seconds = 0, totalCost = 0;
        long from = 0, to = 0;
        for (Map<String, Object> trip : trips) {
            if (!vehicles.contains(number(trip.get("idVehicule"), -1))
                    || (!contacts.isEmpty() && !contacts.contains(number(trip.get("idContact"), -1)))) continue;
            double tripDistance = decimal(trip.get("distance"));
            count++;
            distance += tripDistance;
            seconds += decimal(trip.get("duration"));
            if ("B".equals(trip.get("tripType"))) { countBusiness++; distanceBusiness += tripDistance; }
            if ("P".equals(trip.get("tripType"))) { countPersonal++; distancePersonal += tripDistance; }
            long start = (Long) trip.get("startDate");
            long end = (Long) trip.get("endDate");
            from = from == 0 ? start : Math.min(from, start);
            to = Math.max(to, end);
        }
        for (Map<String, Object> expense : expenses) {
            long contact = number(expense.get("idContact"), -1);
            if (vehicles.contains(number(expense.get("idVehicule"), -1)) && (contacts.isEmpty() || contact <= 0 || contacts.contains(contact)))
                totalCost += decimal(expense.get("cost"));
        }
        return ok(map("tripStatistics", map("totalDuration", seconds / 3600, "count", count, "countBusiness", countBusiness,
                        "countPersonal", countPersonal, "distance", distance, "distanceBusiness", distanceBusiness,
                        "distancePersonal", distancePersonal,
                        "percentageBusiness", distance > 0 ? distanceBusiness / distance : 0.0,
                        "percentagePersonal", distance > 0 ? distancePersonal / distance : 0.0, "from", from, "to", to),
                "expenseStatistics", map("totalCost", totalCost)));
    }

    // ---------------------------------------------------------------- expenses

    private Reply expensesOfDay(Account account, Map<String, String> query) {
        long vehicle = number(query.get("idVehicule"), -1);
        long start = parseDate(query.getOrDefault("startDate", ""), false);
        long end = parseDate(query.getOrDefault("endDate", ""), true);
        if (start > end) {
            start = parseDate(query.get("endDate").substring(0, 8) + "000000", false);
            end = parseDate(query.get("startDate").substring(0, 8) + "235900", true);
        }
        List<Object> list = new ArrayList<>();
        if (!ownsVehicle(account, vehicle)) return ok(list);
        for (Map<String, Object> expense : expenses) {
            long date = number(expense.get("date"), 0);
            if (number(expense.get("idVehicule"), -1) == vehicle && date >= start && date <= end) list.add(expense);
        }
        return ok(list);
    }

    /** Creates (no idExpense) or updates an expense; an attachment with bytes is stored under a miralin folder. */
    @SuppressWarnings("unchecked")
    private Reply saveExpense(Account account, String body) {
        Map<String, Object> request = Json.parseObject(body);
        if (!ownsVehicle(account, number(request.get("idVehicule"), -1))) return error(403, "Not your vehicle");
        Map<String, Object> stored = null;
        if (request.containsKey("idExpense")) {
            for (Map<String, Object> expense : expenses)
                if (number(expense.get("idExpense"), -2) == number(request.get("idExpense"), -1)) stored = expense;
            if (stored == null) return error(404, "Unknown expense");
        }
        Map<String, Object> expense = new LinkedHashMap<>(request);
        expense.put("idExpense", stored == null ? nextId++ : stored.get("idExpense"));
        if (number(expense.get("idContact"), -1) <= 0) expense.put("idContact", account.idContact);
        List<Object> requestFiles = (List<Object>) request.getOrDefault("files", new ArrayList<>());
        Map<String, Object> file = requestFiles.isEmpty() ? null : (Map<String, Object>) requestFiles.get(requestFiles.size() - 1);
        if (file != null && !text(file.get("byteArray")).isEmpty() && !"null".equals(file.get("byteArray"))) {
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(text(file.get("byteArray")));
            } catch (IllegalArgumentException e) {
                bytes = text(file.get("byteArray")).getBytes(StandardCharsets.ISO_8859_1);
            }
            int idFile = nextId++;
            String name = idFile + "." + text(file.get("extension")).replace("/", "");
            files.put(name, bytes);
            fileTypes.put(name, text(file.get("mimeType")));
            Map<String, Object> attachment = new LinkedHashMap<>(file);
            attachment.put("idFile", idFile);
            attachment.put("byteArray", "");
            attachment.put("compressed", Boolean.TRUE.equals(file.get("compressed")) || "true".equals(file.get("compressed")));
            attachment.put("path", FILES_PREFIX + "/miralin/files/" + name);
            for (String key : new String[]{"mimeType", "extension", "visibility", "originalName"}) attachment.put(key, text(file.get(key)));
            expense.put("files", new ArrayList<>(List.of(attachment)));
        } else {
            expense.put("files", stored == null ? new ArrayList<>() : stored.get("files"));
        }
        if (stored != null) expenses.set(expenses.indexOf(stored), expense);
        else expenses.add(expense);
        return ok(expense);
    }

    private Reply deleteExpense(Account account, long idExpense) {
        for (Map<String, Object> expense : expenses) {
            if (number(expense.get("idExpense"), -2) != idExpense) continue;
            if (!ownsVehicle(account, number(expense.get("idVehicule"), -1))) return error(403, "Not your expense");
            expenses.remove(expense);
            return ok(map("idExpense", idExpense));
        }
        return error(404, "Unknown expense");
    }

    private Reply file(String name) {
        byte[] bytes = files.get(name);
        if (bytes == null) return error(404, "Unknown file");
        String type = fileTypes.get(name);
        return new Reply(200, type == null || type.isEmpty() ? "application/octet-stream" : type, bytes);
    }

    // ---------------------------------------------------------------- favorites and geocoding

    private Reply recentFavorites(Account account) {
        List<Object> list = new ArrayList<>();
        for (int i = favorites.size() - 1; i >= 0; i--) {
            Map<String, Object> favorite = favorites.get(i);
            if (!favorite.get("idContact").equals(account.idContact)) continue;
            Map<String, Object> answer = new LinkedHashMap<>(favorite);
            answer.remove("applyFrom");
            try {
                if (!text(favorite.get("applyFrom")).isEmpty())
                    answer.put("applyFrom", new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text(favorite.get("applyFrom"))).getTime());
            } catch (ParseException ignored) {
            }
            List<?> vehicleIds = favorite.get("vehicleIds") instanceof List ? (List<?>) favorite.get("vehicleIds") : List.of();
            answer.put("idVehicle", vehicleIds.isEmpty() ? -1 : number(vehicleIds.get(0), -1));
            answer.putIfAbsent("destination", "");
            answer.putIfAbsent("type", "NA");
            list.add(answer);
        }
        return ok(list);
    }

    private Reply saveFavorite(Account account, String body, boolean update) {
        Map<String, Object> favorite = new LinkedHashMap<>(Json.parseObject(body));
        favorite.put("idContact", account.idContact);
        if (!update) {
            favorite.put("idFavorite", nextId++);
            favorites.add(favorite);
            return ok(favorite);
        }
        for (int i = 0; i < favorites.size(); i++) {
            Map<String, Object> stored = favorites.get(i);
            if (stored.get("idContact").equals(account.idContact)
                    && number(stored.get("idFavorite"), -2) == number(favorite.get("idFavorite"), -1)) {
                favorite.put("idFavorite", stored.get("idFavorite"));
                favorites.set(i, favorite);
                return ok(favorite);
            }
        }
        return error(404, "Unknown favorite");
    }

    /** Known places: the gazetteer, then the addresses of stored favorites and trips: {address, latitude, longitude}. */
    private List<String[]> places() {
        List<String[]> places = new ArrayList<>();
        for (String[] entry : gazetteer) places.add(new String[]{entry[2], entry[0], entry[1]});
        for (Map<String, Object> favorite : favorites) {
            places.add(new String[]{text(favorite.get("departure")), text(favorite.get("startLatitude")), text(favorite.get("startLongitude"))});
            places.add(new String[]{text(favorite.get("destination")), text(favorite.get("endLatitude")), text(favorite.get("endLongitude"))});
        }
        for (Map<String, Object> trip : trips) {
            places.add(new String[]{text(trip.get("startAddress")), text(trip.get("startL")), text(trip.get("startG"))});
            places.add(new String[]{text(trip.get("endAddress")), text(trip.get("endL")), text(trip.get("endG"))});
        }
        places.removeIf(place -> normalize(place[0]).isEmpty() || (decimal(place[1]) == 0 && decimal(place[2]) == 0));
        return places;
    }

    private static String normalize(String text) {
        return Normalizer.normalize(text.toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").replaceAll("[^a-z0-9]+", " ").trim();
    }

    private Reply geocode(String address) {
        String wanted = normalize(address);
        List<String> words = Arrays.asList(wanted.split(" "));
        String[] found = null;
        for (String[] place : places()) {
            String name = normalize(place[0]);
            if (name.equals(wanted)) { found = place; break; }
            if (found == null && !wanted.isEmpty() && Arrays.asList(name.split(" ")).containsAll(words)) found = place;
        }
        if (found == null) return error(404, "Address not found");
        return ok(map("position", map("latitude", decimal(found[1]), "longitude", decimal(found[2]), "altitude", 0.0),
                "formattedAddress", found[0]));
    }

    /** The nearest known place within 300 m, else the coordinates. */
    private String addressAt(double latitude, double longitude) {
        String address = String.format(Locale.US, "%.5f, %.5f", latitude, longitude);
        double best = 0.3;
        for (String[] place : places()) {
            double distance = Positions.distanceKm(latitude, longitude, decimal(place[1]), decimal(place[2]));
            if (distance <= best) { best = distance; address = place[0]; }
        }
        return address;
    }

    // ---------------------------------------------------------------- live TCP gateway

    private void acceptTcp() {
        while (!gateway.isClosed()) {
            try {
                Socket socket = gateway.accept();
                executor.execute(() -> readTcp(socket));
            } catch (IOException | RuntimeException e) {
                if (!gateway.isClosed() && verbose) System.out.println("TCP: " + e);
            }
        }
    }

    /**
     * One line per position in the Nmea model's formats. An Odo50 line names its device (unitId or
     * imei) in its second field; a line holding only that number names it for the Odo10/Odo25 lines
     * that follow. A "43" (end of trip) turns the device's positions into a trip.
     */
    private void readTcp(Socket socket) {
        try (Socket connection = socket;
             BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.ISO_8859_1))) {
            long deviceNumber = -1;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.matches("\\d+")) { deviceNumber = Long.parseLong(line); continue; }
                long named = Positions.odo50DeviceId(line);
                Positions.Point point = Positions.parse(line);
                if (verbose) System.out.println("TCP " + line + (point == null ? " (unreadable)" : ""));
                if (point == null) continue;
                synchronized (this) {
                    Device device = deviceByNumber(named >= 0 ? named : deviceNumber);
                    if (device == null) continue;
                    device.livePoints.add(point);
                    if (point.dataType.equals("4") || point.dataType.equals("45"))
                        device.typeChoices.add(new Object[]{point.time, point.dataType.equals("4") ? "B" : "P"});
                    if (point.dataType.equals("43")) {
                        buildTrip(device, new ArrayList<>(device.livePoints), new ArrayList<>());
                        device.livePoints.clear();
                    }
                }
            }
        } catch (IOException e) {
            if (verbose) System.out.println("TCP: " + e);
        }
    }

    private Device deviceByNumber(long number) {
        for (Account account : accounts)
            if (account.device != null && (account.device.unitId == number || account.device.imei == number)) return account.device;
        return null;
    }
}
