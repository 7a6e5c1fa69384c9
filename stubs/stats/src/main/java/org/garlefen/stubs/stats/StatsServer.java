/*
 * Stand-in for the program's statistics server, at the address org.garlefen.lib.UsageStats uses when the
 * setting UpdateStatsDebug is on (http://localhost/tubes/OB_Soft/v01/api.php). It decodes both kinds of
 * request UsageStats sends (form POST, multipart with an "upload" part), undoing the library's Crypt.encrypt,
 * and answers from what it was sent: "Connection" is acknowledged, "UpdateCheck" gets the message given with
 * -update (empty without), "MakerInstrument" / "MakerInstrumentPart" keep each uploaded instrument / part
 * under its Crypt.hash and reply "Hashs;" with every hash held, "UpdateCheckMakerInstrument" offers the
 * instruments held when the client's hash differs from theirs and sends them as instrument CSV with
 * download=1. Everything is kept in memory while it runs.
 */
package org.garlefen.stubs.stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.garlefen.lib.math.Crypt;

public class StatsServer {

    /** Port and path of UsageStats' debug address. */
    public static final int PORT = 80;
    public static final String PATH = "/tubes/OB_Soft/v01/api.php";

    /** UsageStats' cryptKey; it encrypts with its first 16 bytes, zero-padded. */
    private static final byte[] KEY = Arrays.copyOf("CRYPT_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), 16);

    private final String updateMessage;
    private final Map<String, String> instruments = new LinkedHashMap<>();
    private final Map<String, String> parts = new LinkedHashMap<>();

    private StatsServer(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    /**
     * Starts a stand-in on localhost, port 80; stop it with stop(0).
     */
    public static HttpServer start(String updateMessage) throws IOException {
        StatsServer stats = new StatsServer(updateMessage);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext(PATH, stats::handle);
        server.start();
        return server;
    }

    /**
     * Options: -update MESSAGE, the reply to "UpdateCheck".
     */
    public static void main(String[] args) throws IOException {
        String updateMessage = "";
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("-update")) {
                updateMessage = args[i + 1];
            }
        }
        start(updateMessage);
        System.out.println("Statistics stand-in listening on http://localhost" + PATH);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = new LinkedHashMap<>();
            String upload;
            if (type != null && type.startsWith("multipart/form-data")) {
                upload = readMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
            } else {
                readForm(new String(body, StandardCharsets.ISO_8859_1), params);
                upload = null;
            }
            System.out.println(params + (upload == null ? "" : " upload of " + upload.length() + " characters"));
            reply = answer(params, upload);
        } catch (Exception e) {
            e.printStackTrace();
            status = 400;
            reply = "Cannot decode the request: " + e;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(Map<String, String> params, String upload) {
        String page = params.getOrDefault("page", "");
        switch (page) {
            case "Connection":
                return "Connection " + (params.containsKey("stop") ? "stop" : "start") + " of " + params.get("app")
                        + " " + params.get("version") + ", id " + params.get("id");
            case "UpdateCheck":
                return updateMessage;
            case "MakerInstrument":
                return store(instruments, upload, "INSTRUMENT.SEPARATOR", "instruments");
            case "MakerInstrumentPart":
                return store(parts, upload, "INSTRUMENTPART.SEPARATOR", "instrument parts");
            case "UpdateCheckMakerInstrument":
                // the text as the client reads it back (lines ending in \n): the client keeps its hash
                String held = instruments.values().stream().collect(Collectors.joining()).lines()
                        .map(line -> line + "\n").collect(Collectors.joining());
                if (instruments.isEmpty() || Crypt.hash(held).equals(params.get("MakerInstrumentHash_OBDatabase"))) {
                    return "";
                }
                if ("1".equals(params.get("download"))) {
                    return held;
                }
                return "Instruments on the server that differ from yours: " + instruments.size() + ".\nImport them?";
            default:
                return "Unknown page: " + page;
        }
    }

    private static String store(Map<String, String> held, String upload, String separator, String what) {
        int received = 0;
        for (String csv : upload.split(separator)) {
            if (!csv.isEmpty()) {
                held.put(Crypt.hash(csv), csv);
                received++;
            }
        }
        return "Received " + received + " " + what + ", holding " + held.size() + "\n"
                + "Hashs;" + String.join(";", held.keySet());
    }

    /**
     * "&name=value..." as UsageStats.sendNow posts it; the markers "zip" and "crypt" say how values were
     * packed.
     */
    private static void readForm(String text, Map<String, String> params) throws Exception {
        Map<String, String> raw = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                raw.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        for (Map.Entry<String, String> entry : raw.entrySet()) {
            params.put(entry.getKey(), decodeValue(entry.getValue(), raw));
        }
    }

    /**
     * Multipart body as UsageStats.sendCSVNow writes it: Base64 text parts and the binary "upload" part,
     * returned as text.
     */
    private static String readMultipart(byte[] body, String boundary, Map<String, String> params) throws Exception {
        // ISO-8859-1 keeps one character per byte, so the binary part survives the round trip
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        Map<String, String> raw = new LinkedHashMap<>();
        byte[] upload = null;
        int position = text.indexOf(delimiter);
        while (position >= 0 && !text.startsWith("--", position + delimiter.length())) {
            int start = position + delimiter.length() + 2;
            int end = text.indexOf("\r\n" + delimiter, start);
            int headersEnd = text.indexOf("\r\n\r\n", start);
            String headers = text.substring(start, headersEnd);
            int nameStart = headers.indexOf("; name=\"") + 8;
            String name = headers.substring(nameStart, headers.indexOf('"', nameStart));
            String content = text.substring(headersEnd + 4, end);
            if (name.equals("upload")) {
                upload = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                raw.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            position = end + 2;
        }
        for (Map.Entry<String, String> entry : raw.entrySet()) {
            params.put(entry.getKey(), decodeValue(entry.getValue(), raw));
        }
        return upload == null ? null : new String(unpack(upload, raw), StandardCharsets.UTF_8);
    }

    /**
     * Base64 of the packed URL-encoded value.
     */
    private static String decodeValue(String value, Map<String, String> raw) throws Exception {
        byte[] bytes = unpack(Base64.getDecoder().decode(value), raw);
        return URLDecoder.decode(new String(bytes, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    /**
     * Reverse of UsageStats.processBytes: decrypt, then inflate, as the markers say.
     */
    private static byte[] unpack(byte[] data, Map<String, String> raw) throws Exception {
        if (raw.containsKey("crypt")) {
            data = decrypt(data, KEY);
        }
        if (raw.containsKey("zip")) {
            try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data))) {
                data = in.readAllBytes();
            }
        }
        return data;
    }

    /**
     * Reverse of Crypt.encrypt: the first 16 bytes of data are the IV, the rest the cipher text.
     */
    private static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }
}
