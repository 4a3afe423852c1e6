package cord.chronantivpn.hu.checker;

import com.google.gson.JsonObject;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.createconf.CreateConf;
import cord.chronantivpn.hu.fetcher.JsonFetcher;

import java.util.concurrent.ConcurrentHashMap;

import mc.chronantivpn.hu.utils.CacheUtils;

/**
 * Reads the lookup result of an address and checks it against the configured lists.
 */
public class VPNChecker {
    private final CreateConf CreateConf;
    private final JsonFetcher JsonFetcher;

    // Collections
    private final ConcurrentHashMap<String, CacheUtils<String>> isocodes;

    // Constructor
    public VPNChecker(Main main) {
        if (main == null || (CreateConf = main.getCreateConf()) == null || (JsonFetcher = main.getJsonFetcher()) == null) {
            throw new NullPointerException("VPNChecker class failed to load!");
        }

        isocodes = new ConcurrentHashMap<>();
    }

    /**
     * The country code of the address in the lookup result, or Unknown when it has none.
     */
    public String getIsoCode(JsonObject Json, String address) {
        return JsonFetcher.getResult(Json, address, "isocode");
    }

    public boolean checkVPN(JsonObject Json, String address) {
        return JsonFetcher.checkResult(Json, address, "proxy", "yes");
    }

    public boolean checkCOUNTRY(String iso) {
        return CreateConf.BlockedCountries.contains(iso);
    }

    public boolean checkException(String address) {
        return CreateConf.Exceptions.contains(address);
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
