package melmemex.com.sym.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.UriCompliance;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.util.thread.ScheduledExecutorScheduler;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler;

/**
 * The server stand-in: stands in for the app's backend, which can't be had here. It answers, by
 * path whatever the host name, the REST routes under …/index.php/ (Api), the uploaded files under
 * …/uploads/&lt;name&gt;, the default avatar of the one plain-http URL, the store's details page
 * that the More tab reads the newest version from, and on the socket host the chat relay
 * (ChatRelay) and GET invitepush/&lt;id&gt;. State lives in memory (Db).
 *
 * <p>Reach: the hosts file made at build time (tools/make-standin-cert.sh) maps every host name
 * that the code names to 127.0.0.1, the socket host to 127.0.0.2; Jetty listens with TLS on
 * 127.0.0.1:443 and 127.0.0.2:443 (the certificate made with it) and plainly on 127.0.0.1:80.
 * Jetty is used because one connector must answer both the relay's WebSocket and plain HTTPS.
 *
 * <p>Settings (system properties): standin.dir (the certificate's folder, default
 * target/standin), standin.store.version (the version on the store page, default 1.0),
 * standin.notices (the notices file), standin.external=true (tests use a server already running).
 * Tests call ensureStarted(); tools/standin-server.sh runs main().
 */
public final class StandInServer {

    private static final char[] PW = "changeit".toCharArray();
    private static final String JVM_FLAG = "standin.server.started";
    private static final String JSON = "application/json; charset=utf-8";

    /** Starts one server per JVM: the flag is a system property because each Robolectric sandbox has its own copy of this class. */
    public static void ensureStarted() throws Exception {
        synchronized (System.getProperties()) {
            if (System.getProperty(JVM_FLAG) != null || Boolean.getBoolean("standin.external")) return;
            new StandInServer().start(Paths.get(System.getProperty("standin.dir", "target/standin")), false);
            System.setProperty(JVM_FLAG, "true");
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer();
        s.start(Paths.get(args.length > 0 ? args[0] : System.getProperty("standin.dir", "target/standin")), true);
        System.out.println("[standin] https://127.0.0.1:443, http://127.0.0.1:80, https + wss://127.0.0.2:443");
        s.server.join();
    }

    private final Db db = new Db();
    private final Api api = new Api(db);
    private final ChatRelay relay = new ChatRelay(db);
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private Server server;
    private boolean log;

    private void start(Path dir, boolean log) throws Exception {
        this.log = log;
        QueuedThreadPool pool = new QueuedThreadPool();
        pool.setDaemon(true);
        pool.setName("standin");
        server = new Server(pool, new ScheduledExecutorScheduler("standin-timer", true), null);
        SSLContext ssl = serverContext(dir.resolve("server.p12"));
        listen(new ServerConnector(server), "127.0.0.1", 80);
        for (String host : new String[] {"127.0.0.1", "127.0.0.2"}) {
            SslContextFactory.Server tls = new SslContextFactory.Server();
            tls.setSslContext(ssl);
            HttpConfiguration https = new HttpConfiguration();
            https.addCustomizer(new SecureRequestCustomizer(false));
            // the alarm toggles send …/chat_alarm_toggle//<id>/<0|1>: the empty segment is dropped
            https.setUriCompliance(UriCompliance.DEFAULT.with("empty segment", UriCompliance.Violation.AMBIGUOUS_EMPTY_SEGMENT));
            listen(new ServerConnector(server, tls, new HttpConnectionFactory(https)), host, 443);
        }
        WebSocketUpgradeHandler ws = WebSocketUpgradeHandler.from(server, relay::install);
        ws.setHandler(new Handler.Abstract() {
            @Override
            public boolean handle(Request rq, Response rs, Callback callback) throws Exception {
                reply(rq, rs, callback);
                return true;
            }
        });
        server.setHandler(ws);
        server.start();
    }

    private void listen(ServerConnector c, String host, int port) {
        c.setHost(host);
        c.setPort(port);
        c.setReuseAddress(true);
        server.addConnector(c);
    }

    /**
     * Server-side TLS pinned to SunJSSE, so that Robolectric's Conscrypt provider is not used. Under
     * Robolectric, Conscrypt is first in the provider list, and SunJSSE's classes can't set up their
     * EC groups through it: it steps aside while they load here.
     */
    private static SSLContext serverContext(Path p12) throws Exception {
        Provider first = Security.getProviders()[0];
        boolean aside = first.getName().equals("Conscrypt");
        if (aside) Security.removeProvider(first.getName());
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(p12)) {
                ks.load(in, PW);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, PW);
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), null, null);
            ctx.createSSLEngine();
            return ctx;
        } finally {
            if (aside) Security.insertProviderAt(first, 1);
        }
    }

    private void reply(Request rq, Response rs, Callback callback) throws IOException {
        String path = Request.getPathInContext(rq);
        String auth = rq.getHeaders().get(HttpHeader.AUTHORIZATION);
        byte[] body = Content.Source.asInputStream(rq).readAllBytes();
        int code = 200;
        String type = JSON;
        Object out;
        int ix = path.indexOf("/index.php/");
        if (ix >= 0) {
            Map<String, List<String>> form = new LinkedHashMap<>();
            Map<String, Api.Part> parts = new HashMap<>();
            String ct = rq.getHeaders().get(HttpHeader.CONTENT_TYPE);
            if (ct != null && ct.startsWith("multipart/")) multipart(body, ct, form, parts);
            else form(new String(body, StandardCharsets.UTF_8), form);
            List<String> seg = new ArrayList<>(Arrays.asList(path.substring(ix + 11).split("/")));
            seg.removeIf(String::isEmpty);
            synchronized (db) {
                out = api.handle(new Api.Req(seg, form, parts, db.byAuth(auth)));
            }
            if (out == null) {
                code = 401;
                out = Api.st("401");
            } else if (out == Api.NO_ROUTE) {
                code = 404;
                out = Api.st("404");
            }
        } else if (path.startsWith("/invitepush/")) {
            synchronized (db) {
                out = api.push(path.substring("/invitepush/".length()), db.byAuth(auth));
            }
        } else if (path.startsWith("/uploads/")) {
            synchronized (db) {
                out = db.files.get(path.substring("/uploads/".length()));
            }
            type = path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg";
        } else if (path.equals("/defualt_user.png")) {
            out = avatar();
            type = "image/png";
        } else if (path.equals("/store/apps/details") && "melmemex.com.sym".equals(Request.extractQueryParameters(rq).getValue("id"))) {
            out = storePage(System.getProperty("standin.store.version", "1.0"));
            type = "text/html; charset=utf-8";
        } else {
            out = null;
        }
        if (out == null) {
            code = 404;
            type = JSON;
            out = Api.st("404");
        }
        byte[] bytes = out instanceof byte[] ? (byte[]) out
                : (out instanceof String ? (String) out : gson.toJson(out)).getBytes(StandardCharsets.UTF_8);
        if (log) System.out.println("[standin] " + rq.getMethod() + " " + rq.getHttpURI().getHost() + path + " -> " + code);
        rs.setStatus(code);
        rs.getHeaders().put(HttpHeader.CONTENT_TYPE, type);
        rs.write(true, ByteBuffer.wrap(bytes), callback);
    }

    private static void form(String s, Map<String, List<String>> form) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            form.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    /** multipart/form-data: text parts go to the form, parts with a file name to parts. */
    private static void multipart(byte[] body, String ct, Map<String, List<String>> form, Map<String, Api.Part> parts) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!b.find()) return;
        String s = new String(body, StandardCharsets.ISO_8859_1);   // one char per byte: indices match
        String delim = "--" + b.group(1);
        int i = s.indexOf(delim);
        while (i >= 0 && !s.startsWith("--", i + delim.length())) {
            int head = i + delim.length() + 2;
            int data = s.indexOf("\r\n\r\n", head);
            int end = data < 0 ? -1 : s.indexOf("\r\n" + delim, data + 4);
            if (end < 0) return;
            String headers = s.substring(head, data);
            Matcher n = NAME.matcher(headers), f = FILENAME.matcher(headers);
            byte[] bytes = Arrays.copyOfRange(body, data + 4, end);
            if (n.find()) {
                if (f.find()) parts.put(n.group(1), new Api.Part(f.group(1), bytes));
                else form.computeIfAbsent(n.group(1), x -> new ArrayList<>()).add(new String(bytes, StandardCharsets.UTF_8));
            }
            i = end + 2;
        }
    }

    /** The markup that the More tab's version check parses: the version sits in the block after "Current Version". */
    private static String storePage(String version) {
        String row = "<div class=\"row\"><div class=\"label\">%s</div><span class=\"htlgb\"><div class=\"value\"><span class=\"htlgb\">%s</span></div></span></div>";
        return "<html><body>" + String.format(row, "Current Version", version) + String.format(row, "Offered By", "stand-in") + "</body></html>";
    }

    private static byte[] avatarPng;

    /** The default avatar: a plain grey disc. */
    private static synchronized byte[] avatar() throws IOException {
        if (avatarPng == null) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x9E, 0x9E, 0x9E));
            g.fillOval(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            avatarPng = out.toByteArray();
        }
        return avatarPng;
    }
}
