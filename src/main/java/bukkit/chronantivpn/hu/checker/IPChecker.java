/*
 * Turns socket or plain addresses into textual IP strings, caching each result per InetAddress in
 * a concurrent map, and checks typed IPv4 strings before commands use them. The callback overloads
 * hand the lookup to taskUtils.runTaskAsynchronously and deliver the string through
 * randomUtils.callback, while the direct overloads do the lookup in the calling thread.
 * isUnresolved runs its checks in a fixed order, stops at the first failure, logs the reason
 * through consoleUtils and returns true, so callers only need to tell the user to look at the
 * console.
 */
package bukkit.chronantivpn.hu.checker;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateConf;
import bukkit.chronantivpn.hu.utils.ConsoleUtils;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.TaskUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import mc.chronantivpn.hu.utils.CacheUtils;

/*
 * Class that deals with detecting IP addresses.
 */
public class IPChecker {
    private final ConsoleUtils consoleUtils;
    private final TaskUtils taskUtils;
    private final RandomUtils randomUtils;
    private final CreateConf createConf;
    /**
     * Cache from an address to its text form, kept concurrent so the asynchronous overloads and
     * direct callers can share it.
     */
    private final ConcurrentHashMap<InetAddress, CacheUtils<String>> inetaddress;

    public IPChecker(Main main) {
        // Each dependency is assigned inside the condition, so the first null getter stops
        // construction with a NullPointerException before the cache is created.
        if ((main == null) ||
            ((consoleUtils = main.getConsoleUtils()) == null) ||
            ((taskUtils = main.getTaskUtils()) == null) ||
            ((randomUtils = main.getRandomUtils()) == null) ||
            ((createConf = main.getCreateConf()) == null)) {
            throw new NullPointerException("IPChecker class failed to load!");
        }
        this.inetaddress = new ConcurrentHashMap<>();
    }

    /*
     * Getting the IP asynchronously.
     */
    public void getHostAddress(InetSocketAddress address, Consumer<String> consumer, boolean checkSynchronously) {
        if (address == null) {
            // A null address returns at once, so the consumer is never called.
            return;
        }
        taskUtils.runTaskAsynchronously(() -> randomUtils.callback(consumer, getHostAddress(address), checkSynchronously));
    }

    /*
     * Host address of a socket address.
     */
    public String getHostAddress(InetSocketAddress address) {
        return getHostAddress(address.getAddress());
    }

    /*
     * Getting the IP asynchronously.
     */
    public void getHostAddress(InetAddress address, Consumer<String> consumer, boolean checkSynchronously) {
        // A null address returns at once, so the consumer is never called.
        if (address == null) {
            return;
        }
        taskUtils.runTaskAsynchronously(() -> randomUtils.callback(consumer, getHostAddress(address), checkSynchronously));
    }

    /*
     * Host address of an address, cached until the entry expires.
     */
    public String getHostAddress(InetAddress address) {
        if (address == null) {
            return createConf.Unknown;
        }
        // A cached value is reused only while its entry has not expired; otherwise a fresh value
        // replaces it below.
        if (inetaddress.containsKey(address) && !inetaddress.get(address).isExpiration()) {
            return inetaddress.get(address).getValue();
        }
        String hostname = address.getHostAddress();
        inetaddress.put(address, new CacheUtils<>(hostname));
        return hostname;
    }

    /*
     * Validates an entered IPv4 address; returns true (and logs the reason) if it is invalid or not allowed.
     */
    public boolean isUnresolved(final String address) {
        if ((address == null) || (address.trim().isEmpty())) {
            consoleUtils.sendError("&8(&4AntiVPN&8) &eYou didn't enter an IP address!");
            return true;
        }
        if (address.equals(createConf.Unknown)) {
            consoleUtils.sendError("&8(&4AntiVPN&8) &eA null IP address was detected!");
            return true;
        }
        // Needed because split drops trailing empty strings: "1.2.3.4." would split into four
        // parts and pass the count check.
        if (address.endsWith(".")) {
            consoleUtils.sendError("&8(&4AntiVPN&8) &eCannot end with a dot!");
            return true;
        }
        String[] numbers = address.split("\\.");
        if (numbers.length != 4) {
            consoleUtils.sendError("&8(&4AntiVPN&8) &eIP address must include four sections!");
            return true;
        }
        // A leading dot or a double dot yields an empty part, which fails parsing here.
        for (String number : numbers) {
            try {
                int numb = Integer.parseInt(number);
                if ((numb < 0) || (numb > 255)) {
                    consoleUtils.sendError("&8(&4AntiVPN&8) &eIP addresses can have values between 0 and 255!");
                    return true;
                }
            } catch (NumberFormatException ex) {
                consoleUtils.sendError("&8(&4AntiVPN&8) &eIP addresses must consist of numerical values!");
                return true;
            }
        }
        if ((address.equals("255.255.255.255")) ||
            (address.equals("127.0.0.1")) ||
            (address.equals("0.0.0.0"))) {
            consoleUtils.sendError("&8(&4AntiVPN&8) &eThe IP address is banned!");
            return true;
        }
        if (address.startsWith("192.0.2.")) {
            consoleUtils.sendError("&8(&4AntiVPN&8) &eThe test IP address is banned!");
            return true;
        }
        if ((address.startsWith("192.168.")) ||
            (address.startsWith("172.") && Integer.parseInt(numbers[1]) >= 16 && Integer.parseInt(numbers[1]) <= 31) ||
            (address.startsWith("127.")) ||
            (address.startsWith("10."))) {
            consoleUtils.sendError("&8(&4AntiVPN&8) &eThe local IP address is banned!");
            return true;
        }
        return false;
    }
}
