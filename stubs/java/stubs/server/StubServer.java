/*
 * Serves every request on one loopback HttpServer context: exchange reads the whole body, routes
 * by raw path to stored or generated image bytes, a geocoding reply or Backend.handle, and turns a
 * Backend.Fail into its status and any other RuntimeException into 500, each with a JSON error
 * body.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubs.Cities;

/**
 * Stands in for the app's back end, which can't be had (not part of the app): the HTTP side on
 * 127.0.0.1, using the JDK's own server. /api/v1/... goes to Backend (auth headers, forms and
 * multipart parsed here), /api/images/... serves uploads back (a nation's photo, which the seed
 * rows name and nothing uploads, gets a plain solid-colour PNG; any other name gets 404), and
 * /maps/api/geocode/json answers from stubs.Cities in place of the outside geocoding service.
 * Run on its own: {@code java -cp target/classes:<gson jar> stubs.server.StubServer [port]}.
 */
public final class StubServer {

    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");
    private static final Pattern CHARSET = Pattern.compile("(?i)content-type:[^\\r\\n]*charset=\"?([^\\s;\"]+)");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^;\"]+)");

    private final HttpServer http;
    private final Backend backend = new Backend();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0: a free one). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on http://127.0.0.1:" + server.port() + "/api/v1/");
    }

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=UTF-8";
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/api/images/")) {
                String name = path.substring(12);
                byte[] upload;
                synchronized (backend) {
                    upload = backend.uploads.get(name);
                }
                if (upload == null && !name.startsWith("nation_")) throw new Backend.Fail(404, "no such image");
                out = upload != null ? upload : png(0xFF000000 | name.hashCode() & 0x9F9F9F | 0x202020, 32);
                type = imageType(out)[1];
            } else if (path.equals("/maps/api/geocode/json")) {
                // Only the address parameter is read, and a key or any other parameter is ignored,
                // whereas the public geocoding service this path copies refuses a request that
                // carries no valid key.
                out = geocode(query(ex.getRequestURI().getRawQuery(), new Backend.Call()).fields.get("address")).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/api/v1/")) {
                Backend.Call c = query(ex.getRequestURI().getRawQuery(), new Backend.Call());
                String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                Matcher boundary = BOUNDARY.matcher(contentType);
                if (contentType.toLowerCase().startsWith("multipart/") && boundary.find()) multipart(body, boundary.group(1), c);
                else form(new String(body, StandardCharsets.ISO_8859_1), c);
                c.apiKey = ex.getRequestHeaders().getFirst("Gardebex-Auth");
                c.idUser = ex.getRequestHeaders().getFirst("Gardebex-Id-User");
                c.images = "http://" + ex.getRequestHeaders().getFirst("Host") + "/api/images/";
                out = backend.handle(ex.getRequestMethod(), path.substring(8), c).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                throw new Backend.Fail(404, "not here");
            }
        } catch (Backend.Fail f) {
            status = f.status;
            out = Backend.obj("error", f.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = Backend.obj("error", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The geocoding reply: the first result's position and bounds, or no results for an unknown place. */
    private static JsonObject geocode(String address) {
        Cities.City city = Cities.find(address);
        JsonArray results = new JsonArray();
        if (city != null) {
            // A result here holds only formatted_address, place_id and a geometry with a location
            // and a bounds box fixed at 0.1 degrees each way from the point; the public service
            // also returns address_components, types and a geometry viewport, and takes any bounds
            // from the place itself.
            results.add(Backend.obj("formatted_address", city.formattedAddress, "place_id", city.placeId, "geometry", Backend.obj(
                    "location", Backend.obj("lat", city.latitude, "lng", city.longitude),
                    "bounds", Backend.obj("northeast", Backend.obj("lat", city.latitude + 0.1, "lng", city.longitude + 0.1),
                            "southwest", Backend.obj("lat", city.latitude - 0.1, "lng", city.longitude - 0.1)))));
        }
        // Only OK or ZERO_RESULTS can come back here; the public service has further statuses,
        // such as INVALID_REQUEST for a request with no address.
        return Backend.obj("results", results, "status", city == null ? "ZERO_RESULTS" : "OK");
    }

    private static Backend.Call query(String raw, Backend.Call c) {
        form(raw == null ? "" : raw, c);
        return c;
    }

    /** URL-encoded fields, always read as UTF-8 whatever the Content-Type says. */
    private static void form(String raw, Backend.Call c) {
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            c.fields.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new Backend.Fail(400, "bad encoding");
        }
    }

    /** multipart/form-data: text parts decoded by the charset they declare, file parts kept as bytes. */
    private static void multipart(byte[] body, String boundary, Backend.Call c) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 2 <= body.length && body[at + delimiter.length] != '-') {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) throw new Backend.Fail(400, "bad multipart");
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = NAME.matcher(head), charset = CHARSET.matcher(head);
            if (name.find()) {
                if (FILENAME.matcher(head).find()) c.files.put(name.group(1), content);
                else c.fields.put(name.group(1), new String(content, charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The file extension and content type an image's magic bytes tell. */
    static String[] imageType(byte[] d) {
        if (d.length > 3 && (d[0] & 0xFF) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return new String[]{"png", "image/png"};
        if (d.length > 2 && (d[0] & 0xFF) == 0xFF && (d[1] & 0xFF) == 0xD8) return new String[]{"jpg", "image/jpeg"};
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return new String[]{"gif", "image/gif"};
        if (d.length > 11 && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') return new String[]{"webp", "image/webp"};
        return new String[]{"bin", "application/octet-stream"};
    }

    /** A plain square PNG of one colour (ARGB, alpha ignored). */
    static byte[] png(int argb, int size) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size; x++) z.write(new byte[]{(byte) (argb >> 16), (byte) (argb >> 8), (byte) argb});
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typed = ByteBuffer.allocate(4 + data.length).put(type.getBytes(StandardCharsets.ISO_8859_1)).put(data).array();
        CRC32 crc = new CRC32();
        crc.update(typed);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typed);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
