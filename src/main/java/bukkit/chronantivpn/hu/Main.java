/*
 * Bukkit plugin class that, in onEnable, builds the shared helpers, hooks the join listener and
 * the blacklist and addresslimiter commands into the server, and then loads user.yml. The helpers
 * reach one another through the getters below. A constructor reads what it needs from this object
 * and throws NullPointerException when that getter still returns null, so each helper must come
 * after those it reads. Only user.yml is loaded at enable; the uuid.yml fields of CreateUserdata
 * stay unset until createUserdata(false) runs.
 */
package bukkit.chronantivpn.hu;

import bukkit.chronantivpn.hu.checker.AddressLimiterChecker;
import bukkit.chronantivpn.hu.checker.IPChecker;
import bukkit.chronantivpn.hu.checker.UpdateChecker;
import bukkit.chronantivpn.hu.checker.VPNChecker;
import bukkit.chronantivpn.hu.commands.AddressLimiterCommands;
import bukkit.chronantivpn.hu.commands.BlacklistCommands;
import bukkit.chronantivpn.hu.createconf.CreateConf;
import bukkit.chronantivpn.hu.createconf.CreateUserdata;
import bukkit.chronantivpn.hu.fetcher.JsonFetcher;
import bukkit.chronantivpn.hu.fetcher.SocketFetcher;
import bukkit.chronantivpn.hu.fetcher.UuidFetcher;
import bukkit.chronantivpn.hu.listener.AntiVPN;
import bukkit.chronantivpn.hu.utils.ColorUtils;
import bukkit.chronantivpn.hu.utils.ConsoleUtils;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.TaskUtils;
import bukkit.chronantivpn.hu.webhook.DiscordNotification;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit entry point. The helpers are built in the order their constructors read each other
 * from here.
 */
public class Main extends JavaPlugin {
    /**
     * Each field stays null until onEnable assigns it, and the getters hand it out unchanged.
     */
    private ColorUtils colorUtils;
    private ConsoleUtils consoleUtils;
    private TaskUtils taskUtils;
    private CreateConf createConf;
    private RandomUtils randomUtils;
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
        // Needs ColorUtils, which is built first. It also writes and reads config.yml while
        // constructing, so the settings are fixed from this step on.
        createConf = new CreateConf(this);
        randomUtils = new RandomUtils(this);
        // Reads CreateConf, ConsoleUtils and TaskUtils, which are all built above; moving it
        // earlier would make its constructor throw.
        createUserdata = new CreateUserdata(this);
        ipChecker = new IPChecker(this);
        jsonFetcher = new JsonFetcher(this);
        socketFetcher = new SocketFetcher(this);
        uuidFetcher = new UuidFetcher(this);
        // Reads CreateConf and JsonFetcher, so it must stay below the JsonFetcher line.
        vpnChecker = new VPNChecker(this);
        // Reads only CreateConf, whose AddressLimit caps how many distinct names it remembers per
        // address.
        addressLimiterChecker = new AddressLimiterChecker(this);
        discordNotification = new DiscordNotification(this);

        getServer().getPluginManager().registerEvents(new AntiVPN(this), this);
        // getCommand finds only commands the plugin declares. An undeclared name returns null, and
        // setExecutor would then throw.
        getCommand("blacklist").setExecutor(new BlacklistCommands(this));
        getCommand("addresslimiter").setExecutor(new AddressLimiterCommands(this));

        // The userdata is loaded after the registrations, so that a userdata error, which disables
        // the plugin, also takes them back.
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
