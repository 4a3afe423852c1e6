package cord.chronantivpn.hu.checker;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.createconf.CreateConf;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Remembers the distinct names that joined from each address.
 */
public class AddressLimiterChecker {
    private final CreateConf CreateConf;

    // Collections
    private final HashMap<String, Set<String>> addressCount;

    // Constructor
    public AddressLimiterChecker(Main main) {
        if (main == null || (CreateConf = main.getCreateConf()) == null) {
            throw new NullPointerException("AddressLimiterChecker class failed to load!");
        }

        addressCount = new HashMap<>();
    }

    /**
     * True when the name is new and the address already holds the allowed number of names; a new
     * name below the limit is remembered, a remembered one passes.
     */
    public synchronized boolean checkAddressCount(String address, String name) {
        Set<String> names = addressCount.computeIfAbsent(address, key -> new LinkedHashSet<>());
        if (names.contains(name)) return false;
        if (names.size() >= CreateConf.AddressLimit) return true;

        names.add(name);
        return false;
    }

    public synchronized String getName(String address) {
        return String.join(", ", addressCount.getOrDefault(address, Set.of()));
    }

    public synchronized boolean checkContainsAddress(String address) {
        return addressCount.containsKey(address);
    }

    public synchronized void clearAddressCount(String address) {
        addressCount.remove(address);
    }
}
