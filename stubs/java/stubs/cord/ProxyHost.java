// Stand-in for the BungeeCord proxy program around the real bungeecord-api: the API's plugin
// manager loads the plugin jar of <folder>/plugins from its bungee.yml, registers its listener and
// commands and dispatches events and commands; this class answers what the API and the plugin ask
// of the proxy, and reads the console (see Host). The online mode is a setting of this stand-in:
// "online" as second argument.
package stubs.cord;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

import stubs.Host;

public class ProxyHost extends ProxyServer implements Host {
    private final Logger logger = Logger.getLogger("BungeeCord");
    private final ExecutorService async = Executors.newCachedThreadPool();
    private final Map<String, ProxiedPlayer> players = new ConcurrentSkipListMap<>(String.CASE_INSENSITIVE_ORDER);
    private final File folder;
    private final Consumer<String> out;
    private final Handler log;
    private final CommandSender console;
    private final ProxyConfig config;
    private final TaskScheduler scheduler;
    private final PluginManager pluginManager;
    private volatile boolean onlineMode;

    public ProxyHost(File folder, boolean onlineMode, Consumer<String> out) throws ReflectiveOperationException {
        this.folder = folder;
        this.out = out;
        this.onlineMode = onlineMode;
        this.log = Host.log(out);
        this.console = standIn(CommandSender.class, (method, args) -> switch (method) {
            case "getName" -> "CONSOLE";
            case "hasPermission" -> true;
            case "sendMessage" -> print("", args);
            default -> throw new UnsupportedOperationException(method);
        });
        this.config = standIn(ProxyConfig.class, (method, args) -> switch (method) {
            case "isOnlineMode" -> this.onlineMode;
            case "isLogCommands" -> false;
            default -> throw new UnsupportedOperationException(method);
        });
        this.scheduler = standIn(TaskScheduler.class, (method, args) -> {
            if (!method.equals("runAsync")) {
                throw new UnsupportedOperationException(method);
            }
            async.execute(Host.guard((Runnable) args[1]));
            // Returns null where BungeeCord returns a ScheduledTask; every other scheduler method,
            // such as schedule, throws.
            return null;
        });

        // One proxy is the instance at a time; a new one (as in the tests) takes the place of the last.
        Field instance = ProxyServer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ProxyServer.setInstance(this);

        pluginManager = new PluginManager(this);
        pluginManager.detectPlugins(getPluginsFolder());
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    public static void main(String[] args) throws Exception {
        Host.console(new ProxyHost(new File(args[0]), args.length > 1 && args[1].equals("online"), System.out::println));
    }

    @SuppressWarnings("unchecked")
    private static <T> T standIn(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (self, method, args) -> switch (method.getName()) {
            case "equals" -> self == args[0];
            case "hashCode" -> System.identityHashCode(self);
            case "toString" -> type.getSimpleName();
            default -> answer.apply(method.getName(), args);
        });
    }

    /**
     * Prints a message in any of the forms sendMessage and disconnect take.
     */
    private Object print(String prefix, Object[] args) {
        Object message = args[0];
        String text = message instanceof BaseComponent[] components ? BaseComponent.toPlainText(components)
                : message instanceof BaseComponent component ? component.toPlainText() : String.valueOf(message);
        out.accept(prefix + text);
        return null;
    }

    @Override
    public void join(String name, String address, Set<String> permissions) {
        InetSocketAddress socketAddress = new InetSocketAddress(address, 25565);
        // The offline-mode UUID is used even when online mode is set; a BungeeCord proxy in online
        // mode gives the account's UUID.
        UUID uuid = Host.offlineUuid(name);
        AtomicBoolean connected = new AtomicBoolean(true);
        ProxiedPlayer player = standIn(ProxiedPlayer.class, (method, args) -> switch (method) {
            case "getName" -> name;
            case "getUniqueId" -> uuid;
            case "getAddress", "getSocketAddress" -> socketAddress;
            case "isConnected" -> connected.get();
            // Only the permissions given at join count; BungeeCord also grants those of the
            // player's groups from its configuration.
            case "hasPermission" -> permissions.contains(args[0]);
            case "sendMessage" -> print("[" + name + "] ", args);
            case "disconnect" -> {
                if (connected.getAndSet(false)) {
                    // No PlayerDisconnectEvent is fired here, unlike BungeeCord.
                    players.remove(name);
                    print("[" + name + "] kicked: ", args);
                }
                yield null;
            }
            // Any other player method, such as getServer or connect, throws here, where
            // BungeeCord's player answers it.
            default -> throw new UnsupportedOperationException(method);
        });
        players.put(name, player);
        out.accept(name + " joined from " + address);
        // Only PostLoginEvent is fired, with no target server and a callback that ignores its
        // result; BungeeCord fires PreLoginEvent and LoginEvent first and then connects the player
        // to a server.
        pluginManager.callEvent(new PostLoginEvent(player, null, (result, error) -> { }));
    }

    @Override
    public void command(String name, String line) {
        CommandSender sender = name == null ? console : players.get(name);
        if (sender == null) {
            out.accept(name + " is not online.");
        } else if (!pluginManager.dispatchCommand(sender, line.replaceFirst("^/", ""))) {
            sender.sendMessage("Command not found");
        }
    }

    @Override
    public Object plugin() {
        return pluginManager.getPlugins().iterator().next();
    }

    @Override
    public void setOnlineMode(boolean onlineMode) {
        this.onlineMode = onlineMode;
    }

    @Override
    public void close() {
        // Plugins are not disabled here, so their onDisable is not run, where a stopping
        // BungeeCord proxy disables each.
        Host.finish(async);
        Logger.getLogger("").removeHandler(log);
    }

    @Override
    public String getName() {
        return "BungeeCord";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public String getTranslation(String name, Object... args) {
        // The key itself is returned and the arguments ignored; BungeeCord formats the translated
        // message with them.
        return name;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return players.get(name);
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        // Unlike BungeeCord, looking a player up by UUID throws here; so do the server, channel,
        // broadcast, title and stop members below.
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stop() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stop(String reason) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void registerChannel(String channel) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregisterChannel(String channel) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<String> getChannels() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getGameVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getProtocolVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException();
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public File getPluginsFolder() {
        return new File(folder, "plugins");
    }

    @Override
    public TaskScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public int getOnlineCount() {
        return players.size();
    }

    @Override
    public void broadcast(String message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void broadcast(BaseComponent... message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void broadcast(BaseComponent message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<String> getDisabledCommands() {
        return List.of();
    }

    @Override
    public ProxyConfig getConfig() {
        return config;
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String match) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Title createTitle() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Unsafe unsafe() {
        throw new UnsupportedOperationException();
    }
}
