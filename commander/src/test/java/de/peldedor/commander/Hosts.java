package de.peldedor.commander;

import de.peldedor.commander.net.Net;

import example.ExampleHost;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The example host shared by the tests: one client per run, a server on a fresh world on demand. */
public final class Hosts {
    private static ExampleHost host;
    private static Path game;
    /** Messages sent to players without a client (the second player), oldest first. */
    public static final List<Object> unsent = new ArrayList<>();

    private Hosts() {}

    /** The running host, started on a fresh world the first time. */
    public static ExampleHost get() {
        if (host == null) {
            host = ExampleHost.start(temp("world"), game = temp("game"));
            Net.testSink = (player, message) -> unsent.add(message);
        }
        return host;
    }

    /** Stops the running server and starts a new one on a fresh world. */
    public static ExampleHost fresh() {
        return restart(temp("world"));
    }

    /** Stops the running server and starts one on the given world folder. */
    public static ExampleHost restart(Path world) {
        if (host != null) host.stop();
        else game = temp("game");
        host = ExampleHost.start(world, game);
        Net.testSink = (player, message) -> unsent.add(message);
        unsent.clear();
        return host;
    }

    /** Clicks dx pixels right of where the first drawn text ending with the label starts. */
    public static void click(String label, int dx) {
        String at = host.screenText().stream().filter(s -> s.endsWith(" " + label)).findFirst()
                .orElseThrow(() -> new AssertionError("no " + label + " in " + host.screenText()));
        String[] xy = at.substring(0, at.indexOf(' ')).split(",");
        host.input("click " + (Integer.parseInt(xy[0]) + dx) + " " + xy[1]);
    }

    public static void click(String label) {
        click(label, 0);
    }

    private static Path temp(String name) {
        try {
            return Files.createTempDirectory("rkd-" + name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
