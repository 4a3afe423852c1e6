/*
 * BungeeCord plugin class that, in onEnable, builds the shared helpers, registers the join
 * listener and the blacklist and addresslimiter commands with the proxy's plugin manager, and then
 * loads user.yml. The helpers reach one another through the getters below. A constructor that
 * reads a getter still returning null throws NullPointerException, so those reads fix the
 * construction order. Unlike the Bukkit entry point, this one also builds ShutdownUtils. Its
 * CreateConf throws UncheckedIOException when config.yml cannot be written or read, which ends
 * onEnable before any later step.
 */
package cord.chronantivpn.hu;

import cord.chronantivpn.hu.checker.AddressLimiterChecker;
import cord.chronantivpn.hu.checker.IPChecker;
import cord.chronantivpn.hu.checker.UpdateChecker;
import cord.chronantivpn.hu.checker.VPNChecker;
import cord.chronantivpn.hu.commands.AddressLimiterCommands;
import cord.chronantivpn.hu.commands.BlacklistCommands;
import cord.chronantivpn.hu.createconf.CreateConf;
import cord.chronantivpn.hu.createconf.CreateUserdata;
import cord.chronantivpn.hu.fetcher.JsonFetcher;
import cord.chronantivpn.hu.fetcher.SocketFetcher;
import cord.chronantivpn.hu.fetcher.UuidFetcher;
import cord.chronantivpn.hu.listener.AntiVPN;
import cord.chronantivpn.hu.utils.ColorUtils;
import cord.chronantivpn.hu.utils.ConsoleUtils;
import cord.chronantivpn.hu.utils.RandomUtils;
import cord.chronantivpn.hu.utils.ShutdownUtils;
import cord.chronantivpn.hu.utils.TaskUtils;
import cord.chronantivpn.hu.webhook.DiscordNotification;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

/**
 * BungeeCord entry point. The helpers are built in the order their constructors read each other
 * from here.
 */
public class Main extends Plugin {
    /**
     * Each field stays null until onEnable assigns it, and the getters return it unchanged.
     */
    private ColorUtils colorUtils;
    private ConsoleUtils consoleUtils;
    private TaskUtils taskUtils;
    private CreateConf createConf;
    private RandomUtils randomUtils;
    private ShutdownUtils shutdownUtils;
    private CreateUserdata createUserdata;
    private IPChecker ipChecker;
    private JsonFetcher jsonFetcher;
    private SocketFetcher socketFetcher;
    private UuidFetcher uuidFetcher;
    private VPNChecker vpnChecker;
    private AddressLimiterChecker addressLimiterChecker;
    private DiscordNotification discordNotification;

    @Override
    public void onEnable() {
        colorUtils = new ColorUtils();
        consoleUtils = new ConsoleUtils(this);
        taskUtils = new TaskUtils(this);
        // Needs ColorUtils, which is built first. It copies and loads config.yml right here, and a
        // failure throws before any later helper is built.
        createConf = new CreateConf(this);
        randomUtils = new RandomUtils(this);
        // Built before CreateUserdata and before the registrations, since the existing note ties
        // it to undoing them on a userdata error.
        shutdownUtils = new ShutdownUtils(this);
        createUserdata = new CreateUserdata(this);
        ipChecker = new IPChecker(this);
        jsonFetcher = new JsonFetcher(this);
        socketFetcher = new SocketFetcher(this);
        uuidFetcher = new UuidFetcher(this);
        // Reads CreateConf and JsonFetcher, so it must stay below the JsonFetcher line.
        vpnChecker = new VPNChecker(this);
        // Reads only CreateConf, whose AddressLimit caps the distinct names kept per address.
        addressLimiterChecker = new AddressLimiterChecker(this);
        discordNotification = new DiscordNotification(this);

        PluginManager pluginManager = getProxy().getPluginManager();
        pluginManager.registerListener(this, new AntiVPN(this));
        // Unlike the Bukkit side, the proxy takes each command as an object whose name is passed
        // to its constructor; it is not looked up by name afterwards.
        pluginManager.registerCommand(this, new BlacklistCommands(this, "blacklist"));
        pluginManager.registerCommand(this, new AddressLimiterCommands(this, "addresslimiter"));

        // The userdata is loaded after the registrations, so that a userdata error can take them
        // back through ShutdownUtils.
        createUserdata.createUserdata(true);
        new UpdateChecker(this).getVersionChecker();
    }

    /**
     * Each getter returns its field as assigned in onEnable. A call made before that assignment
     * gets null, which the helper constructors treat as a load failure.
     */
    public ColorUtils getColorUtils() {
        return colorUtils;
    }

    public ConsoleUtils getConsoleUtils() {
        return consoleUtils;
    }

    public TaskUtils getTaskUtils() {
        return taskUtils;
    }

    public CreateConf getCreateConf() {
        return createConf;
    }

    public RandomUtils getRandomUtils() {
        return randomUtils;
    }

    public ShutdownUtils getShutdownUtils() {
        return shutdownUtils;
    }

    public CreateUserdata getCreateUserdata() {
        return createUserdata;
    }

    public IPChecker getIPChecker() {
        return ipChecker;
    }

    public JsonFetcher getJsonFetcher() {
        return jsonFetcher;
    }

    public SocketFetcher getSocketFetcher() {
        return socketFetcher;
    }

    public UuidFetcher getUuidFetcher() {
        return uuidFetcher;
    }

    public VPNChecker getVPNChecker() {
        return vpnChecker;
    }

    public AddressLimiterChecker getAddressLimiterChecker() {
        return addressLimiterChecker;
    }

    public DiscordNotification getDiscordNotification() {
        return discordNotification;
    }
}
