/*
 * Stand-in for the store's calling machine (the screen that calls wait numbers) and its menu board,
 * which the manager machine and the menu-card editor reach over TCP.
 */
package shopserver;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A calling machine (or menu board) of the store, on loopback at the port the program reaches
 * them on (10881). It keeps each line it is sent apart from heartbeats, answers a menu card with
 * "I got it", and sends the last menu card back when asked for it ("downLoadIP##<ip>").
 */
public final class CallingMachine implements Closeable {

    public static final int PORT = 10881;

    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final ServerSocket server;
    private final List<Socket> links = Collections.synchronizedList(new ArrayList<>());
    private volatile String menu;

    public CallingMachine() {
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket link = server.accept();
                    links.add(link);
                    Thread reader = new Thread(() -> serve(link));
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(Socket link) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream out = link.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.equals("HeartBeatData")) {
                    continue;
                }
                received.add(line);
                String reply = null;
                if (line.startsWith("downLoadIP##")) {
                    reply = menu;
                } else if (line.contains("\"menu_name\"")) {
                    menu = line;
                    reply = "I got it";
                }
                if (reply != null) {
                    out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the program closed the link
        }
    }

    /** The lines received that contain the given text. */
    public List<String> lines(String containing) {
        List<String> found = new ArrayList<>();
        synchronized (received) {
            for (String line : received) {
                if (line.contains(containing)) {
                    found.add(line);
                }
            }
        }
        return found;
    }

    @Override
    public void close() {
        try {
            server.close();
            synchronized (links) {
                for (Socket link : links) {
                    link.close();
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
