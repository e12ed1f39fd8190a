/*
 * Part of the shop-server stand-in (see ShopServer): the server's download site, over HTTPS, from
 * which the back office's version check fetches the newest app (the app turns the address it is
 * given into https on Android 9 and later). One site serves the whole run, on 127.0.0.1. Its
 * certificate, for 127.0.0.1, is made at run time by the JDK's keytool in a temporary key store,
 * and that store becomes this JVM's trust store, as a device trusts a real server's certificate.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DownloadSite {

    private static DownloadSite site;

    private final HttpsServer https;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** The run's download site, started (and trusted) on first use. */
    public static synchronized DownloadSite get() {
        if (site == null) {
            try {
                site = new DownloadSite();
            } catch (IOException | GeneralSecurityException | InterruptedException e) {
                throw new IllegalStateException("download site not started", e);
            }
        }
        return site;
    }

    private DownloadSite() throws IOException, GeneralSecurityException, InterruptedException {
        // A run whose other sandbox already made the certificate keeps that one: it is what the
        // app's HTTP clients trust.
        String store = System.getProperty("javax.net.ssl.trustStore");
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        if (store == null || !store.endsWith(File.separator + "download-site.p12") || !new File(store).isFile()) {
            Path dir = Files.createTempDirectory("shopserver");
            dir.toFile().deleteOnExit();
            store = dir.resolve("download-site.p12").toString();
            new File(store).deleteOnExit();
            password = UUID.randomUUID().toString();
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "site", "-keyalg", "EC", "-groupname", "secp256r1",
                    "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", store, "-storepass", password)
                    .redirectErrorStream(true).start();
            String out = new String(keytool.getInputStream().readAllBytes());
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + out);
            }
            System.setProperty("javax.net.ssl.trustStore", store);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", password);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password.toCharArray());
        }
        // The JVM's own TLS provider (under Robolectric, the Conscrypt it installs: the JDK's
        // SunJSSE fails there once Conscrypt stands first).
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::serve);
        https.start();
    }

    /**
     * Puts a file on the site; returns its address as the shop server hands it out, http on the
     * site's port (the app itself asks for https).
     */
    String publish(String path, byte[] bytes) {
        files.put(path, bytes);
        return "http://127.0.0.1:" + https.getAddress().getPort() + path;
    }

    /** What the site serves at a path, or null. */
    public byte[] file(String path) {
        return files.get(path);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] bytes = files.get(exchange.getRequestURI().getPath());
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            if (bytes != null) {
                os.write(bytes);
            }
        }
    }
}
