/*
 * Turns socket and internet addresses into their textual IP form. It keeps each result in a
 * concurrent map, so repeated lookups for the same address reuse the stored text until its
 * CacheUtils entry reports expiration. The callback overloads run the same lookup on the
 * asynchronous runner from TaskUtils. isUnresolved separately validates a typed dotted IPv4
 * string. It logs the first rule the string breaks to the console and returns true, so callers
 * only need to tell users to check the console.
 */
package cord.chronantivpn.hu.checker;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.createconf.CreateConf;
import cord.chronantivpn.hu.utils.ConsoleUtils;
import cord.chronantivpn.hu.utils.TaskUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import mc.chronantivpn.hu.utils.CacheUtils;

public class IPChecker {
    private final ConsoleUtils ConsoleUtils;
    private final TaskUtils TaskUtils;
    private final CreateConf CreateConf;

    // Collections
    private final ConcurrentHashMap<InetAddress, CacheUtils<String>> inetaddress;

    // Constructor
    public IPChecker(Main main) {
        // Each dependency is pulled from main in turn and the chain stops at the first null, so a
        // partly initialised Main makes construction fail at once instead of failing later inside
        // a lookup.
        if (main == null || (ConsoleUtils = main.getConsoleUtils()) == null || (TaskUtils = main.getTaskUtils()) == null || (CreateConf = main.getCreateConf()) == null) {
            throw new NullPointerException("IPChecker class failed to load!");
        }

        inetaddress = new ConcurrentHashMap<>();
    }

    public void getHostAddress(InetSocketAddress address, Consumer<String> callback) {
        // A null address returns silently and the callback is never invoked, so callers must not
        // wait on it.
        if (address == null) return;

        TaskUtils.runTaskAsynchronously(() -> callback.accept(getHostAddress(address)));
    }

    public String getHostAddress(InetSocketAddress address) {
        return getHostAddress(address.getAddress());
    }

    public void getHostAddress(InetAddress address, Consumer<String> callback) {
        if (address == null) return;

        TaskUtils.runTaskAsynchronously(() -> callback.accept(getHostAddress(address)));
    }

    /**
     * A cached value is used only when the key exists and its entry is not expired; otherwise the
     * text is recomputed and replaces the old entry. A null address yields the configured Unknown
     * text, which isUnresolved rejects.
     */
    public String getHostAddress(InetAddress address) {
        if (address != null) {
            if (inetaddress.containsKey(address) && !inetaddress.get(address).isExpiration()) {
                return inetaddress.get(address).getValue();
            }

            String hostname = address.getHostAddress();
            inetaddress.put(address, new CacheUtils<>(hostname));
            return hostname;
        }

        return CreateConf.Unknown;
    }

    public boolean isUnresolved(String address) {
        if (address == null || address.trim().isEmpty()) {
            ConsoleUtils.sendError("&8(&4AntiVPN&8) &eYou didn't enter an IP address!");
            return true;
        }

        if (address.equals(CreateConf.Unknown)) {
            ConsoleUtils.sendError("&8(&4AntiVPN&8) &eA null IP address was detected!");
            return true;
        }

        // Needed because split drops trailing empty strings: "1.2.3.4." would otherwise split into
        // four valid parts and pass every later check.
        if (address.endsWith(".")) {
            ConsoleUtils.sendError("&8(&4AntiVPN&8) &eCannot end with a dot!");
            return true;
        }

        String[] numbers = address.split("\\.");

        if (numbers.length != 4) {
            ConsoleUtils.sendError("&8(&4AntiVPN&8) &eIP address must include four sections!");
            return true;
        }

        for (String number : numbers) {
            try {
                int numb = Integer.parseInt(number);

                if (!(0 <= numb && numb <= 255)) {
                    ConsoleUtils.sendError("&8(&4AntiVPN&8) &eIP addresses can have values between 0 and 255!");
                    return true;
                }
            } catch (NumberFormatException ex) {
                ConsoleUtils.sendError("&8(&4AntiVPN&8) &eIP addresses must consist of numerical values!");
                return true;
            }
        }

        if (address.equals("255.255.255.255")
                || address.equals("127.0.0.1")
                || address.equals("0.0.0.0")) {
            ConsoleUtils.sendError("&8(&4AntiVPN&8) &eThe IP address is banned!");
            return true;
        }

        if (address.startsWith("192.0.2.")) {
            ConsoleUtils.sendError("&8(&4AntiVPN&8) &eThe test IP address is banned!");
            return true;
        }

        if (address.startsWith("192.168.")
                || (address.startsWith("172.") && Integer.parseInt(numbers[1]) >= 16 && Integer.parseInt(numbers[1]) <= 31)
                || address.startsWith("127.")
                || address.startsWith("10.")) {
            ConsoleUtils.sendError("&8(&4AntiVPN&8) &eThe local IP address is banned!");
            return true;
        }

        return false;
    }
}
