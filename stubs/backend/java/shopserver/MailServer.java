/*
 * Stand-in for the shop's outgoing mail server: a small SMTP server on 127.0.0.1 that takes the
 * member e-mails the POS sends with CommonUtils.sendEmail (EHLO, AUTH LOGIN/PLAIN, MAIL, RCPT,
 * DATA, QUIT; no TLS offered) and keeps each message it is given, so tests can read what was sent.
 * The POS is pointed at it through its own e-mail settings (server 127.0.0.1 and this port).
 */
package shopserver;

import java.io.BufferedReader;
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

public class MailServer {

    /** One message as it was handed over. */
    public static class Mail {
        public final String from;
        public final List<String> to;
        public final String data;

        Mail(String from, List<String> to, String data) {
            this.from = from;
            this.to = to;
            this.data = data;
        }
    }

    public final List<Mail> mails = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket socket;

    public MailServer start() throws IOException {
        socket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    talk(client);
                } catch (IOException e) {
                    // a closed server socket ends the loop; a dropped client ends its talk
                }
            }
        }, "smtp-stand-in");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void talk(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = client.getOutputStream();
        say(out, "220 127.0.0.1 shop mail stand-in");
        String from = null;
        List<String> to = new ArrayList<>();
        String line;
        while ((line = in.readLine()) != null) {
            String verb = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
            if (verb.equals("EHLO")) {
                say(out, "250-127.0.0.1");
                say(out, "250 AUTH LOGIN PLAIN");
            } else if (verb.equals("HELO")) {
                say(out, "250 127.0.0.1");
            } else if (verb.equals("AUTH")) {
                String[] words = line.split(" ");
                if (words[1].equalsIgnoreCase("LOGIN")) {
                    // the user name (unless sent with the command), then the password
                    if (words.length < 3) {
                        say(out, "334 VXNlcm5hbWU6");
                        in.readLine();
                    }
                    say(out, "334 UGFzc3dvcmQ6");
                    in.readLine();
                } else if (words.length < 3) {
                    say(out, "334 ");
                    in.readLine();
                }
                say(out, "235 Authenticated");
            } else if (verb.equals("MAIL")) {
                from = address(line);
                to = new ArrayList<>();
                say(out, "250 OK");
            } else if (verb.equals("RCPT")) {
                to.add(address(line));
                say(out, "250 OK");
            } else if (verb.equals("DATA")) {
                say(out, "354 End data with <CR><LF>.<CR><LF>");
                StringBuilder data = new StringBuilder();
                while ((line = in.readLine()) != null && !line.equals(".")) {
                    data.append(line.startsWith("..") ? line.substring(1) : line).append("\n");
                }
                mails.add(new Mail(from, to, data.toString()));
                say(out, "250 OK queued");
            } else if (verb.equals("QUIT")) {
                say(out, "221 Bye");
                return;
            } else {
                say(out, "250 OK");
            }
        }
    }

    private static String address(String line) {
        int lt = line.indexOf('<');
        int gt = line.indexOf('>');
        return lt >= 0 && gt > lt ? line.substring(lt + 1, gt) : line.substring(line.indexOf(':') + 1).trim();
    }

    private static void say(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
