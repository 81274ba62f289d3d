/*
 * Stands in for the app's REST backend: the server behind remote/IRestServiceAdapter (OAuth tokens,
 * registration and passwords, patient users with child records, daily tracker entries and photos,
 * documents and document images, user events, the patient assistant), which can't be had here.
 *
 * It keeps everything in memory and answers from what the app stored. The only seeded data is the
 * patient-assistant (RPA) profile, which the app has no way to create. Mails the real backend would
 * send (password reset code, tracker report) are printed to System.out instead.
 *
 * Start it as a program (main: 127.0.0.1, port from the argument, -Dport, REPLACEMENT_SERVER_PORT
 * or 8089) or in-process: ReplacementServer s = ReplacementServer.start(8089); ... s.stop();
 */
package stubserver;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.imageio.ImageIO;

public final class ReplacementServer {
    public static final int DEFAULT_PORT = 8089;
    private static final String TAG = "[ReplacementServer] ";
    private static final long TOKEN_LIFETIME_SECONDS = 24 * 3600;
    private static final Set<String> IMAGE_COLLECTIONS = Set.of("DIAGNOSIS", "LABS");
    /** Profile keys the app may set with PUT/POST /api/v5/patientuser, with the JSON type each must have. */
    private static final Map<String, Class<?>> EDITABLE = new LinkedHashMap<>();
    static {
        for (String key : new String[]{"first_name", "last_name", "email", "zip", "phone", "gender", "i_am_an_hae_type",
                "type_of_hae", "how_long_using_ruconest_month", "how_long_living_with_hae_month",
                "specialty_pharmacy_information", "birth_date"}) {
            EDITABLE.put(key, String.class);
        }
        EDITABLE.put("how_long_using_ruconest_year", Long.class);
        EDITABLE.put("how_long_living_with_hae_year", Long.class);
        EDITABLE.put("medication_list", List.class);
        EDITABLE.put("terms_of_service", List.class);
        EDITABLE.put("is_ruconest_patient", Boolean.class);
    }

    private final JsonAdapter<Object> _json = new Moshi.Builder().build().adapter(Object.class);
    private final SecureRandom _random = new SecureRandom();
    private final HttpServer _server;
    private final ExecutorService _executor;

    // All state below is guarded by "this".
    private final Map<String, User> _users = new LinkedHashMap<>();
    private final Map<String, Token> _accessTokens = new HashMap<>();
    private final Map<String, String> _refreshTokens = new HashMap<>();
    private final Map<String, String> _resetCodes = new HashMap<>();
    private final Set<String> _activationCodes = new HashSet<>();
    /**
     * Each POST /api/sendrpacallrequest only appends the caller's id and the time here, for
     * rpaCallRequestCount to count; no call is arranged.
     */
    private final List<String> _rpaCallRequests = new ArrayList<>();
    private final List<String> _reportRanges = new ArrayList<>();
    /** "METHOD /path" of requests whose next call is answered with this status and no body. */
    private final Map<String, Integer> _outages = new HashMap<>();
    private final Map<String, Object> _rpa = new LinkedHashMap<>();

    private static final class User {
        final Map<String, Object> record = new LinkedHashMap<>();
        byte[] salt;
        byte[] passwordHash; // null for child records, which log in through their parent's token
        String fcmDeviceId;
        final List<Map<String, Object>> events = new ArrayList<>();
        final Map<String, Map<String, Object>> entries = new LinkedHashMap<>();
        final Map<String, Map<String, Map<String, Object>>> entryPhotos = new HashMap<>();
        Map<String, Object> profilePhoto;
        Map<String, Object> documents; // null until the first PATCH
        final Map<String, Map<String, Map<String, Object>>> images = new HashMap<>();
        Map<String, Object> doctorImage;
        String doctorImageUpdatedAt;

        String id() { return (String) record.get("id"); }
        boolean isChild() { return Boolean.TRUE.equals(record.get("is_child_record")); }
    }

    private static final class Token {
        final String userId;
        final Instant expires;
        Token(String userId, Instant expires) { this.userId = userId; this.expires = expires; }
    }

    private static final class ApiError extends RuntimeException {
        final int status;
        ApiError(int status, String message) { super(message); this.status = status; }
    }

    /**
     * The socket is bound to the loopback address only. Every user, token, code and upload lives
     * in the maps of this one object, so all of it is gone when the process ends or a new instance
     * is started.
     */
    private ReplacementServer(int port) throws IOException {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        _executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "replacement-server");
            thread.setDaemon(true);
            return thread;
        });
        _server.setExecutor(_executor);
        _server.createContext("/", this::handle);
        // GET /api/rpa answers every signed-in user, parent or child, with this one profile, and
        // no route changes it.
        _rpa.put("rpa_name", "Jordan Avery");
        _rpa.put("rpa_phone", "+1 555 0100");
        _rpa.put("rpa_email", "patient.assistant@example.com");
        _rpa.put("rpa_bio", "Your patient assistant answers questions about your treatment and helps you get started.");
        _rpa.put("rpa_photo", photo("assistant.png", "image/png", Base64.getEncoder().encodeToString(tinyPng())));
    }

    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer server = new ReplacementServer(port);
        server._server.start();
        System.out.println(TAG + "listening on " + server.baseUrl());
        return server;
    }

    /** Stops at once and frees the port. */
    public void stop() {
        _server.stop(0);
        _executor.shutdownNow();
    }

    public int port() { return _server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** The last password reset code made for this email (what the reset mail would carry), or null. */
    public synchronized String lastResetCode(String email) { return _resetCodes.get(lower(email)); }

    public synchronized int rpaCallRequestCount() { return _rpaCallRequests.size(); }

    /** The range of each tracker report request, in order (what the report mail would cover). */
    public synchronized List<String> reportRanges() { return new ArrayList<>(_reportRanges); }

    /** Moves an account's registration (created_date, set by the backend only) the given number of days back. */
    public synchronized void backdateRegistration(String email, int days) {
        // Only the created_date field moves; tokens, entries and all other dates of the account
        // stay as they are. An email with no parent account gives null from parentByEmail, and the
        // put then throws NullPointerException.
        parentByEmail(email).record.put("created_date", Instant.now().minus(days, ChronoUnit.DAYS).truncatedTo(ChronoUnit.MILLIS).toString());
    }

    /** Answers the next request to this route ("GET /api/v2/allmydailytrackers") with this status and no body, as an overloaded backend does. */
    public synchronized void failNext(String route, int status) { _outages.put(route, status); }

    /** Makes an activation code that GET /api/activationcode then reports as valid (codes are handed out outside the app). */
    public synchronized String issueActivationCode() {
        // The code is eight digits padded with zeros: nextInt(100_000_000) gives 0 to 99,999,999,
        // so 42 becomes 00000042. GET /api/activationcode only checks membership, so a code is
        // never used up, and registration does not ask for one.
        String code = String.format("%08d", _random.nextInt(100_000_000));
        _activationCodes.add(code);
        return code;
    }

    public static void main(String[] args) throws Exception {
        String configured = args.length > 0 ? args[0] : System.getProperty("port", System.getenv("REPLACEMENT_SERVER_PORT"));
        ReplacementServer server = start(configured == null || configured.isEmpty() ? DEFAULT_PORT : Integer.parseInt(configured));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------
    // HTTP
    // ------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int status;
        String json;
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Object body = parse(exchange.getRequestBody().readAllBytes());
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                Object[] reply = route(method, path, query, body, authorization);
                status = (Integer) reply[0];
                json = reply[1] == null ? null : _json.toJson(reply[1]);
            }
        } catch (ApiError e) {
            status = e.status;
            json = _json.toJson(message(false, e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            json = _json.toJson(message(false, "Internal server error."));
        }
        // Every request is printed with its final status, including outage replies and errors.
        System.out.println(TAG + method + " " + path + " -> " + status);
        try {
            if (json == null) {
                exchange.sendResponseHeaders(status, -1);
            } else {
                byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private Object parse(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return integral(_json.fromJson(text));
        } catch (IOException | RuntimeException e) {
            throw new ApiError(400, "The request body is not valid JSON.");
        }
    }

    /** Moshi reads every JSON number as a Double; whole numbers become Longs so they are written back as 3, not 3.0. */
    @SuppressWarnings("unchecked")
    private static Object integral(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value) && Math.abs((Double) value) < 1e15) {
            return ((Double) value).longValue();
        } else if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<String, Object>) value).forEach((key, item) -> map.put(key, integral(item)));
            return map;
        } else if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<Object>) value).forEach(item -> list.add(integral(item)));
            return list;
        }
        return value;
    }

    private static Object[] reply(int status, Object body) { return new Object[]{status, body}; }

    private static Object[] ok(Object body) { return reply(200, body); }

    private static Object[] noContent() { return reply(204, null); }

    private static Map<String, Object> message(Object success, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", success);
        body.put("message", message);
        return body;
    }

    private static Object[] done(String message) { return ok(message(true, message)); }

    // ------------------------------------------------------------------------
    // Routing
    // ------------------------------------------------------------------------

    private Object[] route(String method, String path, Map<String, String> query, Object body, String authorization) {
        // An outage set by failNext is used up by the first request whose method and path match
        // exactly. The query string is not part of the key. This check runs before authentication,
        // so even a call without a valid token uses up the outage and gets the chosen status.
        Integer outage = _outages.remove(method + " " + path);
        if (outage != null) return reply(outage, null);
        // These calls ignore Authorization: the app sends a stale bearer on them.
        switch (method + " " + path) {
            case "POST /oauth/token": return token(object(body));
            case "POST /api/v3/register": return register(object(body));
            case "GET /api/activationcode": return ok(Map.of("valid", _activationCodes.contains(query.get("activation_code"))));
            case "POST /api/forgotpassword": return forgotPassword(object(body));
            case "POST /api/resetpassword": return resetPassword(object(body));
            default: break;
        }
        User user = authenticate(authorization);
        switch (method + " " + path) {
            case "POST /api/changepassword": return changePassword(user, object(body));
            case "GET /api/v5/patientuser": return ok(patientUser(user));
            case "PUT /api/v5/patientuser": return putPatientUser(user, object(body));
            case "POST /api/v5/patientuser": return postChild(user, object(body));
            case "GET /api/patientprofilepicture": return profilePicture(user, query.get("id"));
            case "POST /api/patientuserphoto": return postProfilePhoto(user, object(body));
            case "POST /api/fcmdeviceid": return fcmDeviceId(user, object(body));
            case "GET /api/patientuserevents": return ok(new ArrayList<>(user.events));
            case "PUT /api/patientuserevents": return putEvents(user, body);
            case "GET /api/rpa": return ok(_rpa);
            case "POST /api/sendrpacallrequest": return rpaCallRequest(user);
            case "GET /api/v2/allmydailytrackers": return ok(allEntries(user));
            case "POST /api/v2/mydailytracker": return saveEntry(user, object(body), true);
            case "PUT /api/v2/mydailytracker": return saveEntry(user, object(body), false);
            case "GET /api/mydailytrackerphoto": return ok(Map.of("photo", findEntryPhoto(user, query.get("id"), false)));
            case "POST /api/mydailytrackerphoto": return postEntryPhotos(user, object(body));
            case "GET /api/mydailytrackerreport": return report(user, query.get("range"));
            case "GET /api/patientuserdocuments": return user.documents == null ? noContent() : ok(user.documents);
            case "PATCH /api/patientuserdocuments": return patchDocuments(user, object(body));
            case "GET /api/mydoctorinformationimage": return doctorImage(user);
            case "PUT /api/mydoctorinformationimage": return putDoctorImage(user, object(body));
            default: break;
        }
        String[] part = path.split("/"); // "", "api", name, ...
        if (part.length == 4 && method.equals("DELETE") && part[2].equals("mydailytracker")) {
            if (user.entries.remove(part[3]) == null) {
                throw new ApiError(404, "Error finding Daily Tracker");
            }
            user.entryPhotos.remove(part[3]);
            return done("Daily tracker deleted.");
        } else if (part.length == 4 && method.equals("DELETE") && part[2].equals("mydailytrackerphoto")) {
            findEntryPhoto(user, part[3], true);
            return done("Photo deleted.");
        } else if (part.length == 4 && method.equals("DELETE") && part[2].equals("patientuserphoto")) {
            if (user.profilePhoto == null || !user.profilePhoto.get("id").equals(part[3])) {
                throw new ApiError(404, "No such profile photo.");
            }
            user.profilePhoto = null;
            return done("Profile photo deleted.");
        } else if (part.length == 4 && method.equals("GET") && part[2].equals("imagemetadata")) {
            return imageMetadata(collection(user, part[3]));
        } else if (part.length == 4 && method.equals("GET") && part[2].equals("imagedata")) {
            return imageData(collection(user, part[3]), query.get("imageIds"));
        } else if (part.length == 4 && method.equals("POST") && part[2].equals("imagedata")) {
            return postImages(collection(user, part[3]), object(body));
        } else if (part.length == 5 && method.equals("DELETE") && part[2].equals("imagedata")) {
            if (collection(user, part[3]).remove(part[4]) == null) {
                throw new ApiError(404, "No such image.");
            }
            return done("Image deleted.");
        }
        throw new ApiError(404, "No endpoint " + method + " " + path);
    }

    private User authenticate(String authorization) {
        Token token = authorization == null || !authorization.startsWith("Bearer ")
                ? null : _accessTokens.get(authorization.substring(7).trim());
        if (token == null || token.expires.isBefore(Instant.now()) || !_users.containsKey(token.userId)) {
            throw new ApiError(401, "Unauthenticated.");
        }
        return _users.get(token.userId);
    }

    // ------------------------------------------------------------------------
    // Accounts and tokens
    // ------------------------------------------------------------------------

    private Object[] token(Map<String, Object> body) {
        if (blank(string(body, "client_id")) || blank(string(body, "client_secret"))) {
            throw new ApiError(400, "Client credentials are missing.");
        }
        String grant = String.valueOf(body.get("grant_type"));
        User user;
        if (grant.equals("password_device")) {
            user = parentByEmail(string(body, "username"));
            if (user == null || !Arrays.equals(user.passwordHash, hash(string(body, "password"), user.salt))) {
                throw new ApiError(401, "The user credentials were incorrect.");
            }
            if (!blank(string(body, "device_fcm_id"))) {
                user.fcmDeviceId = string(body, "device_fcm_id");
            }
        } else if (grant.equals("refresh_token")) {
            String userId = _refreshTokens.remove(String.valueOf(body.get("refresh_token")));
            user = userId == null ? null : _users.get(userId);
            if (user == null) {
                throw new ApiError(401, "The refresh token is invalid.");
            }
        } else if (grant.equals("child_grant")) {
            Token parent = _accessTokens.get(String.valueOf(body.get("parent_access_token")));
            user = _users.get(String.valueOf(body.get("child_id")));
            if (parent == null || parent.expires.isBefore(Instant.now())) {
                throw new ApiError(401, "The parent access token is invalid.");
            } else if (user == null || !parent.userId.equals(user.record.get("parent_id"))) {
                throw new ApiError(401, "The child record does not belong to this user.");
            }
        } else {
            throw new ApiError(400, "Unsupported grant type.");
        }
        String access = randomToken();
        String refresh = randomToken();
        _accessTokens.put(access, new Token(user.id(), Instant.now().plusSeconds(TOKEN_LIFETIME_SECONDS)));
        _refreshTokens.put(refresh, user.id());
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("access_token", access);
        response.put("token_type", "Bearer");
        response.put("expires_in", TOKEN_LIFETIME_SECONDS);
        response.put("refresh_token", refresh);
        return ok(response);
    }

    private Object[] register(Map<String, Object> body) {
        String email = string(body, "email");
        String password = string(body, "password");
        if (blank(email) || blank(password) || blank(string(body, "first_name")) || blank(string(body, "last_name"))) {
            throw new ApiError(400, "Missing Required Fields");
        } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(400, "The email address is not valid.");
        } else if (parentByEmail(email) != null) {
            throw new ApiError(400, "The email address is already registered.");
        }
        User user = new User();
        user.record.put("id", UUID.randomUUID().toString());
        user.record.put("is_child_record", false);
        user.record.put("created_date", now());
        for (String key : new String[]{"first_name", "last_name", "email", "zip", "phone", "birth_date", "i_am_an_hae_type", "medication_list"}) {
            if (body.get(key) != null) {
                user.record.put(key, body.get(key));
            }
        }
        try {
            editProfile(user, user.record, false);
        } catch (ApiError e) {
            throw new ApiError(400, e.getMessage());
        }
        // The backend flags a registrant who takes Ruconest as a Ruconest patient; the app only reads the flag.
        boolean patient = false;
        for (Object medication : user.record.get("medication_list") instanceof List ? (List<?>) user.record.get("medication_list") : List.of()) {
            patient |= "ruconest".equals(((Map<?, ?>) medication).get("medication_taken"));
        }
        user.record.put("is_ruconest_patient", patient);
        setPassword(user, password);
        _users.put(user.id(), user);
        return done("Registration complete.");
    }

    private Object[] forgotPassword(Map<String, Object> body) {
        User user = parentByEmail(string(body, "email"));
        if (user == null) {
            throw new ApiError(404, "No account exists for that email address.");
        }
        String code = String.format("%06d", _random.nextInt(1_000_000));
        _resetCodes.put(lower(string(body, "email")), code);
        // The mail is only printed. The code is kept under the trimmed, lower-case email, which is
        // where lastResetCode and resetPassword look it up. A new request replaces the earlier
        // code, so only the latest one resets the password.
        System.out.println(TAG + "MAIL to " + user.record.get("email") + ": your password reset code is " + code);
        return done("A reset code was sent to your email address.");
    }

    private Object[] resetPassword(Map<String, Object> body) {
        String email = lower(string(body, "email"));
        String code = string(body, "confirmation_code");
        User user = parentByEmail(email);
        if (blank(code) || blank(string(body, "new_password"))) {
            throw new ApiError(422, "Missing Required Fields");
        } else if (user == null || !code.equals(_resetCodes.get(email))) {
            throw new ApiError(422, "The confirmation code is invalid.");
        }
        _resetCodes.remove(email);
        setPassword(user, string(body, "new_password"));
        _accessTokens.values().removeIf(token -> token.userId.equals(user.id()));
        _refreshTokens.values().removeIf(user.id()::equals);
        return done("Your password was reset.");
    }

    private Object[] changePassword(User user, Map<String, Object> body) {
        if (user.isChild()) {
            throw new ApiError(422, "A child profile has no password.");
        } else if (blank(string(body, "new_password"))) {
            throw new ApiError(422, "Missing Required Fields");
        } else if (!Arrays.equals(user.passwordHash, hash(string(body, "old_password"), user.salt))) {
            throw new ApiError(422, "The old password is incorrect.");
        }
        setPassword(user, string(body, "new_password"));
        return done("Your password was changed.");
    }

    private User parentByEmail(String email) {
        for (User user : _users.values()) {
            if (!user.isChild() && email != null && email.equalsIgnoreCase((String) user.record.get("email"))) {
                return user;
            }
        }
        return null;
    }

    private void setPassword(User user, String password) {
        user.salt = new byte[16];
        _random.nextBytes(user.salt);
        user.passwordHash = hash(password, user.salt);
    }

    private static byte[] hash(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(String.valueOf(password).toCharArray(), salt, 10_000, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------------
    // Patient user, children, profile photo, events, FCM, RPA
    // ------------------------------------------------------------------------

    private Map<String, Object> patientUser(User user) {
        List<Object> children = new ArrayList<>();
        for (User child : _users.values()) {
            if (!user.isChild() && user.id().equals(child.record.get("parent_id"))) {
                children.add(profile(child));
            }
        }
        Map<String, Object> wrapper = new LinkedHashMap<>();
        wrapper.put("parent", profile(user));
        wrapper.put("child_records", children);
        return wrapper;
    }

    private Map<String, Object> profile(User user) {
        Map<String, Object> record = new LinkedHashMap<>(user.record);
        boolean underEighteen = false;
        if (record.get("birth_date") != null) {
            underEighteen = Period.between(LocalDate.parse((String) record.get("birth_date")), LocalDate.now()).getYears() < 18;
        }
        record.put("under_eighteen", underEighteen);
        record.putIfAbsent("is_ruconest_patient", false);
        if (user.profilePhoto != null) {
            record.put("profile_photo_id", user.profilePhoto.get("id"));
        }
        return record;
    }

    private Object[] putPatientUser(User user, Map<String, Object> body) {
        Object id = body.get("id");
        User target = id == null || id.equals(user.id()) ? user : _users.get(String.valueOf(id));
        if (target == null || (target != user && !user.id().equals(target.record.get("parent_id")))) {
            throw new ApiError(404, "No such profile.");
        }
        editProfile(target, body, true);
        return done("Profile updated.");
    }

    private Object[] postChild(User user, Map<String, Object> body) {
        if (user.isChild()) {
            throw new ApiError(422, "A child profile cannot have child profiles.");
        } else if (blank(string(body, "first_name"))) {
            throw new ApiError(422, "Missing Required Fields");
        }
        User child = new User();
        child.record.put("id", UUID.randomUUID().toString());
        child.record.put("parent_id", user.id());
        child.record.put("is_child_record", true);
        child.record.put("created_date", now());
        editProfile(child, body, false);
        if (body.get("profile_photo") instanceof Map && ((Map<?, ?>) body.get("profile_photo")).get("body") != null) {
            child.profilePhoto = requirePhoto(body.get("profile_photo"));
            child.profilePhoto.put("id", UUID.randomUUID().toString());
        }
        _users.put(child.id(), child);
        return done("Child profile created.");
    }

    /** Checks the editable fields of body, then replaces the profile's editable fields with them. */
    @SuppressWarnings("unchecked")
    private void editProfile(User target, Map<String, Object> body, boolean checkEmail) {
        for (Map.Entry<String, Class<?>> field : EDITABLE.entrySet()) {
            Object value = body.get(field.getKey());
            if (value != null && !field.getValue().isInstance(value)) {
                throw new ApiError(422, "Invalid value for " + field.getKey() + ".");
            }
        }
        String email = string(body, "email");
        if (!target.isChild() && checkEmail && email != null) {
            User owner = parentByEmail(email);
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || (owner != null && owner != target)) {
                throw new ApiError(422, "The email address is not valid or is already registered.");
            }
        }
        checkFormat(body, "birth_date", value -> LocalDate.parse(value, DateTimeFormatter.ISO_LOCAL_DATE));
        checkFormat(body, "how_long_using_ruconest_month", Integer::valueOf);
        checkFormat(body, "how_long_living_with_hae_month", Integer::valueOf);
        checkFormat(body, "updated_at", Instant::parse);
        // Medications keep their uuid: the app sends profile medications without one.
        List<Object> medications = new ArrayList<>();
        if (body.get("medication_list") != null) {
            for (Object item : (List<Object>) body.get("medication_list")) {
                if (!(item instanceof Map)) {
                    throw new ApiError(422, "Invalid value for medication_list.");
                }
                Map<String, Object> medication = new LinkedHashMap<>((Map<String, Object>) item);
                if (blank(string(medication, "medication_uuid"))) {
                    medication.put("medication_uuid", medicationUuid(target, medication.get("medication_taken")));
                }
                medications.add(medication);
            }
        }
        for (String key : EDITABLE.keySet()) {
            if (body.get(key) == null && !(key.equals("email") && !target.isChild())) {
                target.record.remove(key);
            } else if (body.get(key) != null) {
                target.record.put(key, key.equals("medication_list") ? medications : body.get(key));
            }
        }
        target.record.put("updated_at", body.get("updated_at") != null ? body.get("updated_at") : now());
    }

    @SuppressWarnings("unchecked")
    private static String medicationUuid(User user, Object name) {
        Object stored = user.record.get("medication_list");
        if (stored instanceof List && name != null) {
            for (Object item : (List<Object>) stored) {
                Object uuid = ((Map<String, Object>) item).get("medication_uuid");
                if (name.equals(((Map<String, Object>) item).get("medication_taken")) && uuid instanceof String) {
                    return (String) uuid;
                }
            }
        }
        return UUID.randomUUID().toString();
    }

    private Object[] profilePicture(User user, String id) {
        for (User owner : _users.values()) {
            boolean mine = owner == user || user.id().equals(owner.record.get("parent_id"));
            if (mine && owner.profilePhoto != null && owner.profilePhoto.get("id").equals(id)) {
                Map<String, Object> photo = new LinkedHashMap<>(owner.profilePhoto);
                photo.remove("id");
                return ok(Map.of("profile_photo", photo));
            }
        }
        return noContent(); // no photo under that id: the app expects an empty answer
    }

    private Object[] postProfilePhoto(User user, Map<String, Object> body) {
        user.profilePhoto = requirePhoto(body.get("profile_photo"));
        String id = UUID.randomUUID().toString();
        user.profilePhoto.put("id", id);
        Map<String, Object> response = message(true, "Profile photo saved.");
        response.put("id", id);
        return ok(response);
    }

    private Object[] fcmDeviceId(User user, Map<String, Object> body) {
        if (blank(string(body, "fcm_device_id"))) {
            throw new ApiError(422, "Missing Required Fields");
        }
        user.fcmDeviceId = string(body, "fcm_device_id");
        return done("Device id saved.");
    }

    private Object[] putEvents(User user, Object body) {
        if (!(body instanceof List)) {
            throw new ApiError(400, "A JSON array of events is required.");
        }
        for (Object item : (List<?>) body) {
            Map<String, Object> event = object(item);
            if (blank(string(event, "event_type")) || blank(string(event, "event_id"))) {
                throw new ApiError(422, "Every event needs event_type and event_id.");
            }
            Map<String, Object> stored = new LinkedHashMap<>();
            stored.put("event_type", event.get("event_type"));
            stored.put("event_id", event.get("event_id"));
            if (!user.events.contains(stored)) {
                user.events.add(stored);
            }
        }
        return done("Events saved.");
    }

    private Object[] rpaCallRequest(User user) {
        _rpaCallRequests.add(user.id() + " " + now());
        Object phone = user.record.get("phone");
        // No mail reaches the assistant; the line is only printed, and the phone part is left out
        // when the profile has none.
        System.out.println(TAG + "MAIL to " + _rpa.get("rpa_email") + ": please call " + user.record.get("first_name")
                + " " + user.record.get("last_name") + (phone == null ? "" : " at " + phone));
        return done("Your call request was sent.");
    }

    // ------------------------------------------------------------------------
    // Daily tracker
    // ------------------------------------------------------------------------

    private List<Object> allEntries(User user) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> entry : user.entries.values()) {
            Map<String, Object> out = new LinkedHashMap<>(entry);
            out.putIfAbsent("medication_list", new ArrayList<>());
            List<Object> photos = new ArrayList<>();
            for (Map<String, Object> photo : user.entryPhotos.get((String) entry.get("uuid")).values()) {
                Map<String, Object> summary = new LinkedHashMap<>(photo);
                summary.remove("body"); // the app fetches the bytes per photo
                photos.add(summary);
            }
            out.put("photos", photos);
            list.add(out);
        }
        return list;
    }

    private Object[] saveEntry(User user, Map<String, Object> body, boolean create) {
        String uuid = create ? UUID.randomUUID().toString() : string(body, "uuid");
        if (!create && (uuid == null || !user.entries.containsKey(uuid))) {
            throw new ApiError(404, "Error finding Daily Tracker");
        } else if (blank(string(body, "date_and_time_of_attack"))) {
            throw new ApiError(422, "Missing Required Fields");
        } else if (body.get("medication_list") != null && !(body.get("medication_list") instanceof List)) {
            throw new ApiError(422, "Invalid value for medication_list.");
        }
        checkFormat(body, "date_and_time_of_attack", Instant::parse);
        checkFormat(body, "updated_at", Instant::parse);
        checkFormat(body, "utc_offset", ZoneOffset::of);
        Map<String, Object> entry = new LinkedHashMap<>(body);
        entry.remove("photos"); // photos travel through /api/mydailytrackerphoto
        entry.put("uuid", uuid);
        entry.putIfAbsent("updated_at", now());
        user.entries.put(uuid, entry);
        user.entryPhotos.putIfAbsent(uuid, new LinkedHashMap<>());
        Map<String, Object> response = message(true, create ? "Daily tracker saved." : "Daily tracker updated.");
        response.put("uuid", uuid);
        return ok(response);
    }

    private Object[] postEntryPhotos(User user, Map<String, Object> body) {
        Map<String, Map<String, Object>> photos = user.entryPhotos.get(string(body, "uuid"));
        if (photos == null) {
            throw new ApiError(404, "Error finding Daily Tracker");
        } else if (!(body.get("photos") instanceof List) || ((List<?>) body.get("photos")).isEmpty()) {
            throw new ApiError(422, "No photos were sent.");
        }
        List<Object> ids = new ArrayList<>();
        for (Object item : (List<?>) body.get("photos")) {
            Map<String, Object> photo = requirePhoto(item);
            String id = UUID.randomUUID().toString();
            photo.put("id", id);
            photos.put(id, photo);
            ids.add(nameAndId(photo.get("name"), id));
        }
        Map<String, Object> response = message(true, "Photos saved.");
        response.put("ids", ids);
        return ok(response);
    }

    private Map<String, Object> findEntryPhoto(User user, String id, boolean remove) {
        for (Map<String, Map<String, Object>> photos : user.entryPhotos.values()) {
            if (id != null && photos.containsKey(id)) {
                return remove ? photos.remove(id) : photos.get(id);
            }
        }
        throw new ApiError(404, "No such photo.");
    }

    /** range: 30d, 3m, 6m, 12m, 18m, 24m, ALL, or ddMMyyyy-ddMMyyyy (inclusive, in each entry's own offset). */
    private Object[] report(User user, String range) {
        // Every request is logged for reportRanges before the range is checked, even one with a
        // missing or invalid range.
        _reportRanges.add(range);
        Predicate<Map<String, Object>> inRange;
        Matcher relative = Pattern.compile("(\\d+)([dm])").matcher(range == null ? "" : range);
        Matcher dates = Pattern.compile("(\\d{8})-(\\d{8})").matcher(range == null ? "" : range);
        if ("ALL".equals(range)) {
            inRange = entry -> true;
        } else if (relative.matches()) {
            Instant from = Instant.now().atOffset(ZoneOffset.UTC)
                    .minus(Long.parseLong(relative.group(1)), relative.group(2).equals("d") ? ChronoUnit.DAYS : ChronoUnit.MONTHS)
                    .toInstant();
            inRange = entry -> !Instant.parse((String) entry.get("date_and_time_of_attack")).isBefore(from);
        } else if (dates.matches()) {
            LocalDate from;
            LocalDate to;
            try {
                from = LocalDate.parse(dates.group(1), DateTimeFormatter.ofPattern("ddMMyyyy"));
                to = LocalDate.parse(dates.group(2), DateTimeFormatter.ofPattern("ddMMyyyy"));
            } catch (RuntimeException e) {
                throw new ApiError(400, "Invalid range: " + range);
            }
            inRange = entry -> {
                Object offset = entry.get("utc_offset");
                LocalDate day = Instant.parse((String) entry.get("date_and_time_of_attack"))
                        .atOffset(offset == null ? ZoneOffset.UTC : ZoneOffset.of((String) offset)).toLocalDate();
                return !day.isBefore(from) && !day.isAfter(to);
            };
        } else {
            throw new ApiError(400, range == null ? "The range parameter is required." : "Invalid range: " + range);
        }
        long count = user.entries.values().stream().filter(inRange).count();
        if (count == 0) {
            return ok(message(false, "There are no tracker entries in this range."));
        }
        Object email = user.record.get("email");
        if (email == null && _users.containsKey(String.valueOf(user.record.get("parent_id")))) {
            email = _users.get(String.valueOf(user.record.get("parent_id"))).record.get("email");
        }
        String reportId = UUID.randomUUID().toString();
        // No report is built or mailed. Only the range and the count of matching entries are
        // printed, and the returned uuid names nothing the server keeps. A record without an email
        // of its own, such as a child, falls back to its parent's email when the parent is still
        // stored.
        System.out.println(TAG + "MAIL to " + email + ": tracker report " + reportId + " (" + range + ", " + count + " entries)");
        Map<String, Object> response = message(true, "The report was sent to " + email + ".");
        response.put("uuid", reportId);
        return ok(response);
    }

    // ------------------------------------------------------------------------
    // Documents
    // ------------------------------------------------------------------------

    private Object[] patchDocuments(User user, Map<String, Object> body) {
        if (!body.containsKey("contact_my_doctor") && !body.containsKey("diagnosis") && !body.containsKey("lab_values")) {
            throw new ApiError(422, "Missing Required Fields");
        } else if (body.get("contact_my_doctor") != null && !(body.get("contact_my_doctor") instanceof String)) {
            throw new ApiError(422, "Invalid value for contact_my_doctor.");
        }
        checkFormat(body, "updated_at", Instant::parse);
        Map<String, Object> documents = user.documents == null ? new LinkedHashMap<>() : user.documents;
        for (String key : new String[]{"contact_my_doctor", "diagnosis", "lab_values"}) {
            if (body.containsKey(key) && body.get(key) == null) {
                documents.remove(key);
            } else if (body.containsKey(key)) {
                documents.put(key, key.equals("contact_my_doctor") ? body.get(key) : requirePhoto(body.get(key)));
            }
        }
        documents.put("updated_at", body.get("updated_at") != null ? body.get("updated_at") : now());
        user.documents = documents;
        return done("Documents updated.");
    }

    private Map<String, Map<String, Object>> collection(User user, String name) {
        if (!IMAGE_COLLECTIONS.contains(name)) {
            throw new ApiError(404, "Unknown image collection " + name + ".");
        }
        return user.images.computeIfAbsent(name, key -> new LinkedHashMap<>());
    }

    private static Object[] imageMetadata(Map<String, Map<String, Object>> images) {
        if (images.isEmpty()) {
            return noContent();
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> image : images.values()) {
            Map<String, Object> metadata = new LinkedHashMap<>(image);
            metadata.remove("body");
            list.add(metadata);
        }
        return ok(list);
    }

    private static Object[] imageData(Map<String, Map<String, Object>> images, String imageIds) {
        List<Object> list = new ArrayList<>();
        for (String id : imageIds == null ? images.keySet() : Arrays.asList(imageIds.split(","))) {
            if (images.containsKey(id.trim())) {
                list.add(images.get(id.trim()));
            }
        }
        return ok(list);
    }

    private Object[] postImages(Map<String, Map<String, Object>> images, Map<String, Object> body) {
        if (!(body.get("photos") instanceof List) || ((List<?>) body.get("photos")).isEmpty()) {
            throw new ApiError(422, "No photos were sent.");
        }
        List<Map<String, Object>> posted = new ArrayList<>();
        for (Object item : (List<?>) body.get("photos")) {
            Map<String, Object> image = requirePhoto(item);
            checkFormat(object(item), "updated_at", Instant::parse);
            Object updatedAt = object(item).get("updated_at");
            image.put("updated_at", updatedAt != null ? updatedAt : now());
            image.put("id", UUID.randomUUID().toString());
            posted.add(image);
        }
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> image : posted) {
            images.put((String) image.get("id"), image);
            ids.add(nameAndId(image.get("name"), image.get("id")));
        }
        Map<String, Object> response = message(true, "Images saved.");
        response.put("ids", ids);
        return ok(response);
    }

    private static Object[] doctorImage(User user) {
        if (user.doctorImage == null) {
            return noContent();
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("my_doctor_information_image", user.doctorImage);
        response.put("updated_at", user.doctorImageUpdatedAt);
        return ok(response);
    }

    private Object[] putDoctorImage(User user, Map<String, Object> body) {
        if (!body.containsKey("my_doctor_information_image")) {
            throw new ApiError(422, "Missing Required Fields");
        }
        checkFormat(body, "updated_at", Instant::parse);
        Object image = body.get("my_doctor_information_image");
        user.doctorImage = image == null ? null : requirePhoto(image);
        user.doctorImageUpdatedAt = body.get("updated_at") != null ? (String) body.get("updated_at") : now();
        // This one answer carries success as a JSON string (APISuccessMessageResponseStringBooleanHack).
        return ok(message("true", image == null ? "Doctor information image removed." : "Doctor information image saved."));
    }

    // ------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private static Map<String, Object> object(Object body) {
        if (!(body instanceof Map)) {
            throw new ApiError(400, "A JSON object is required.");
        }
        return (Map<String, Object>) body;
    }

    private static String string(Map<String, Object> body, String key) {
        Object value = body.get(key);
        if (value != null && !(value instanceof String)) {
            throw new ApiError(422, "Invalid value for " + key + ".");
        }
        return (String) value;
    }

    private interface Parser { Object parse(String value); }

    private static void checkFormat(Map<String, Object> body, String key, Parser parser) {
        String value = string(body, key);
        try {
            if (value != null) {
                parser.parse(value);
            }
        } catch (RuntimeException e) {
            throw new ApiError(422, "Invalid value for " + key + ": " + value);
        }
    }

    /** A photo object {name, content_type, body} whose body is base64; returns a copy of those three fields. */
    private static Map<String, Object> requirePhoto(Object value) {
        if (!(value instanceof Map)) {
            throw new ApiError(422, "A photo object is required.");
        }
        Map<String, Object> photo = object(value);
        String body = string(photo, "body");
        try {
            if (blank(body) || Base64.getMimeDecoder().decode(body).length == 0) {
                throw new IllegalArgumentException();
            }
        } catch (IllegalArgumentException e) {
            throw new ApiError(422, "The photo has no valid base64 image data.");
        }
        return photo(string(photo, "name"), string(photo, "content_type"), body);
    }

    private static Map<String, Object> photo(String name, String contentType, String body) {
        Map<String, Object> photo = new LinkedHashMap<>();
        photo.put("name", name);
        photo.put("content_type", contentType);
        photo.put("body", body);
        return photo;
    }

    private static Map<String, Object> nameAndId(Object name, Object id) {
        Map<String, Object> pair = new LinkedHashMap<>();
        pair.put("name", name);
        pair.put("id", id);
        return pair;
    }

    private static boolean blank(String value) { return value == null || value.trim().isEmpty(); }

    private static String lower(String value) { return value == null ? null : value.trim().toLowerCase(java.util.Locale.ROOT); }

    private static String now() { return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString(); }

    private String randomToken() {
        byte[] bytes = new byte[32];
        _random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** A 16x16 PNG (a filled circle) for the seeded assistant photo. */
    private static byte[] tinyPng() {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xE8F0F8));
        graphics.fillRect(0, 0, 16, 16);
        graphics.setColor(new Color(0x2A6FB0));
        graphics.fillOval(2, 2, 12, 12);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
