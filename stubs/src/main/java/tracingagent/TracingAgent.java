// Stand-in for the tracing agent that runs inside the target JVM, a native part of that JVM that
// is not to be had here.
package tracingagent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the agent's side of a live connection from a recorded heap-snapshot trace (text, first
 * byte j, h, i or s): it listens on a port of this machine, and to each client it writes one
 * "connected" byte and the trace's first generation (the text up to and including its first G
 * line), then logs each command line it reads and answers go, markgeneration and dr with the next
 * generation, as long as the trace has one.
 */
public class TracingAgent {

  public static void main(String[] args) throws IOException {
    if (args.length != 2) {
      System.err.println("usage: tracingagent.TracingAgent <port> <trace file>");
      System.exit(1);
    }
    List<String> generations = generations(args[1]);
    ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
    System.err.println("agent: " + generations.size() + " generations of " + args[1] + ", listening on "
        + server.getLocalSocketAddress());
    serve(server, generations);
  }

  /**
   * The trace's text split after each G line; text after the last G is a generation of its own.
   */
  public static List<String> generations(String traceFile) throws IOException {
    List<String> generations = new ArrayList<String>();
    StringBuilder generation = new StringBuilder();
    for (String line : Files.readAllLines(Paths.get(traceFile), StandardCharsets.ISO_8859_1)) {
      generation.append(line).append('\n');
      if (line.equals("G")) {
        generations.add(generation.toString());
        generation.setLength(0);
      }
    }
    if (generation.toString().trim().length() > 0) generations.add(generation.toString());
    return generations;
  }

  /**
   * Serves one client after the other, each from the first generation, until the server closes.
   */
  public static void serve(ServerSocket server, List<String> generations) throws IOException {
    while (!server.isClosed()) {
      try (Socket client = server.accept()) {
        System.err.println("agent: connected to " + client.getRemoteSocketAddress());
        OutputStream out = client.getOutputStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        out.write('+');
        int sent = send(out, generations, 0);
        for (String line; (line = in.readLine()) != null;) {
          System.err.println("agent: command \"" + line + "\"");
          String command = line.split(" ")[0];
          if (command.equals("go") || command.equals("markgeneration") || command.equals("dr")) {
            sent = send(out, generations, sent);
          }
        }
        System.err.println("agent: client gone");
      } catch (IOException e) {
        if (!server.isClosed()) System.err.println("agent: " + e);
      }
    }
  }

  static int send(OutputStream out, List<String> generations, int sent) throws IOException {
    if (sent == generations.size()) {
      System.err.println("agent: the trace has no more generations");
      return sent;
    }
    out.write(generations.get(sent).getBytes(StandardCharsets.ISO_8859_1));
    out.flush();
    System.err.println("agent: sent generation " + (sent + 1) + " of " + generations.size());
    return sent + 1;
  }
}
