// What the two host stand-ins (the Bukkit server and the BungeeCord proxy) share: the console
// lines they read and the log they print.
package stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public interface Host extends AutoCloseable {
    /**
     * Connects a player from the address, holding the permissions, and fires the login event.
     */
    void join(String name, String address, Set<String> permissions);

    /**
     * Runs a command line as the named player, or as the console when the name is null.
     */
    void command(String name, String line);

    /**
     * The loaded plugin.
     */
    Object plugin();

    void setOnlineMode(boolean onlineMode);

    @Override
    void close();

    /**
     * "join <name> <address> [permission…]" connects a player, "as <name> <command…>" runs a
     * command as that player, any other line runs as a console command.
     */
    default void line(String line) {
        String[] words = line.trim().split(" +");
        if (words[0].equals("join") && words.length >= 3) {
            join(words[1], words[2], Set.of(Arrays.copyOfRange(words, 3, words.length)));
        } else if (words[0].equals("as") && words.length >= 3) {
            command(words[1], line.trim().split(" +", 3)[2]);
        } else if (!words[0].isEmpty()) {
            command(null, line.trim());
        }
    }

    /**
     * Sends the root logger's records to the output, in place of its own handlers.
     */
    static Handler log(Consumer<String> out) {
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                String thrown = record.getThrown() == null ? "" : " " + record.getThrown();
                out.accept("[" + record.getLevel() + "] " + new SimpleFormatter().formatMessage(record) + thrown);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        root.addHandler(handler);
        return handler;
    }

    /**
     * The task, with what it throws logged instead of lost in the executor.
     */
    static Runnable guard(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (Throwable ex) {
                Logger.getLogger("").log(Level.SEVERE, "Task failed", ex);
            }
        };
    }

    /**
     * Lets the tasks of each executor in turn finish, then stops it.
     */
    static void finish(ExecutorService... executors) {
        try {
            for (ExecutorService executor : executors) {
                executor.shutdown();
                executor.awaitTermination(10, TimeUnit.SECONDS);
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The UUID a host in offline mode gives the name.
     */
    static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads console lines until the input ends or "stop" is typed.
     */
    static void console(Host host) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = reader.readLine()) != null && !line.trim().equals("stop"); ) {
            host.line(line);
        }
        host.close();
        System.exit(0);
    }
}
