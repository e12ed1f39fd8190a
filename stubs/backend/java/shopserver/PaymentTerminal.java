/*
 * Stand-in for the card payment terminal (an A920 on the shop's network) that the kiosk and the
 * POS reach over TCP (order/gpaptcpclient).
 */
package shopserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The card payment terminal at the other end of the app's terminal link (order/gpaptcpclient), on
 * loopback: it takes one JSON request a line and, for a sale or a void, acknowledges it and then
 * answers with its result for the amount and reference it was given.
 */
public final class PaymentTerminal implements Closeable {

    public final List<JsonObject> requests = Collections.synchronizedList(new ArrayList<>());
    /** The response code of the next results: "00" approves. */
    public volatile String rspCode = "00";
    private final ServerSocket server;

    public PaymentTerminal() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    serve(server.accept());
                }
            } catch (IOException closed) {
                // the terminal is switched off
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The requests of the given data type received so far. */
    public List<JsonObject> received(String dataType) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (requests) {
            for (JsonObject r : requests) {
                if (r.has("dataType") && dataType.equals(r.get("dataType").getAsString())) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    private void serve(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = socket.getOutputStream();
        String line;
        int trace = 100;
        while ((line = in.readLine()) != null) {
            JsonObject request = JsonParser.parseString(line).getAsJsonObject();
            requests.add(request);
            if (!request.has("dataType")) {
                continue;
            }
            JsonObject data = request.getAsJsonObject("data");
            JsonObject result = new JsonObject();
            result.addProperty("rspCode", rspCode);
            result.addProperty("rspText", "00".equals(rspCode) ? null : "Declined");
            result.add("amt", data.get("amt"));
            result.add("ecrRef", data.get("ecrRef"));
            result.addProperty("traceNo", data.has("traceNo") ? data.get("traceNo").getAsString() : String.format("%06d", ++trace));
            result.addProperty("cardType", "VISA");
            result.addProperty("merchantID", "M-0001");
            result.addProperty("terminalId", "T-0001");
            JsonObject reply = new JsonObject();
            reply.add("dataType", request.get("dataType"));
            reply.add("data", result);
            out.write(("{\"dataType\":\"ack\"}\n" + reply + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
        socket.close();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
