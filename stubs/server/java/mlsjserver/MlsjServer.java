// Stand-in for the app's server: HTTP (API, upload, pages, files) and the push link on 127.0.0.1.
package mlsjserver;

import static java.nio.charset.StandardCharsets.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.time.Clock;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;

/** Starts the stand-in server: the API, uploads, pages and files over HTTP, and the push link. */
public class MlsjServer {
  private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)"),
      NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");
  public final Store store = new Store();
  private final Api api = new Api(store);
  private final HttpServer http;
  private final ExecutorService pool = Executors.newCachedThreadPool();
  private final Push push;
  private final Path files;
  private final AtomicInteger uploads = new AtomicInteger();

  private MlsjServer(int httpPort, int pushPort) throws IOException {
    files = Files.createTempDirectory("mlsj-files");
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
    http.createContext("/", this::serve);
    http.setExecutor(pool);
    push = new Push(pushPort);
    http.start();
  }

  /** Starts on these ports (0 = any free port), bound to 127.0.0.1. */
  public static MlsjServer start(int httpPort, int pushPort) {
    try {
      return new MlsjServer(httpPort, pushPort);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public int httpPort() { return http.getAddress().getPort(); }

  public int pushPort() { return push.port(); }

  public String root() { return "http://127.0.0.1:" + httpPort(); }

  public Store store() { return store; }

  /** Sets the clock for "now", today's weekday and minutes since an order was taken or boarded. */
  public void setClock(Clock clock) { api.clock = clock; }

  public void stop() {
    http.stop(0);
    push.close();
    pool.shutdownNow();
    try (var l = Files.list(files)) {
      for (Path f : (Iterable<Path>) l::iterator) Files.deleteIfExists(f);
      Files.deleteIfExists(files);
    } catch (IOException ignored) { }
  }

  private void serve(HttpExchange x) throws IOException {
    try (x) {
      String path = x.getRequestURI().getPath(), type = "text/plain", out;
      byte[] body = x.getRequestBody().readAllBytes();
      Form f = form(x.getRequestURI().getRawQuery(), body, x.getRequestHeaders().getFirst("Content-Type"));
      if (path.equals("/App/Api") || path.equals("/App/GPS")) out = api.call(f.fields);
      else if (path.equals("/App/Upload")) out = upload(f);
      else if (path.startsWith("/Files/")) { file(x, path.substring(7)); return; }
      else if ((out = Pages.page(path, store)) != null) type = "text/html";
      else { reply(x, 404, "text/plain", "not found".getBytes(UTF_8)); return; }
      reply(x, 200, type, out.getBytes(UTF_8));
    } catch (RuntimeException e) {
      e.printStackTrace();
      reply(x, 500, "text/plain", "error".getBytes(UTF_8));
    }
  }

  private static void reply(HttpExchange x, int code, String type, byte[] b) throws IOException {
    x.getResponseHeaders().set("Content-Type", type.startsWith("text/") ? type + "; charset=utf-8" : type);
    x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
    if (b.length > 0) x.getResponseBody().write(b);
  }

  /** Stores the part "file" under a new name and answers the URL that serves it back; empty without a file. */
  private String upload(Form f) throws IOException {
    if (f.file == null) return "";
    Matcher m = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(f.fileName);
    String name = "up" + uploads.incrementAndGet() + "-" + System.currentTimeMillis() + (m.find() ? "." + m.group(1) : ".bin");
    Files.write(files.resolve(name), f.file);
    return root() + "/Files/" + name;
  }

  private void file(HttpExchange x, String name) throws IOException {
    Path p = files.resolve(name);
    if (!name.matches("[A-Za-z0-9][A-Za-z0-9._-]*") || !Files.isRegularFile(p)) {
      reply(x, 404, "text/plain", "not found".getBytes(UTF_8));
      return;
    }
    String type = URLConnection.guessContentTypeFromName(name);
    reply(x, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(p));
  }

  record Form(Map<String, String> fields, String fileName, byte[] file) { }

  /** The query string and the body: url-encoded, or multipart/form-data with at most one file part. */
  static Form form(String query, byte[] body, String contentType) {
    Map<String, String> f = new HashMap<>();
    decode(query, f);
    String ct = contentType == null ? "" : contentType;
    Matcher b = BOUNDARY.matcher(ct);
    if (!ct.toLowerCase(Locale.ROOT).startsWith("multipart/") || !b.find()) {
      decode(new String(body, UTF_8), f);
      return new Form(f, "", null);
    }
    String fileName = "";
    byte[] file = null;
    for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
      int h = part.indexOf("\r\n\r\n");
      if (h < 0) continue;
      String head = part.substring(0, h), data = part.substring(h + 4);
      if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
      Matcher n = NAME.matcher(head), fn = FILE.matcher(head);
      if (!n.find()) continue;
      byte[] bytes = data.getBytes(ISO_8859_1);
      if (fn.find()) {
        if (file == null || n.group(1).equals("file")) {
          file = bytes;
          fileName = new String(fn.group(1).getBytes(ISO_8859_1), UTF_8);
        }
      } else f.put(n.group(1), new String(bytes, UTF_8));
    }
    return new Form(f, fileName, file);
  }

  private static void decode(String s, Map<String, String> f) {
    if (s == null || s.isEmpty()) return;
    for (String kv : s.split("&")) {
      int i = kv.indexOf('=');
      try {
        if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), UTF_8),
            URLDecoder.decode(kv.substring(i + 1), UTF_8));
      } catch (IllegalArgumentException ignored) { }
    }
  }

  /** Ports from args[0] and args[1] (defaults 8080 and 29980); runs until killed. */
  public static void main(String[] args) throws InterruptedException {
    MlsjServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 29980);
    System.out.println("MLSJ stand-in server: " + s.root());
    System.out.println("push port: " + s.pushPort());
    Thread.currentThread().join();
  }
}
