// Stand-in for the app's server: the push link that relays codes between phones over TCP.
package mlsjserver;

import static java.nio.charset.StandardCharsets.*;

import java.io.*;
import java.net.*;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.*;

/**
 * UTF-8 lines ending in CRLF. "{start}PHONE{end}" registers the socket under PHONE (replacing an
 * older one); "PHONE|CODE" sends "CODE\r\n" to the socket registered under PHONE; other lines are
 * ignored. A closed socket is unregistered.
 */
final class Push {
  private static final Pattern REG = Pattern.compile("\\{start\\}(.*?)\\{end\\}");
  private final ServerSocket server;
  private final Map<String, Socket> byTel = new ConcurrentHashMap<>();
  private final Set<Socket> all = ConcurrentHashMap.newKeySet();

  Push(int port) throws IOException {
    server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    daemon(this::accept, "push-accept");
  }

  int port() { return server.getLocalPort(); }

  private static void daemon(Runnable r, String name) {
    Thread t = new Thread(r, name);
    t.setDaemon(true);
    t.start();
  }

  private void accept() {
    while (!server.isClosed()) {
      try {
        Socket c = server.accept();
        all.add(c);
        daemon(() -> client(c), "push-client");
      } catch (IOException e) {
        if (server.isClosed()) return;
      }
    }
  }

  private void client(Socket c) {
    String tel = null;
    try (c; BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), UTF_8))) {
      for (String line; (line = r.readLine()) != null; ) {
        line = line.trim(); // also drops a leading control byte
        Matcher m = REG.matcher(line);
        int bar = line.indexOf('|');
        if (m.find()) {
          if (tel != null) byTel.remove(tel, c);
          tel = m.group(1).trim();
          byTel.put(tel, c);
        } else if (bar > 0) {
          Socket to = byTel.get(line.substring(0, bar).trim());
          if (to != null) send(to, line.substring(bar + 1).trim());
        }
      }
    } catch (IOException ignored) {
    } finally {
      if (tel != null) byTel.remove(tel, c);
      all.remove(c);
    }
  }

  private void send(Socket to, String code) {
    synchronized (to) {
      try {
        OutputStream out = to.getOutputStream();
        out.write((code + "\r\n").getBytes(UTF_8));
        out.flush();
      } catch (IOException e) {
        byTel.values().remove(to);
      }
    }
  }

  void close() {
    try { server.close(); } catch (IOException ignored) { }
    for (Socket c : all) try { c.close(); } catch (IOException ignored) { }
  }
}
