package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import standin.Host;

/**
 * The start: does the game's part and no more. Loads the mod into the game stand-in (stubs/), starts the
 * server with one player (the first argument, Steve by default) and his client, then runs each line of
 * standard input as that player's typed command, ticks 20 times, and prints every message he received.
 */
public final class Start {
    public static void main(String[] args) throws Exception {
        Host host = Host.start(args.length > 0 ? args[0] : "Steve");
        print(host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            host.command(line.strip());
            host.tick(20);
            print(host);
        }
        host.stop();
    }

    private static void print(Host host) {
        for (String message : host.takeMessages()) System.out.println(message);
        System.out.flush();
    }
}
