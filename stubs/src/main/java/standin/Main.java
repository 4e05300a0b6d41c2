// Stand-in for the Paper server (stubs/): the start. Loads the plugin jars in SERVER/plugins, then
// takes typed lines from standard input until it ends, then disables the plugins.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * {@code java -jar paper-standin-server.jar SERVER [--with PlaceholderAPI,LuckPerms]}
 */
public final class Main {

    private Main() {
    }

    /**
     * Runs the server on the folder given; "--with" names the plugins counted as present.
     */
    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "server");
        List<String> present = args.length > 2 && args[1].equals("--with") ? List.of(args[2].split(",")) : List.of();
        StandInServer server = new StandInServer(new File(folder, "plugins"), System.out, present);
        server.loadPlugins();
        server.print("[server] Done. Present plugins beside the loaded ones: " + present);
        // Typed lines are not shown when they come from a file or a pipe, so they are echoed then.
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (echo && !line.isBlank()) {
                server.print("> " + line);
            }
            server.handle(line);
        }
        server.stop();
    }
}
