/*
 * Stand-in for the external licence server that LoginActivity registers the device with.
 * It takes the registration request (the app's OkHttp reaches it as an HTTP proxy, through the
 * JVM's http.proxyHost / http.proxyPort) and always refuses it: 401 with a body naming the
 * refused access code and device, read from the request path .../counter/CODE/DEVICE/IMEI/.
 *
 * Start alone:  java stubs/LicenceServerStandIn.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenceServerStandIn {
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = new LicenceServerStandIn().start(Integer.parseInt(args[0]));
        System.out.println("Licence server stand-in listening on port " + port);
    }

    /** Listens on 127.0.0.1:port (port 0 takes a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::refuse);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void refuse(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/", -1);
        int at = path.length - 4;
        String code = at > 0 ? path[at] : "", device = at > 0 ? path[at + 1] : "", imei = at > 0 ? path[at + 2] : "";
        byte[] body = ("Зөвшөөрлийн код " + code + " бүхий " + device + " (IMEI " + imei
                + ") төхөөрөмжийг бүртгэхээс татгалзлаа").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(401, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
