package bukkit.chronantivpn.hu.fetcher;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateConf;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.TaskUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.net.ssl.HttpsURLConnection;

import mc.chronantivpn.hu.utils.CacheUtils;

/**
 * Looks up an address on proxycheck.io and caches the parsed reply per address, so repeat checks
 * within the cache lifetime skip the network.
 */
public class JsonFetcher {

    private final CreateConf createConf;
    private final TaskUtils taskUtils;
    private final RandomUtils randomUtils;
    private final ConcurrentHashMap<String, CacheUtils<JsonObject>> cacheJson;
    private final Gson gson;

    public JsonFetcher(Main main) {
        // Each final field is assigned inside the condition. Main must already hold CreateConf,
        // RandomUtils and TaskUtils, or construction fails here.
        if (main == null || (createConf = main.getCreateConf()) == null || (randomUtils = main.getRandomUtils()) == null
                || (taskUtils = main.getTaskUtils()) == null) {
            throw new NullPointerException("JsonFetcher class failed to load!");
        }

        cacheJson = new ConcurrentHashMap<>();
        gson = new Gson();
    }

    private String getCode() {
        return createConf.Code;
    }

    /**
     * Retrieving website URL.
     *
     * @param value - (string) Address of the user.
     * @return - (string) the resulting URL.
     */
    public String getWebsiteUrl(String value) {
        // The value and the configured code are appended as they are, with no URL encoding.
        return "https://proxycheck.io/v2/" + value + "?key=" + getCode() + "&asn=1&cur=0";
    }

    /**
     * Retrieving JSON content.
     *
     * @param value             - (string) Address of the user.
     * @param link              - (string) Website URL.
     * @param checkSynchronously - (boolean) Decides whether the callback should be synced or not!
     * @param returnJsonContent - (consumer) Return the output of the JSON file.
     */
    public void getJson(String value, String link,
                        Consumer<JsonObject> returnJsonContent, boolean checkSynchronously) {
        // A null value or link returns without scheduling anything, so the callback never runs.
        if (value == null || link == null) {
            return;
        }
        // The request runs off the calling thread. The callback can receive null when the fetch
        // fails.
        taskUtils.runTaskAsynchronously(() -> randomUtils.callback(returnJsonContent, getJson(value, link), checkSynchronously));
    }

    /**
     * Retrieving JSON content.
     *
     * @param value - (string) Address of the user.
     * @param link  - (string) Website URL.
     */
    public JsonObject getJson(String value, String link) {
        // The cache is keyed by value, not by link, so two links for the same value share one
        // entry. Failed fetches are never cached, so the next call retries them.
        if (cacheJson.containsKey(value) && !cacheJson.get(value).isExpiration()) {
            return cacheJson.get(value).getValue();
        }

        JsonObject json = fetchJson(link);
        if (json != null) {
            // Success is also reported through sendError.
            randomUtils.sendError("&8[&3»&8] &fJSON for value &b'" + value + "' &fretrieved and cached successfully!");
            cacheJson.put(value, new CacheUtils<>(json));
        }
        return json;
    }

    /**
     * Basic JSON content retrieval.
     *
     * @param link - (string) Website URL.
     */
    public JsonObject fetchJson(String link) {
        try {
            URL url = new URL(link);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            // Settings must be applied before getResponseCode, which opens the connection.
            setUrlConnection(urlConnection);
            // Any status other than 200 yields null and is not retried here.
            if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {

                try (BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream())
                )) {
                    // Gson returns null for an empty body. Malformed JSON throws
                    // JsonSyntaxException, which is not an IOException and is not caught.
                    return gson.fromJson(bufferedReader, JsonObject.class);
                } catch (IOException exception) {
                    randomUtils.sendError(exception);
                    return null;
                } finally {
                    // The connection is closed whether parsing returns or throws.
                    urlConnection.disconnect();
                }
            } else {
                randomUtils.sendError("&cError! &cThe website is in an unstable state!");
                urlConnection.disconnect();
                return null;
            }
        } catch (IOException exception) {
            randomUtils.sendError(exception);
            return null;
        }
    }

    /**
     * URLConnection.
     *
     * @param urlConnection - URLConnection.
     */
    public void setUrlConnection(HttpsURLConnection urlConnection) throws IOException {
        urlConnection.setRequestMethod("GET");
        urlConnection.setReadTimeout(randomUtils.getSeconds(createConf.SetReadTimeout));
        urlConnection.setConnectTimeout(randomUtils.getSeconds(createConf.SetConnectTimeout));
        urlConnection.setUseCaches(createConf.SetUseCaches);
    }

    /**
     * Checks the value returned in the OBJECT.
     *
     * @param value - The value to be returned.
     */
    public String getResult(JsonObject jsonObject, String value) {
        // A missing key or null object yields createConf.Unknown rather than null, so callers can
        // always compare strings.
        if (jsonObject == null || !jsonObject.has(value)) {
            randomUtils.sendError("&cError! &cJSON cannot be null, or the initial value &5'" + value + "' &cis not found!");
            return createConf.Unknown;
        }

        // A nested object, array or JSON null under this key makes getAsString throw.
        return jsonObject.get(value).getAsString();
    }

    /**
     * We check the return in the OBJECT.
     *
     * @param jsonObject   - (JsonObject)
     * @param initialValue - The first value to be returned.
     * @param secondValue  - The second value to be returned.
     */
    public String getResult(JsonObject jsonObject, String initialValue, String secondValue) {
        // getAsJsonObject throws ClassCastException if initialValue holds something other than an
        // object.
        if (jsonObject == null || !jsonObject.has(initialValue) || !jsonObject.getAsJsonObject(initialValue).has(secondValue)) {
            randomUtils.sendError("&cError! &cJSON cannot be null, or the initial value &5'" + initialValue + "'&c, or the second value &5'" + secondValue + "' &cis not found!");
            return createConf.Unknown;
        }

        return jsonObject.getAsJsonObject(initialValue).get(secondValue).getAsString();
    }

    /**
     * Checks the specified predetermined value against the content of the value.
     *
     * @param jsonObject   - (JsonObject)
     * @param initialValue - The first value to be returned.
     * @param secondValue  - Value to be matched.
     * @return - (boolean) the given value and content
     * is identical or not.
     */
    public boolean checkResult(JsonObject jsonObject, String initialValue, String secondValue) {
        // The comparison ignores case. A missing key compares createConf.Unknown, so it matches
        // only if secondValue equals Unknown.
        return getResult(jsonObject, initialValue).equalsIgnoreCase(secondValue);
    }

    /**
     * Checks the specified predetermined value against the content of the value.
     *
     * @param jsonObject   - (JsonObject)
     * @param initialValue - The first value to be returned.
     * @param secondValue  - The second value to be returned.
     * @param thirdValue   - Value to be matched.
     * @return - (boolean) the given value and content
     * is identical or not.
     */
    public boolean checkResult(JsonObject jsonObject, String initialValue,
                               String secondValue, String thirdValue) {
        return getResult(jsonObject, initialValue, secondValue).equalsIgnoreCase(thirdValue);
    }

    /**
     * Return False if the "status" value is not "ok".
     *
     * @param jsonObject - (JsonObject) Instance.
     * @return - (boolean) True if the "status" value is "ok".
     */
    public boolean checkStatus(JsonObject jsonObject) {
        // A missing "status", or any value other than "ok" in any case, counts as failure.
        if (jsonObject == null || !checkResult(jsonObject, "status", "ok")) {
            randomUtils.sendError("&cError! &cJSON cannot be null, or the API status is not &5'ok'&c!");
            return false;
        }
        return true;
    }
}
