/*
 * Stand-in for the app's server (the endpoints of com.belnoro.ringtones.network.Api), which can't be
 * had here. It answers every host name on 127.0.0.1, http on port 80 and https on port 443: the JVM's
 * jdk.net.hosts.file (stubs/server/hosts) points the names that the app's code uses here, and the
 * https key is the key store that javax.net.ssl.keyStore names (the build makes it with keytool).
 * Its data set is stubs/server/data.sql, run into an in-memory SQLite database, and the files under
 * stubs/server/www; uploads go to a temporary folder that is served before www. Paths are relative
 * to the project's root, where Maven runs the tests.
 */
package com.belnoro.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okio.Okio;

public final class StubServer implements HttpHandler {
    /** A system property, so that every class loader of the JVM (Robolectric has its own) sees it. */
    private static final String STARTED = "stubserver.started";
    private static final Path WWW = Paths.get("stubs/server/www").toAbsolutePath();
    private static final List<String> USER_FIELDS = Arrays.asList("id", "name", "surname", "nickname", "image");

    private final Connection db;
    private final Path uploads;

    public static void main(String[] args) throws Exception {
        ensureStarted();
    }

    /** Starts the server once in this JVM; later calls return at once. */
    public static void ensureStarted() throws Exception {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) == null) {
                new StubServer().start();
                System.setProperty(STARTED, "true");
            }
        }
    }

    private StubServer() throws Exception {
        // SQLite, as its SQL takes the app's column user (H2 and HSQLDB read it as CURRENT_USER)
        db = new org.sqlite.JDBC().connect("jdbc:sqlite::memory:", new Properties());
        db.createStatement().executeUpdate(new String(Files.readAllBytes(Paths.get("stubs/server/data.sql")), StandardCharsets.UTF_8));
        uploads = Files.createTempDirectory("stubserver");
    }

    private void start() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] {HttpServer.create(new InetSocketAddress(loopback, 80), 0), https}) {
            server.createContext("/", this);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        // Robolectric puts Conscrypt first for each test, after @BeforeClass; the JDK's TLS sets
        // up its EC groups with the first provider when its first engine is made, and fails with
        // Conscrypt's, so that is done now.
        context.createSSLEngine();
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> query = parse(exchange.getRequestURI().getRawQuery());
        byte[] body = Okio.buffer(Okio.source(exchange.getRequestBody())).readByteArray();
        try {
            switch (path) {
                case "/srv/query.php":
                case "/srv/querylike.php":
                    json(exchange, select(query, path.endsWith("like.php")));
                    break;
                case "/srv/userr.php":
                    json(exchange, rows("SELECT " + String.join(", ", USER_FIELDS) + " FROM users WHERE id = ?",
                            USER_FIELDS, first(query, "id")));
                    break;
                case "/srv/userw.php":
                    json(exchange, writeUser(query, body));
                    break;
                case "/sets/usage.php":
                    String field = name(first(query, "field"));
                    respond(exchange, 200, "text/plain", String.valueOf(update("UPDATE media SET " + field + " = "
                            + field + " + ? WHERE id = ?", Long.parseLong(first(query, "change")), first(query, "id"))));
                    break;
                case "/sets/uploadmedia.php":
                    json(exchange, upload(query, body));
                    break;
                case "/sets/imagelink.php":
                    respond(exchange, 200, "image/png", scale(file("sets/image/" + first(query, "real_file_name")),
                            Integer.parseInt(first(query, "imageheight"))));
                    break;
                default:
                    Path file = file(path.substring(1));
                    if (Files.isRegularFile(file)) {
                        String type = URLConnection.guessContentTypeFromName(file.toString());
                        respond(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
                    } else {
                        respond(exchange, 404, "text/plain", "not found: " + path);
                    }
            }
        } catch (Exception e) {
            respond(exchange, 500, "text/plain", e.toString());
        }
    }

    /**
     * srv/query.php and srv/querylike.php: the select columns of the media rows that match each
     * wheref=wheres pair (querylike: wheref LIKE '%wheres%') and the SQL condition wherefull,
     * highest orderby first.
     */
    private List<Map<String, Object>> select(Map<String, List<String>> query, boolean like) throws SQLException {
        List<String> fields = new ArrayList<>();
        for (String field : first(query, "select").split(",")) {
            fields.add(name(field.trim()));
        }
        StringBuilder sql = new StringBuilder("SELECT " + String.join(", ", fields) + " FROM media WHERE TRUE");
        List<String> whereFields = all(query, "wheref");
        List<String> values = new ArrayList<>();
        for (int i = 0; i < whereFields.size(); i++) {
            sql.append(" AND ").append(name(whereFields.get(i))).append(like ? " LIKE ?" : " = ?");
            String value = all(query, "wheres").get(i);
            values.add(like ? "%" + value + "%" : value);
        }
        if (first(query, "wherefull") != null) {
            sql.append(" AND (").append(first(query, "wherefull")).append(')');
        }
        if (first(query, "orderby") != null) {
            sql.append(" ORDER BY ").append(name(first(query, "orderby"))).append(" DESC");
        }
        return rows(sql.toString(), fields, values.toArray());
    }

    /** srv/userw.php: stores the user (and the body, if any, as the user's image) and returns it. */
    private List<Map<String, Object>> writeUser(Map<String, List<String>> query, byte[] body) throws Exception {
        List<Object> values = new ArrayList<>();
        for (String field : USER_FIELDS.subList(0, 4)) {
            values.add(first(query, field));
        }
        if (body.length > 0) {
            values.add(store(body, "srv/users"));
        }
        List<String> fields = USER_FIELDS.subList(0, values.size());
        List<String> changes = new ArrayList<>();
        for (String field : fields) {
            changes.add(field + " = excluded." + field);
        }
        update("INSERT INTO users (" + String.join(", ", fields) + ") VALUES (" + String.join(", ", Collections.nCopies(
                values.size(), "?")) + ") ON CONFLICT (id) DO UPDATE SET " + String.join(", ", changes), values.toArray());
        return rows("SELECT " + String.join(", ", USER_FIELDS) + " FROM users WHERE id = ?", USER_FIELDS, values.get(0));
    }

    /** sets/uploadmedia.php: the body becomes a file of the media type's folder and a new row; returns its id. */
    private List<Map<String, Object>> upload(Map<String, List<String>> query, byte[] body) throws Exception {
        boolean image = "i".equalsIgnoreCase(first(query, "media_type"));
        String file = image ? store(body, "sets/image", "sets/image/thumb") : store(body, "sets/audio");
        List<String> fields = Arrays.asList("file_name", "media_type", "user", "category", "tags", "size", "length", "isadult");
        List<Object> values = new ArrayList<>(Collections.singletonList(file));
        for (String field : fields) {
            values.add(first(query, field));
        }
        return rows("INSERT INTO media (real_file_name, " + String.join(", ", fields) + ", date_c) VALUES ("
                + String.join(", ", Collections.nCopies(values.size(), "?")) + ", datetime('now')) RETURNING id",
                Collections.singletonList("id"), values.toArray());
    }

    /** sets/imagelink.php: the image scaled to the asked height. */
    private static byte[] scale(Path file, int height) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Files.readAllBytes(file)));
        int width = Math.max(1, image.getWidth() * height / image.getHeight());
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = scaled.createGraphics();
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, "png", out);
        return out.toByteArray();
    }

    /** Writes the bytes into each folder under the uploads, named by their MD5; returns the name. */
    private String store(byte[] bytes, String... folders) throws Exception {
        String name = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        for (String folder : folders) {
            Files.write(Files.createDirectories(uploads.resolve(folder)).resolve(name), bytes);
        }
        return name;
    }

    /** A served file: an upload, else a file of www; www itself for a path that leaves both. */
    private Path file(String path) {
        Path uploaded = uploads.resolve(path).normalize();
        Path shipped = WWW.resolve(path).normalize();
        if (uploaded.startsWith(uploads) && Files.isRegularFile(uploaded)) {
            return uploaded;
        }
        return shipped.startsWith(WWW) ? shipped : WWW;
    }

    private List<Map<String, Object>> rows(String sql, List<String> keys, Object... values) throws SQLException {
        synchronized (db) {
            try (PreparedStatement statement = prepare(sql, values); ResultSet result = statement.executeQuery()) {
                List<Map<String, Object>> rows = new ArrayList<>();
                while (result.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 0; i < keys.size(); i++) {
                        row.put(keys.get(i), result.getObject(i + 1));
                    }
                    rows.add(row);
                }
                return rows;
            }
        }
    }

    private int update(String sql, Object... values) throws SQLException {
        synchronized (db) {
            try (PreparedStatement statement = prepare(sql, values)) {
                return statement.executeUpdate();
            }
        }
    }

    private PreparedStatement prepare(String sql, Object... values) throws SQLException {
        PreparedStatement statement = db.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }

    /** A column name from the request, which goes into the SQL as it is: word characters only. */
    private static String name(String name) {
        if (!name.matches("\\w+")) {
            throw new IllegalArgumentException("not a column: " + name);
        }
        return name;
    }

    private static Map<String, List<String>> parse(String rawQuery) throws IOException {
        Map<String, List<String>> query = new LinkedHashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.computeIfAbsent(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), key -> new ArrayList<>())
                        .add(URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static List<String> all(Map<String, List<String>> query, String key) {
        return query.getOrDefault(key, Collections.<String>emptyList());
    }

    private static String first(Map<String, List<String>> query, String key) {
        List<String> values = all(query, key);
        return values.isEmpty() ? null : values.get(0);
    }

    private static void json(HttpExchange exchange, Object value) throws IOException {
        respond(exchange, 200, "application/json", new Gson().toJson(value));
    }

    private static void respond(HttpExchange exchange, int status, String type, String text) throws IOException {
        respond(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
