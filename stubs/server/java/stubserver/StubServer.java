// Stand-in for the forecast backend that MeteoGiuliacciService calls (forecast-api.example and
// weather-api.example, reached through the HTTP and HTTPS proxy settings): every endpoint the app
// declares, answered from the data in /server-data/, plus the images and pages the config's URLs
// name. Its port is the proxy: a CONNECT opens a tunnel to its HTTPS side, whose certificate for
// the two hosts is made at start with the JDK's keytool (the device trusts it through the trust
// store that getTrustStore names); any other request goes to its plain HTTP side.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String HOST = "http://forecast-api.example";

    private final Previsioni previsioni = GSON.fromJson(leggiTesto("meteo.json"), Previsioni.class);
    private final JsonObject config = GSON.fromJson(leggiTesto("config.json"), JsonObject.class);
    /** Paths of the images the config names, in order: the index picks the colour. */
    private final List<String> immagini = new ArrayList<>();
    /** deviceId -> code of the town whose notifications it turned on. */
    private final Map<String, String> notifiche = new ConcurrentHashMap<>();
    /** Photo path (its Uri) -> bytes; town code -> paths of its photos. */
    private final Map<String, byte[]> foto = new ConcurrentHashMap<>();
    private final Map<String, List<String>> fotoComuni = new ConcurrentHashMap<>();
    private final AtomicInteger ultimaFoto = new AtomicInteger();
    private final HttpServer server;
    private final HttpsServer serverTls;
    private final ServerSocket proxy;
    /** The TLS side's identity and the trust store with its certificate: made once, for every start. */
    private static SSLContext contestoTls;
    private static File trustStore;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** An HTTP error status every API request gets while the backend fails on its side; 0 when it works. */
    private volatile int guasto = 0;

    private StubServer(int port) throws IOException {
        raccogliImmagini(config);
        aggiungiFoto("058091", immagine(new Color(0x4A90D9), new Color(0xC8A165)));
        aggiungiFoto("058091", immagine(new Color(0xF5A623), new Color(0x7E8C3A)));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serverTls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serverTls.setHttpsConfigurator(new HttpsConfigurator(contestoTls()));
        for (HttpServer s : new HttpServer[]{server, serverTls}) {
            s.createContext("/", ex -> {
                try {
                    gestisci(ex);
                } catch (IllegalArgumentException e) {
                    rispondi(ex, 200, "KO", e.getMessage(), null);
                } catch (Exception e) {
                    rispondi(ex, 500, "KO", String.valueOf(e), null);
                }
            });
            s.setExecutor(executor);
            s.start();
        }
        proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        executor.execute(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    executor.execute(() -> inoltra(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /**
     * A key pair and certificate for both hosts, made by keytool in a keystore file, as the TLS
     * side's identity; its certificate alone goes into the trust store for the device.
     */
    private static synchronized SSLContext contestoTls() throws IOException {
        if (contestoTls != null) {
            return contestoTls;
        }
        char[] password = "stubserver".toCharArray();
        File cartella = Files.createTempDirectory("stubserver").toFile();
        File keystore = new File(cartella, "server.p12");
        try {
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
                    "-dname", "CN=forecast-api.example", "-ext", "SAN=dns:forecast-api.example,dns:weather-api.example",
                    "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", new String(password))
                    .redirectErrorStream(true).start();
            leggi(keytool.getInputStream());
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool non ha creato il certificato");
            }
            KeyStore chiavi = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                chiavi.load(in, password);
            }
            KeyStore fiducia = KeyStore.getInstance("PKCS12");
            fiducia.load(null, null);
            fiducia.setCertificateEntry("server", chiavi.getCertificate("server"));
            File fiduciaFile = new File(cartella, "trust.p12");
            try (OutputStream out = new FileOutputStream(fiduciaFile)) {
                fiducia.store(out, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(chiavi, password);
            SSLContext contesto = SSLContext.getInstance("TLS");
            contesto.init(kmf.getKeyManagers(), null, null);
            trustStore = fiduciaFile;
            contestoTls = contesto;
            return contesto;
        } catch (InterruptedException | GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The proxy: a CONNECT gets a tunnel to the TLS side; any other request is handed to the plain side. */
    private void inoltra(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            // The request's head, up to its empty line (the last four bytes CR LF CR LF)
            ByteArrayOutputStream testa = new ByteArrayOutputStream();
            for (int ultimi = 0; ultimi != 0x0D0A0D0A; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                testa.write(b);
                ultimi = (ultimi << 8) | b;
            }
            byte[] tutto = testa.toByteArray();
            boolean tunnel = new String(tutto, StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            try (Socket s = new Socket("127.0.0.1", (tunnel ? serverTls : server).getAddress().getPort())) {
                if (tunnel) {
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    s.getOutputStream().write(tutto);
                }
                Thread indietro = new Thread(() -> copia(s, c));
                indietro.start();
                copia(c, s);
                indietro.join();
            }
        } catch (IOException | InterruptedException e) {
            // the connection ends
        }
    }

    /** Copies one direction of a connection until it ends, then ends it on the other socket too. */
    private static void copia(Socket da, Socket a) {
        try {
            InputStream in = da.getInputStream();
            OutputStream out = a.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            a.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    public static StubServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return proxy.getLocalPort();
    }

    /** The PKCS12 trust store (password "stubserver") holding the TLS side's certificate. */
    public File getTrustStore() {
        return trustStore;
    }

    /** Makes every API request fail with this HTTP status (a backend failing on its side); 0 ends it. */
    public void guasto(int stato) {
        guasto = stato;
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
        serverTls.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer listening on port " + s.getPort());
    }

    private void gestisci(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String p = path.toLowerCase(Locale.ROOT);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String device = ex.getRequestHeaders().getFirst("deviceId");
        device = device == null ? "" : device;
        if (guasto != 0 && p.startsWith("/api/")) {
            rispondi(ex, guasto, "KO", "Servizio non disponibile", null);
            return;
        }
        Object data;
        if (p.equals("/api/config/init")) {
            JsonObject c = config.deepCopy();
            String codice = notifiche.get(device);
            c.add("LocalitaPushNotification", codice == null ? JsonNull.INSTANCE
                    : GSON.toJsonTree(Previsioni.localita(previsioni.comune(codice))));
            data = c;
        } else if (p.equals("/api/config/listacomuni")) {
            data = previsioni.listaComuni();
        } else if (p.equals("/api/config/comunibyposizione")) {
            data = previsioni.comuniByPosizione(q.get("latLng"));
        } else if (p.equals("/api/meteo/dettagliogiornata")) {
            Previsioni.Comune c = previsioni.comune(q.get("loc"));
            LocalDate giorno;
            try {
                giorno = LocalDate.parse(q.get("giorno"), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("Giorno non valido: " + q.get("giorno"));
            }
            data = previsioni.giornata(c, giorno);
        } else if (p.equals("/api/meteo/sintesisettimana")) {
            data = previsioni.sintesi(previsioni.comune(q.get("loc")), 0, 7);
        } else if (p.equals("/api/meteo/sintesi15gg")) {
            data = previsioni.sintesi(previsioni.comune(q.get("loc")), 7, 15);
        } else if (p.equals("/api/meteo/ricercaevento")) {
            data = previsioni.ricercaEvento(previsioni.comune(q.get("loc")), q.get("evento"));
        } else if (p.endsWith("/api/meteo/widget")) {
            data = previsioni.widget(previsioni.comune(q.get("loc")));
        } else if (p.equals("/api/foto/bylocalita")) {
            Previsioni.Comune c = previsioni.comune(q.get("loc"));
            List<String> urls = new ArrayList<>();
            for (String uri : fotoComuni.getOrDefault(c.Codice, new ArrayList<String>())) {
                urls.add(HOST + uri);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Localita", c.Codice);
            m.put("NomeLocalita", c.Nome);
            m.put("ImageUrls", urls);
            data = m;
        } else if (p.equals("/api/foto/upload")) {
            Map<String, String> m = new HashMap<>();
            m.put("Uri", aggiungiFoto(null, picture(ex)));
            data = m;
        } else if (p.equals("/api/foto/metadata")) {
            JsonObject m = GSON.fromJson(new String(leggi(ex.getRequestBody()), StandardCharsets.UTF_8), JsonObject.class);
            String uri = m == null || !m.has("Uri") ? null : m.get("Uri").getAsString();
            if (uri == null || !foto.containsKey(uri)) {
                throw new IllegalArgumentException("Foto sconosciuta: " + uri);
            }
            Previsioni.Comune c = previsioni.comune(m.has("Loc") ? m.get("Loc").getAsString() : null);
            List<String> lista = fotoComuni.computeIfAbsent(c.Codice, k -> new CopyOnWriteArrayList<String>());
            if (!lista.contains(uri)) {
                lista.add(uri);
            }
            data = null;
        } else if (p.equals("/api/notification/set")) {
            notifiche.put(device, previsioni.comune(q.get("loc")).Codice);
            data = null;
        } else if (p.equals("/api/notification/remove")) {
            notifiche.remove(device, previsioni.comune(q.get("loc")).Codice);
            data = null;
        } else if (foto.containsKey(path)) {
            byte[] b = foto.get(path);
            String tipo = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(b));
            invia(ex, 200, tipo == null ? "application/octet-stream" : tipo, b);
            return;
        } else if (immagini.contains(path)) {
            float tinta = immagini.indexOf(path) * 0.618034f % 1;
            Color colore = Color.getHSBColor(tinta, 0.65f, 0.9f);
            invia(ex, 200, "image/png", immagine(colore, colore));
            return;
        } else if (p.startsWith("/pagine/") && p.endsWith(".html") && StubServer.class.getResource("/server-data/" + path.substring(8)) != null) {
            invia(ex, 200, "text/html; charset=utf-8", leggiTesto(path.substring(8)).getBytes(StandardCharsets.UTF_8));
            return;
        } else {
            rispondi(ex, 404, "KO", "Risorsa sconosciuta: " + path, null);
            return;
        }
        rispondi(ex, 200, "OK", null, data);
    }

    private static void rispondi(HttpExchange ex, int codice, String status, String message, Object data) throws IOException {
        Map<String, Object> busta = new LinkedHashMap<>();
        busta.put("Status", status);
        busta.put("Message", message);
        busta.put("Data", data);
        invia(ex, codice, "application/json; charset=utf-8", GSON.toJson(busta).getBytes(StandardCharsets.UTF_8));
    }

    private static void invia(HttpExchange ex, int codice, String tipo, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codice, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String coppia : raw.split("&")) {
                String[] kv = coppia.split("=", 2);
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return q;
    }

    /** The bytes of the multipart field "picture". */
    private static byte[] picture(HttpExchange ex) throws IOException {
        String tipo = ex.getRequestHeaders().getFirst("Content-Type");
        int b = tipo == null ? -1 : tipo.indexOf("boundary=");
        if (b < 0) {
            throw new IllegalArgumentException("Attesa una richiesta multipart/form-data");
        }
        String boundary = "--" + tipo.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String corpo = new String(leggi(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        for (String parte : corpo.split(Pattern.quote(boundary))) {
            int fine = parte.indexOf("\r\n\r\n");
            if (fine > 0 && parte.length() >= fine + 6 && Pattern.compile("[;\\s]name=\"picture\"", Pattern.CASE_INSENSITIVE)
                    .matcher(parte.substring(0, fine)).find()) {
                byte[] file = parte.substring(fine + 4, parte.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (file.length > 0) {
                    return file;
                }
            }
        }
        throw new IllegalArgumentException("Manca il file nel campo picture");
    }

    /** Stores a photo, links it to a town when given, and answers its Uri (the path it is served at). */
    private String aggiungiFoto(String codice, byte[] dati) {
        String uri = "/foto/" + ultimaFoto.incrementAndGet();
        foto.put(uri, dati);
        if (codice != null) {
            fotoComuni.computeIfAbsent(codice, k -> new CopyOnWriteArrayList<String>()).add(uri);
        }
        return uri;
    }

    /** Collects the image URLs of the config (radar, satellites, every frame of every map). */
    private void raccogliImmagini(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                raccogliImmagini(x);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> x : o.entrySet()) {
                raccogliImmagini(x.getValue());
            }
            String url = o.has("Url") ? o.get("Url").getAsString() : "";
            if (url.contains("{{t}}")) {
                for (int t = o.get("RangeStart").getAsInt(); t <= o.get("RangeEnd").getAsInt(); t++) {
                    immagini.add(URI.create(url.replace("{{t}}", String.valueOf(t))).getPath());
                }
            } else if (url.endsWith(".png")) {
                immagini.add(URI.create(url).getPath());
            }
        }
    }

    /** A PNG, 320x240: upper part in one colour, lower part in the other. */
    private static byte[] immagine(Color sopra, Color sotto) {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(sopra);
        g.fillRect(0, 0, 320, 160);
        g.setColor(sotto);
        g.fillRect(0, 160, 320, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String leggiTesto(String nome) {
        try (InputStream in = StubServer.class.getResourceAsStream("/server-data/" + nome)) {
            return new String(leggi(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] leggi(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
