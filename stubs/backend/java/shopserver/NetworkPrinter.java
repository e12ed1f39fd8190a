/*
 * Stand-in for a network (Wi-Fi/Ethernet) receipt or kitchen printer: a TCP server on 127.0.0.1
 * that keeps every byte it is sent and answers the ESC/POS real-time status request (DLE EOT n)
 * with "online, no error", as a printer with paper does. Point the program's printer IP and port
 * settings at it.
 */
package shopserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public class NetworkPrinter {

    private final ServerSocket socket;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public NetworkPrinter() throws IOException {
        socket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "network-printer");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "network-printer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client; InputStream in = c.getInputStream(); OutputStream out = c.getOutputStream()) {
            int prev2 = -1, prev1 = -1, b;
            while ((b = in.read()) >= 0) {
                synchronized (received) {
                    received.write(b);
                }
                if (prev2 == 0x10 && prev1 == 0x04) {
                    out.write(0x12); // status byte: fixed bits only, no fault
                    out.flush();
                }
                prev2 = prev1;
                prev1 = b;
            }
        } catch (IOException ignored) {
            // the program closed the connection
        }
    }

    /** Every byte received so far. */
    public byte[] bytes() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /** What was received, read as text in the printer's code page (GBK for Chinese receipts). */
    public String text() {
        return new String(bytes(), Charset.forName("GBK"));
    }

    public void stop() throws IOException {
        socket.close();
    }
}
