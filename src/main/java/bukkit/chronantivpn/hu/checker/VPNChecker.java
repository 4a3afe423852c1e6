package bukkit.chronantivpn.hu.checker;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateConf;
import bukkit.chronantivpn.hu.fetcher.JsonFetcher;

import com.google.gson.JsonObject;

import java.util.concurrent.ConcurrentHashMap;

import mc.chronantivpn.hu.utils.CacheUtils;

/**
 * Reads the lookup result of an address and checks it against the configured lists.
 */
public class VPNChecker {
    private final CreateConf createConf;
    private final JsonFetcher jsonFetcher;

    private final ConcurrentHashMap<String, CacheUtils<String>> isocodes;

    public VPNChecker(Main main) {
        if (main == null || (createConf = main.getCreateConf()) == null || (jsonFetcher = main.getJsonFetcher()) == null) {
            throw new NullPointerException("VPNChecker class failed to load!");
        }

        isocodes = new ConcurrentHashMap<>();
    }

    /**
     * The country code of the address in the lookup result, or Unknown when it has none.
     */
    public String getIsoCode(JsonObject Json, String address) {
        return jsonFetcher.getResult(Json, address, "isocode");
    }

    public boolean checkVPN(JsonObject Json, String address) {
        return jsonFetcher.checkResult(Json, address, "proxy", "yes");
    }

    public boolean checkCOUNTRY(String iso) {
        return createConf.BlockedCountries.contains(iso);
    }

    public boolean checkException(String address) {
        return createConf.Exceptions.contains(address);
    }

    /**
     * Remembers the country of the first screened login of a UUID until the entry expires, and is
     * true when a later login of that UUID comes from another country.
     */
    public boolean checkCHANGE(String iso, String name, String uuid) {
        if (isocodes.containsKey(uuid) && !isocodes.get(uuid).isExpiration()) {
            return !isocodes.get(uuid).getValue().equals(iso);
        }

        isocodes.put(uuid, new CacheUtils<>(iso));
        return false;
    }
}
