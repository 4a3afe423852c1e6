/*
 * Turns a player name into a UUID string and caches it per name. In offline mode the UUID is
 * derived locally from the name. In online mode the profile JSON is fetched through
 * JsonFetcher.fetchJson, and its undashed "id" is reformatted into dashed UUID form.
 * checkUuidSpoof compares that result with the UUID the proxy reports through getOnlineUuid.
 */
package cord.chronantivpn.hu.fetcher;

import com.google.common.base.Charsets;
import com.google.gson.JsonObject;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.createconf.CreateConf;
import cord.chronantivpn.hu.utils.RandomUtils;
import cord.chronantivpn.hu.utils.TaskUtils;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import mc.chronantivpn.hu.utils.CacheUtils;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class UuidFetcher {
	private final Main main;
	
	//Class
	private final CreateConf CreateConf;
	private final JsonFetcher JsonFetcher;
	private final TaskUtils TaskUtils;
	private final RandomUtils RandomUtils;
	
	//Map
	private final ConcurrentHashMap<String, CacheUtils<String>> cacheUuid;
	
	public UuidFetcher(Main instance) {
		this.main = instance;
		
		if(main == null || 
			(this.CreateConf = main.getCreateConf()) == null || 
			(this.JsonFetcher = main.getJsonFetcher()) == null || 
			(this.TaskUtils = main.getTaskUtils()) == null || 
			(this.RandomUtils = main.getRandomUtils()) == null) {
			throw new NullPointerException("UuidFetcher class failed to load!");
		}
		
		this.cacheUuid = new ConcurrentHashMap<>();
	}
	
	//Gets the website's URL.
	public String getWebsiteUrl(String name) {
		return "https://api.mojang.com/users/profiles/minecraft/" + name;
	}
	
	//Gets the offline mode uuid with username, then passes it to the callback.
	public void getOfflineUuid(String name, Consumer<String> callback) {
		if(name == null) return;
		TaskUtils.runTaskAsynchronously(() -> callback.accept(getOfflineUuid(name)));
	}
	
	public String getOfflineUuid(String name) {
		// A cache hit returns before the proxy's online-mode setting is read.
		if(cacheUuid.containsKey(name) && !cacheUuid.get(name).isExpiration()) return cacheUuid.get(name).getValue();

		boolean checkOnlineMode = main.getProxy().getConfig().isOnlineMode();
		
		if(!checkOnlineMode) {
			// nameUUIDFromBytes builds a name-based MD5 UUID, so the same name always gives the
			// same UUID.
			String uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(Charsets.UTF_8)).toString();
			saveOfflineUuid(name, uuid);
			return uuid;
		}
		
		JsonObject Json = JsonFetcher.fetchJson(getWebsiteUrl(name));
		
		if(checkOnlineMode && Json != null) {
			// The regex splits 32 word characters into groups of 8-4-4-4-12. For example,
			// 0123456789abcdef0123456789abcdef becomes 01234567-89ab-cdef-0123-456789abcdef. Text
			// that does not match passes through unchanged.
			String uuid = JsonFetcher.getResult(Json, "id").replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5");
			saveOfflineUuid(name, uuid);
			return uuid;
		}
		
		// Failures are not cached, so the next call for this name tries the fetch again.
		RandomUtils.sendError("&cError! &cJSON cannot be null, and the server is in offline mode!");
		return CreateConf.Unknown;
	}
	
	private void saveOfflineUuid(String name, String uuid) {
		RandomUtils.sendError("&8[&3»&8] &fUUID &b'" + uuid + "' &ffor value &b'" + name + "' &fretrieved and cached successfully!");
		cacheUuid.put(name, new CacheUtils<>(uuid));
	}
	
    //Gets the online mode uuid of the player, then passes it to the callback.
	public void getOnlineUuid(ProxiedPlayer user, Consumer<String> callback) {
		if(user == null) return;
		TaskUtils.runTaskAsynchronously(() -> callback.accept(getOnlineUuid(user)));
	}
	
	public String getOnlineUuid(ProxiedPlayer user) {
		return user.getUniqueId().toString();
	}
	
	//Checks if a player's offline mode uuid is spoofed.
	public boolean checkUuidSpoof(String onlineUuid, String offlineUuid) {
		// The comparison is exact and case-sensitive, so any difference, including letter case,
		// counts as spoofed.
		return !onlineUuid.equals(offlineUuid);
	}
}
