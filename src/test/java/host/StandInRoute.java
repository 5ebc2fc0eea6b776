/*
 * Stand-in for what carries the app's https requests on a phone (the name service and TLS), on the
 * JVM host: as a hosts file and a TLS front on this machine would, https requests for the server
 * stand-in's own address (127.0.0.1 and its port) and for the host names in the system property
 * standin.https.hosts (comma-separated, default results.example, the results host the code names)
 * go to the server stand-in over plain HTTP, path and query unchanged. Every other request keeps
 * the JDK's own handlers. The JVM takes one URL handler factory: the first install stays, and
 * later test sandboxes use it (it holds only JDK objects and the port).
 */
package host;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Arrays;
import java.util.List;

public final class StandInRoute extends URLStreamHandler implements URLStreamHandlerFactory {

    /** An https URL made before the route, so it carries the JDK's own https handler. */
    private final URL jdkHttps;
    private final int port;
    private final List<String> hosts = Arrays.asList(System.getProperty("standin.https.hosts", "results.example").split(","));

    private StandInRoute(int port) throws IOException {
        this.jdkHttps = new URL("https://localhost/");
        this.port = port;
    }

    /** Routes https to the stand-in on the port, unless a route is set in this JVM already. */
    public static synchronized void install(int port) throws IOException {
        try {
            URL.setURLStreamHandlerFactory(new StandInRoute(port));
        } catch (Error alreadySet) {
            // the first route stays
        }
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return protocol.equals("https") ? this : null;
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        boolean routed = hosts.contains(url.getHost()) || (url.getHost().equals("127.0.0.1") && url.getPort() == port);
        return routed ? new URL("http", "127.0.0.1", port, url.getFile()).openConnection()
            : new URL(jdkHttps, url.toExternalForm()).openConnection();
    }
}
