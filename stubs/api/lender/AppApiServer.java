// A small working replacement for the lender's app API, written from MainActivity's calls: an HTTPS
// server on 127.0.0.1:443 that answers GET /app/get?appId=..&build=.. with {"code":0,"data":...}, the
// data being that of the requested appId in the app data its starter gives it, and a non-zero code
// where it has none. It serves with the keystore that javax.net.ssl.trustStore names.
package lender;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppApiServer {
    public final AtomicInteger requests = new AtomicInteger();
    private final HttpsServer server;

    /** @param apps each appId's data, as the text of a JSON object */
    public AppApiServer(final Map<String, String> apps) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/app/get", exchange -> {
            requests.incrementAndGet();
            String appId = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue[0].equals("appId") && nameValue.length == 2) {
                    appId = URLDecoder.decode(nameValue[1], "UTF-8");
                }
            }
            String data = appId == null ? null : apps.get(appId);
            byte[] body = (data == null ? "{\"code\":1,\"msg\":\"unknown appId\"}"
                    : "{\"code\":0,\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
