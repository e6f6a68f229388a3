// Stand-in for the app's server, which can't be had here: http://api.invoices.example/B/mobile-apps/ and
// http://sandbox.example/B/mobile-apps/, one server under two names. Written from the app's callers (ApiUser's
// calls and the paths the screens read back), it keeps users, stamps and invoices while it runs, makes each
// invoice's PDF with Apache PDFBox, and serves what it stored. The app reaches it through the JVM's
// http.proxyHost/http.proxyPort setting, so the URLs in the app stay as they are.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InvoiceServer {
    static final String ROOT = "/B/mobile-apps/";
    static final String API = ROOT + "index.php/pdf-creator/";
    private static final float MARGIN = 40, MARK = 120;

    private final Gson gson = new Gson();
    private final Map<Integer, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> factures = new LinkedHashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<String, Integer> keys = new HashMap<>();
    private final File storage;
    private int nextId = 1;

    private InvoiceServer(File storage) {
        this.storage = storage;
    }

    /** Starts the stand-in on 127.0.0.1 at the given port, storing its files in a new temporary folder. */
    public static HttpServer start(int port) throws IOException {
        InvoiceServer server = new InvoiceServer(Files.createTempDirectory("invoice-server").toFile());
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(ROOT, exchange -> {
            try {
                server.handle(exchange);
            } catch (RuntimeException e) {
                server.send(exchange, 400, Map.of("description", String.valueOf(e)));
            }
        });
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (!path.startsWith(API)) {
            File file = new File(storage, path.substring(ROOT.length()));
            boolean inside = file.getCanonicalPath().startsWith(storage.getCanonicalPath() + File.separator);
            if (!method.equals("GET") || !inside || !file.isFile()) {
                send(exchange, 404, Map.of("description", "no file " + path));
                return;
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        String[] route = path.substring(API.length()).split("/");
        Map<String, Part> parts = method.equals("POST") ? Part.parse(exchange) : Map.of();
        if (route.length == 2 && route[0].equals("users") && method.equals("POST")) {
            send(exchange, 200, account(route[1], parts));
            return;
        }
        Map<String, Object> user = route.length >= 3 ? users.get(Integer.valueOf(route[1])) : null;
        if (user == null) {
            send(exchange, 404, Map.of("description", "no such user"));
        } else if (route[2].equals("stamp") && method.equals("POST")) {
            String stamp = store("uploads/stamps/" + user.get("id") + "_" + System.nanoTime() + ".jpg",
                    parts.get("stamp").content);
            user.put("stamp", stamp);
            send(exchange, 200, Map.of("stamp", stamp));
        } else if (route[2].equals("factures") && route.length == 3 && method.equals("GET")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> facture : factures.values()) {
                if (facture.get("user_id").equals(user.get("id"))) {
                    list.add(facture);
                }
            }
            send(exchange, 200, list);
        } else if (route[2].equals("factures") && route.length == 3 && method.equals("POST")) {
            send(exchange, 200, invoice(user, parts));
        } else if (route[2].equals("factures") && route.length == 4 && method.equals("DELETE")) {
            Map<String, Object> facture = factures.get(Integer.valueOf(route[3]));
            if (facture == null || !facture.get("user_id").equals(user.get("id"))) {
                send(exchange, 404, Map.of("status", "not found"));
            } else {
                factures.remove(facture.get("id"));
                new File(storage, (String) facture.get("facture_pdf")).delete();
                send(exchange, 200, Map.of("id", facture.get("id"), "status", "deleted"));
            }
        } else {
            send(exchange, 404, Map.of("description", "no such call"));
        }
    }

    /** register, login and key: the user, or a refusal that says why. */
    private Map<String, Object> account(String call, Map<String, Part> parts) {
        if (call.equals("register")) {
            String email = Part.text(parts, "email"), name = Part.text(parts, "name");
            String password = Part.text(parts, "password");
            if (email.isEmpty() || name.isEmpty() || password.isEmpty()) {
                return Map.of("description", "missing field");
            }
            for (Map<String, Object> user : users.values()) {
                if (email.equals(user.get("email"))) {
                    return Map.of("description", "email already used");
                }
            }
            Map<String, Object> user = newUser(name, email);
            passwords.put((Integer) user.get("id"), password);
            return user;
        } else if (call.equals("login")) {
            String username = Part.text(parts, "username"), password = Part.text(parts, "password");
            for (Map<String, Object> user : users.values()) {
                if (username.equals(user.get("name")) && password.equals(passwords.get(user.get("id")))) {
                    return user;
                }
            }
            return Map.of("description", "wrong username or password");
        } else if (call.equals("key")) {
            String key = Part.text(parts, "key");
            if (key.isEmpty()) {
                return Map.of("description", "empty key");
            }
            if (!keys.containsKey(key)) {
                keys.put(key, (Integer) newUser(null, null).get("id"));
            }
            return users.get(keys.get(key));
        }
        return Map.of("description", "no such call");
    }

    private Map<String, Object> newUser(String name, String email) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", nextId++);
        user.put("name", name);
        user.put("email", email);
        users.put((Integer) user.get("id"), user);
        return user;
    }

    /** A one-page PDF of the picture, with the stamp and the signature (the user's name) on their sides. */
    private Map<String, Object> invoice(Map<String, Object> user, Map<String, Part> parts) throws IOException {
        int id = nextId++;
        String name = Part.text(parts, "name");
        String pdf = "uploads/factures/" + id + "_" + name.replaceAll("[^A-Za-z0-9_-]", "_") + ".pdf";
        File file = new File(storage, pdf);
        file.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            document.addPage(page);
            float width = page.getMediaBox().getWidth(), height = page.getMediaBox().getHeight();
            PDImageXObject picture = PDImageXObject.createFromByteArray(document, parts.get("factures").content, "factures");
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                float scale = Math.min((width - 2 * MARGIN) / picture.getWidth(),
                        (height - 3 * MARGIN - MARK) / picture.getHeight());
                content.drawImage(picture, MARGIN, 2 * MARGIN + MARK, picture.getWidth() * scale, picture.getHeight() * scale);
                int stampSide = Integer.parseInt(Part.text(parts, "stamp_position"));
                if (stampSide != 0 && user.get("stamp") != null) {
                    PDImageXObject stamp = PDImageXObject.createFromFile(
                            new File(storage, (String) user.get("stamp")).getPath(), document);
                    content.drawImage(stamp, side(stampSide, width), MARGIN, MARK, MARK * stamp.getHeight() / stamp.getWidth());
                }
                int signatureSide = Integer.parseInt(Part.text(parts, "signature_position"));
                if (signatureSide != 0 && user.get("name") != null) {
                    content.beginText();
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_OBLIQUE), 16);
                    content.newLineAtOffset(side(signatureSide, width), MARGIN + MARK + 10);
                    content.showText((String) user.get("name"));
                    content.endText();
                }
            }
            document.save(file);
        }
        Map<String, Object> facture = new LinkedHashMap<>();
        facture.put("id", id);
        facture.put("user_id", user.get("id"));
        facture.put("name", name);
        facture.put("facture_pdf", pdf);
        facture.put("status", "created");
        factures.put(id, facture);
        return facture;
    }

    /** The left edge of a mark: 1 is the page's left side, 2 its right side. */
    private static float side(int position, float width) {
        return position == 1 ? MARGIN : width - MARGIN - MARK;
    }

    private String store(String path, byte[] content) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return path;
    }

    private void send(HttpExchange exchange, int status, Object answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One part of a multipart/form-data request. */
    static class Part {
        final byte[] content;

        private Part(byte[] content) {
            this.content = content;
        }

        static String text(Map<String, Part> parts, String name) {
            Part part = parts.get(name);
            return part == null ? "" : new String(part.content, StandardCharsets.UTF_8).trim();
        }

        static Map<String, Part> parse(HttpExchange exchange) throws IOException {
            Map<String, Part> parts = new HashMap<>();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.contains("boundary=")) {
                return parts;
            }
            byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
                    .getBytes(StandardCharsets.ISO_8859_1);
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] padded = new byte[body.length + 2];
            padded[0] = '\r';
            padded[1] = '\n';
            System.arraycopy(body, 0, padded, 2, body.length);
            int start = indexOf(padded, boundary, 0);
            while (start >= 0) {
                int headersStart = start + boundary.length + 2;
                int next = indexOf(padded, boundary, headersStart);
                int headersEnd = indexOf(padded, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                if (next < 0 || headersEnd < 0 || headersEnd > next) {
                    break;
                }
                String headers = new String(padded, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                int nameAt = headers.indexOf("name=\"") + 6;
                String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
                byte[] content = new byte[next - headersEnd - 4];
                System.arraycopy(padded, headersEnd + 4, content, 0, content.length);
                parts.put(name, new Part(content));
                start = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
