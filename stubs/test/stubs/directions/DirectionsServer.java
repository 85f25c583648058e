package stubs.directions;

import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the directions server the map posts to (the maker's server can't be had). It runs
 * on this machine and answers in the layout the map reads: a status, then for "OK" the routes,
 * each a distance in the asked units, a duration for the asked mode and the encoded points. The
 * routes are computed from the request: the straight way and a detour. The answer is a zip
 * archive locked with the key derived from the request's key.
 */
public class DirectionsServer {

    private final HttpServer server;
    public final List<JSONObject> requests = new ArrayList<>();

    public DirectionsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/directions", exchange -> {
            try {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                requests.add(request);
                byte[] answer = pack(answer(request), key(request.getString("key")));
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/directions";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The key of the archive: ((first[i] + 3 * second[i]) * 2) % 95 + 32 over the two halves.
     */
    static String key(String token) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            key.append((char) (((token.charAt(i) + token.charAt(8 + i) * 3) * 2) % 95 + 32));
        }
        return key.toString();
    }

    private static double[] point(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static byte[] answer(JSONObject request) throws Exception {
        double[] from = point(request.getString("origin"));
        double[] to = point(request.getString("destination"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (from[0] == to[0] && from[1] == to[1]) {
            out.writeUTF("ZERO_RESULTS");
            return bytes.toByteArray();
        }
        double[] detour = {(from[0] + to[0]) / 2 + (to[1] - from[1]) / 4, (from[1] + to[1]) / 2 - (to[0] - from[0]) / 4};
        List<double[][]> routes = new ArrayList<>();
        routes.add(new double[][]{from, to});
        routes.add(new double[][]{from, detour, to});
        boolean imperial = request.getString("units").equals("imperial");
        double speed = request.getString("mode").equals("walking") ? 5 : request.getString("mode").equals("bicycling") ? 15 : 50;
        out.writeUTF("OK");
        out.writeInt(routes.size());
        for (double[][] route : routes) {
            double km = 0;
            for (int i = 1; i < route.length; i++) km += kilometres(route[i - 1], route[i]);
            out.writeUTF(imperial ? String.format(Locale.ENGLISH, "%.1f mi", km / 1.609344) : String.format(Locale.ENGLISH, "%.1f km", km));
            out.writeUTF(Math.round(km / speed * 60) + " min");
            out.writeUTF(encode(route));
        }
        return bytes.toByteArray();
    }

    private static double kilometres(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /**
     * The encoded-polyline format: changes in 1e-5 degrees, zigzag-signed, in 5-bit groups + 63.
     */
    static String encode(double[][] points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static byte[] pack(byte[] data, String key) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipParameters parameters = new ZipParameters();
        parameters.setFileNameInZip("directions");
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        try (ZipOutputStream zip = new ZipOutputStream(bytes, key.toCharArray())) {
            zip.putNextEntry(parameters);
            zip.write(data);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
