// Stand-in for a Bukkit server: loads the plugin jar of <folder>/plugins from its plugin.yml,
// enables it and reads the console (see Host). Console lines, events and synchronous tasks run on
// one main thread. The online mode is a setting of this stand-in: "online" as second argument.
package stubs.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

import stubs.Host;

public class BukkitHost implements Host, Server, PluginManager, BukkitScheduler {
    private static final Logger LOGGER = Logger.getLogger("");

    private final ExecutorService mainThread = Executors.newSingleThreadExecutor();
    private final ExecutorService async = Executors.newCachedThreadPool();
    private final Map<String, Player> players = new ConcurrentSkipListMap<>(String.CASE_INSENSITIVE_ORDER);
    private final List<Registered> listeners = new CopyOnWriteArrayList<>();
    private final JavaPluginLoader loader = new JavaPluginLoader(this);
    private final Consumer<String> out;
    private final Handler log;
    private final CommandSender console;
    private final JavaPlugin plugin;
    private volatile boolean onlineMode;

    private record Registered(Plugin plugin, Listener listener, Method method) {
    }

    public BukkitHost(File folder, boolean onlineMode, Consumer<String> out) throws Exception {
        this.out = out;
        this.onlineMode = onlineMode;
        this.log = Host.log(out);
        this.console = new CommandSender() {
            @Override
            public void sendMessage(String message) {
                out.accept(message);
            }

            @Override
            public String getName() {
                return "CONSOLE";
            }

            @Override
            public boolean hasPermission(String name) {
                return true;
            }
        };
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        plugin = (JavaPlugin) loader.loadPlugin(jars[0]);
        onMain(() -> {
            LOGGER.info("Enabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
            loader.enablePlugin(plugin);
        });
    }

    public static void main(String[] args) throws Exception {
        Host.console(new BukkitHost(new File(args[0]), args.length > 1 && args[1].equals("online"), System.out::println));
    }

    /**
     * Runs the task on the main thread and waits for it.
     */
    private void onMain(Runnable task) {
        try {
            mainThread.submit(Host.guard(task)).get();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Main thread task failed", ex);
        }
    }

    @Override
    public void join(String name, String address, Set<String> permissions) {
        onMain(() -> {
            OnlinePlayer player = new OnlinePlayer(name, permissions);
            InetSocketAddress socketAddress = new InetSocketAddress(address, 25565);
            // The player is listed before the login event, so getPlayer finds it during the event;
            // on a Bukkit server it is listed only after login, and a join event follows, which is
            // not fired here.
            players.put(name, player);
            out.accept(name + " joined from " + address);
            callEvent(new PlayerLoginEvent(player, socketAddress.getAddress()));
            player.address = socketAddress;
        });
    }

    @Override
    public void command(String name, String line) {
        onMain(() -> {
            CommandSender sender = name == null ? console : players.get(name);
            if (sender == null) {
                out.accept(name + " is not online.");
                return;
            }
            String[] words = line.split(" +");
            String label = words[0].replaceFirst("^/", "");
            PluginCommand command = plugin.getCommand(label);
            if (command == null) {
                sender.sendMessage("Unknown command. Type \"/help\" for help.");
            } else {
                command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
            }
        });
    }

    @Override
    public Object plugin() {
        return plugin;
    }

    @Override
    public void setOnlineMode(boolean onlineMode) {
        this.onlineMode = onlineMode;
    }

    @Override
    public void close() {
        onMain(() -> disablePlugin(plugin));
        Host.finish(async, mainThread);
        LOGGER.removeHandler(log);
    }

    @Override
    public Player getPlayer(String name) {
        // Only an exact name, ignoring case, matches here; Bukkit's getPlayer also matches by name
        // prefix.
        return players.get(name);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public boolean getOnlineMode() {
        return onlineMode;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // getMethods finds only public methods, so a non-public @EventHandler method is not
        // registered; Bukkit also registers those the listener class declares.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                listeners.add(new Registered(plugin, listener, method));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        for (Registered registered : listeners) {
            if (registered.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    registered.method().invoke(registered.listener(), event);
                } catch (ReflectiveOperationException ex) {
                    LOGGER.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), ex);
                }
            }
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            LOGGER.info("Disabling " + plugin.getDescription().getName());
            loader.disablePlugin(plugin);
            // Tasks the plugin queued are not cancelled here, unlike Bukkit.
            listeners.removeIf(registered -> registered.plugin() == plugin);
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        mainThread.execute(Host.guard(task));
        // Returns null where Bukkit returns the scheduled BukkitTask, so callers cannot cancel
        // through it.
        return null;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        async.execute(Host.guard(task));
        return null;
    }

    /**
     * A connected player; the UUID is derived from the name as on an offline-mode server. The
     * address is set once the login event has passed, as on a real server.
     */
    private final class OnlinePlayer implements Player {
        private final String name;
        private volatile InetSocketAddress address;
        private final Set<String> permissions;
        private final UUID uuid;
        private volatile boolean online = true;

        OnlinePlayer(String name, Set<String> permissions) {
            this.name = name;
            this.permissions = permissions;
            this.uuid = Host.offlineUuid(name);
        }

        @Override
        public InetSocketAddress getAddress() {
            return address;
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public boolean isOnline() {
            return online;
        }

        @Override
        public void kickPlayer(String message) {
            if (online) {
                // No kick or quit event is fired here, unlike Bukkit.
                online = false;
                players.remove(name, this);
                out.accept("[" + name + "] kicked: " + message);
            }
        }

        @Override
        public void sendMessage(String message) {
            out.accept("[" + name + "] " + message);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean hasPermission(String permission) {
            // Only the permissions given at join count; Bukkit also grants permissions by default
            // or to operators.
            return permissions.contains(permission);
        }
    }
}
