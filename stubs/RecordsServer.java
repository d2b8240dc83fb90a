/*
 * Stand-in for the game's online records server, which is not rebuilt here: a plain HTTP server
 * that holds the records of a file and serves them page by page, as the game asks for them.
 *
 *   java stubs/RecordsServer.java stubs/records.txt 8080
 *
 * The file has a record a line, "level;name;ticks". GET /records?level=L&page=P answers page P of
 * level L; GET /records?level=L&name=N&time=T adds a record (kept in memory) and answers the page
 * that holds it. An answer is a line "page row" (row: the added record's row, or -1), then up to 6
 * lines "rank;name;ticks", fastest first.
 */
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordsServer {
   private static final int PAGE = 6;
   private static final List<String[]> records = new ArrayList<String[]>();

   public static void main(String[] args) throws Exception {
      for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
         if (line.trim().length() > 0) {
            records.add(line.trim().split(";"));
         }
      }

      HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
      server.createContext("/records", exchange -> {
         Map<String, String> query = new HashMap<String, String>();
         String raw = exchange.getRequestURI().getRawQuery();
         for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? java.net.URLDecoder.decode(parts[1], "UTF-8") : "");
         }

         byte[] body = answer(query).getBytes(StandardCharsets.UTF_8);
         exchange.sendResponseHeaders(200, body.length);
         try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
         }
      });
      server.start();
      System.out.println("Records server on http://localhost:" + args[1] + "/records");
   }

   private static synchronized String answer(Map<String, String> query) {
      String level = query.getOrDefault("level", "0");
      String[] added = null;
      if (query.containsKey("name") && query.containsKey("time")) {
         added = new String[]{level, query.get("name"), query.get("time")};
         records.add(added);
      }

      List<String[]> levelRecords = new ArrayList<String[]>();
      for (String[] record : records) {
         if (record[0].equals(level)) {
            levelRecords.add(record);
         }
      }

      levelRecords.sort((a, b) -> Integer.parseInt(a[2]) - Integer.parseInt(b[2]));
      int page = Integer.parseInt(query.getOrDefault("page", "0"));
      int row = -1;
      if (added != null) {
         int rank = levelRecords.indexOf(added);
         page = rank / PAGE;
         row = rank % PAGE;
      }

      StringBuilder text = new StringBuilder().append(page).append(' ').append(row).append('\n');
      for (int index = page * PAGE; index < Math.min(levelRecords.size(), page * PAGE + PAGE); ++index) {
         String[] record = levelRecords.get(index);
         text.append(index + 1).append(';').append(record[1]).append(';').append(record[2]).append('\n');
      }

      return text.toString();
   }
}
