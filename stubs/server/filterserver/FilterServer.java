/*
 * Stand-in for the filter server that the editor talks to, which can't be had here: a small working
 * replacement, JDK only, listening on loopback. Start it with
 *     java stubs/server/filterserver/FilterServer.java [port]      (port 8765 by default)
 *
 * GET  /token                          -> {"token": "..."}                      a new token
 * GET  /frame?id=N                     -> PNG                                    frame N's effect on a small picture it makes
 * POST /upload (multipart: token, app, frame, device, image)
 *                                      -> {"requestId": N}                      processing starts in the background
 * GET  /result?token=T&requestId=N     -> {"ready": false} | {"ready": true, "url": ".../image/N.png"}
 * GET  /image/N.png                    -> PNG                                    the processed picture
 * A token it never gave is refused with 401, a request id it does not know with 404.
 */
package filterserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public final class FilterServer {

    public static final int DEFAULT_PORT = 8765;

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Each request's result as PNG bytes; an empty array while it is being processed. */
    private final Map<Long, byte[]> results = new ConcurrentHashMap<>();
    private final AtomicLong nextRequestId = new AtomicLong(1);
    private final ExecutorService workers = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "filter-worker");
        thread.setDaemon(true);
        return thread;
    });

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("filter server on http://localhost:" + port + "/");
    }

    public static HttpServer start(int port) throws IOException {
        FilterServer filters = new FilterServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/token", exchange -> filters.token(exchange));
        server.createContext("/frame", exchange -> filters.frame(exchange));
        server.createContext("/upload", exchange -> filters.upload(exchange));
        server.createContext("/result", exchange -> filters.result(exchange));
        server.createContext("/image/", exchange -> filters.image(exchange));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server;
    }

    private void token(HttpExchange exchange) throws IOException {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        json(exchange, 200, "{\"token\": \"" + token + "\"}");
    }

    private void frame(HttpExchange exchange) throws IOException {
        long frameId = Long.parseLong(query(exchange).getOrDefault("id", "0"));
        BufferedImage sample = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++)
            for (int x = 0; x < 96; x++) {
                boolean inCircle = (x - 48) * (x - 48) + (y - 48) * (y - 48) < 24 * 24;
                sample.setRGB(x, y, new Color(x * 255 / 95, y * 255 / 95, inCircle ? 230 : 60).getRGB());
            }
        send(exchange, 200, "image/png", png(applyFrame(sample, frameId)));
    }

    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            json(exchange, 400, "{\"error\": \"multipart form expected\"}");
            return;
        }
        Map<String, byte[]> parts = multipart(exchange.getRequestBody().readAllBytes(),
                type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        String token = text(parts.get("token"));
        if (!tokens.contains(token)) {
            json(exchange, 401, "{\"error\": \"unknown token\"}");
            return;
        }
        BufferedImage picture = parts.containsKey("image") ? ImageIO.read(new ByteArrayInputStream(parts.get("image"))) : null;
        if (picture == null || parts.get("frame") == null || parts.get("app") == null) {
            json(exchange, 400, "{\"error\": \"image, frame and app are required\"}");
            return;
        }
        long frameId = Long.parseLong(text(parts.get("frame")).trim());
        long requestId = nextRequestId.getAndIncrement();
        results.put(requestId, new byte[0]);
        workers.execute(() -> {
            try {
                results.put(requestId, png(applyFrame(picture, frameId)));
            } catch (IOException e) {
                results.remove(requestId);
            }
        });
        json(exchange, 200, "{\"requestId\": " + requestId + "}");
    }

    private void result(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if (!tokens.contains(query.get("token"))) {
            json(exchange, 401, "{\"error\": \"unknown token\"}");
            return;
        }
        byte[] result = null;
        try {
            result = results.get(Long.parseLong(query.get("requestId")));
        } catch (NumberFormatException e) {
            // an id that is no number is unknown too
        }
        if (result == null)
            json(exchange, 404, "{\"error\": \"unknown request\"}");
        else if (result.length == 0)
            json(exchange, 200, "{\"ready\": false}");
        else
            json(exchange, 200, "{\"ready\": true, \"url\": \"http://" + exchange.getRequestHeaders().getFirst("Host")
                    + "/image/" + query.get("requestId") + ".png\"}");
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/image/".length()).replace(".png", "");
        byte[] result = name.matches("\\d+") ? results.get(Long.parseLong(name)) : null;
        if (result == null || result.length == 0)
            json(exchange, 404, "{\"error\": \"no such image\"}");
        else
            send(exchange, 200, "image/png", result);
    }

    /**
     * Frame frameId on a picture: a border in the frame's own colour, and inside it one of four
     * tones, picked by the id, that mix the pixels with that colour.
     */
    static BufferedImage applyFrame(BufferedImage picture, long frameId) {
        int width = picture.getWidth(), height = picture.getHeight();
        Color tint = Color.getHSBColor((frameId * 0.618034f) % 1f, 0.85f, 0.95f);
        int border = Math.max(2, Math.min(width, height) * 6 / 100);
        BufferedImage framed = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                if (x < border || y < border || x >= width - border || y >= height - border) {
                    framed.setRGB(x, y, tint.getRGB());
                    continue;
                }
                Color pixel = new Color(picture.getRGB(x, y));
                int r = pixel.getRed(), g = pixel.getGreen(), b = pixel.getBlue();
                int gray = (r * 30 + g * 59 + b * 11) / 100;
                switch ((int) Math.floorMod(frameId, 4L)) {
                case 0: // duotone: the gray levels in the frame's colour
                    r = gray * tint.getRed() / 255; g = gray * tint.getGreen() / 255; b = gray * tint.getBlue() / 255;
                    break;
                case 1: // negative, warmed by the frame's colour
                    r = (255 - r + tint.getRed()) / 2; g = (255 - g + tint.getGreen()) / 2; b = (255 - b + tint.getBlue()) / 2;
                    break;
                case 2: // posterised to four levels a channel
                    r = r / 64 * 85; g = g / 64 * 85; b = b / 64 * 85;
                    break;
                default: // half the picture, half the frame's colour
                    r = (r + tint.getRed()) / 2; g = (g + tint.getGreen()) / 2; b = (b + tint.getBlue()) / 2;
                }
                framed.setRGB(x, y, new Color(r, g, b).getRGB());
            }
        return framed;
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next)
                break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int name = headers.indexOf("name=\"");
            if (name >= 0) {
                int contentStart = headersEnd + 4, contentEnd = next - 2; // the CRLF before the delimiter
                byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
                System.arraycopy(body, contentStart, content, 0, content.length);
                parts.put(headers.substring(name + 6, headers.indexOf('"', name + 6)), content);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null)
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0)
                    values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        return values;
    }

    private static String text(byte[] part) {
        return part == null ? "" : new String(part, StandardCharsets.UTF_8);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
