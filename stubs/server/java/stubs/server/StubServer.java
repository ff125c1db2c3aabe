// Stand-in for the app's server, which can't be had: HTTPS on 127.0.0.1, the app's multipart requests, and the
// PDFs and pictures its replies name. Commands are answered by Commands from the data kept in Store.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private final Commands commands;
    private HttpsServer server;

    private StubServer(Store store) {
        commands = new Commands(store);
    }

    /** Starts HTTPS on 127.0.0.1 on the port (0 = ephemeral), answering from a store loaded from seedFile. */
    public static StubServer start(File seedFile, String keystorePath, String keystorePassword, int port)
            throws Exception {
        StubServer s = new StubServer(Store.load(seedFile));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystorePath)) {
            ks.load(in, keystorePassword.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, keystorePassword.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        s.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    /** The port actually bound. */
    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** args: seedFile keystorePath keystorePassword port ; runs until killed. */
    public static void main(String[] args) throws Exception {
        StubServer s = start(new File(args[0]), args[1], args[2], Integer.parseInt(args[3]));
        System.out.println("stub server on https://127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("POST")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                boolean upload = path.endsWith("/ios-upload.php") || path.endsWith("/ios-upload-kt4.php");
                Form form = Form.parse(body, ex.getRequestHeaders().getFirst("Content-Type"),
                        upload ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
                String reply = commands.post(path, form);
                if (reply == null) send(ex, 404, null, null);
                else send(ex, 200, "text/plain; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") || method.equals("HEAD")) {
                byte[] file = commands.file(path);
                // The HEAD probes of util3.kiss_url_structure take the first path answering 200: only
                // /glucose-admin/phr2/ answers, so /kiss/ios-command.php stays for Kiss_Latest's format.
                boolean script = path.matches(".*/glucose-admin/phr2/(ios-command|ios-upload|ios-upload-kt4|lf-cmd)\\.php");
                if (file != null) send(ex, 200, path.endsWith(".pdf") ? "application/pdf" : "image/jpeg", file);
                else send(ex, script ? 200 : 404, null, null);
            } else {
                send(ex, 405, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, null, null);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head || body == null ? -1 : body.length);
        if (!head && body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * The app's multipart body: parts "--*****\r\nheaders\r\n\r\nvalue\r\n", no closing boundary on text requests,
     * file parts without Content-Type; a part with a filename goes to files, so the text part of the same name stays.
     */
    static final class Form {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
        private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

        String get(String name) {
            return fields.get(name);
        }

        static Form parse(byte[] body, String contentType, Charset text) {
            Form form = new Form();
            String boundary = "*****";
            if (contentType != null && contentType.contains("boundary=")) {
                boundary = contentType.substring(contentType.indexOf("boundary=") + 9).trim();
            }
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int p = indexOf(body, delim, 0);
            while (p >= 0) {
                int start = p + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
                int end = indexOf(body, next, start);
                int stop = end < 0 ? body.length : end;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > stop) break;
                String headers = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
                int from = headEnd + 4;
                if (end < 0 && stop - from >= 2 && body[stop - 2] == '\r' && body[stop - 1] == '\n') stop -= 2;
                Matcher n = NAME.matcher(headers);
                if (n.find()) {
                    byte[] value = java.util.Arrays.copyOfRange(body, from, Math.max(from, stop));
                    if (FILENAME.matcher(headers).find()) form.files.put(n.group(1), value);
                    else form.fields.put(n.group(1), new String(value, text));
                }
                p = end < 0 ? -1 : end + 2;
            }
            return form;
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
