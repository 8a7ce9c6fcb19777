/*
 * One web service of the local stand-in server (LocalServer): it answers every request sent to
 * its host name.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public interface Service {

    Reply answer(Request request) throws IOException;

    /** A request: method, path, decoded query parameters (first value of each), headers, body. */
    final class Request {
        public final String method, path, query;
        public final Map<String, String> params;
        public final Headers headers;
        public final byte[] body;

        Request(String method, String rawPath, String query, Headers headers, byte[] body) throws IOException {
            this.method = method;
            this.path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
            this.query = query;
            this.params = parse(query);
            this.headers = headers;
            this.body = body;
        }

        /** Parses a raw query string such as "a=1&b=x%20y" into {a=1, b=x y}. */
        public static Map<String, String> parse(String query) {
            Map<String, String> params = new LinkedHashMap<>();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                try {
                    params.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException | IllegalArgumentException malformed) {
                    // a pair that is not URL-encoded is left out
                }
            }
            return params;
        }
    }

    /** An answer: status, content type and body. */
    final class Reply {
        private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** Gson writes the maps, lists and values of the given tree; null values are left out. */
        public static Reply json(int status, Object tree) {
            return new Reply(status, "application/json; charset=UTF-8",
                    GSON.toJson(tree).getBytes(StandardCharsets.UTF_8));
        }

        /** A PNG of the given size in one colour that the seed picks (the same seed, the same colour). */
        public static Reply png(String seed, int width, int height) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[width * height];
            Arrays.fill(pixels, Color.HSBtoRGB((seed.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
            image.setRGB(0, 0, width, height, pixels, 0, width);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return new Reply(200, "image/png", png.toByteArray());
        }
    }
}
