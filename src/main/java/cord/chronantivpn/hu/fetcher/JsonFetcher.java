package cord.chronantivpn.hu.fetcher;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.createconf.CreateConf;
import cord.chronantivpn.hu.utils.RandomUtils;
import cord.chronantivpn.hu.utils.TaskUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.net.ssl.HttpsURLConnection;

import mc.chronantivpn.hu.utils.CacheUtils;

/**
 * Fetches JSON over HTTPS, caching parsed results per value until the cache entry expires.
 */
public class JsonFetcher {
	//Class
	private final CreateConf CreateConf;
	private final RandomUtils RandomUtils;
	private final TaskUtils TaskUtils;
	
	//Map
	private final ConcurrentHashMap<String, CacheUtils<JsonObject>> cacheJson;
	
	//Gson
	private final Gson Gson;
	
	public JsonFetcher(Main instance) {
		if(instance == null || 
			(this.CreateConf = instance.getCreateConf()) == null || 
			(this.RandomUtils = instance.getRandomUtils()) == null || 
			(this.TaskUtils = instance.getTaskUtils()) == null) {
			throw new NullPointerException("JsonFetcher class failed to load!");
		}
		
		this.cacheJson = new ConcurrentHashMap<>();
		this.Gson = new Gson();
	}
	
	private String getCode() {
		return CreateConf.Code;
	}
	
	//Gets the website's URL.
	public String getWebsiteUrl(String address) {
		// The configured Code is sent as the key query parameter.
		return "https://proxycheck.io/v2/" + address + "?key=" + getCode() + "&asn=1&cur=0";
	}

	//Gets the website data that contains the Json, then proceeds.
	public void getJson(String value, String url, Consumer<JsonObject> callback) {
		// With a null value or url the callback is never invoked.
		if(value == null || url == null) return;
		TaskUtils.runTaskAsynchronously(() -> callback.accept(getJson(value, url)));
	}
	
	//Gets the website data that contains the Json.
	public JsonObject getJson(String value, String url) {
		// The cache is keyed by value, not url, so the value alone must identify the request.
		// Failed fetches are not cached, so the next call retries.
		if(cacheJson.containsKey(value) && !cacheJson.get(value).isExpiration()) return cacheJson.get(value).getValue();//Receives Json data from map.

		JsonObject Json = fetchJson(url);

		if(Json != null) {
			RandomUtils.sendError("&8[&3»&8] &fJSON for value &b'" + value + "' &fretrieved and cached successfully!");
			cacheJson.put(value, new CacheUtils<>(Json));
		}

		return Json;
	}
	
	//Gets the JSON from the website's URL.
	public JsonObject fetchJson(String url) {
		try {
			HttpsURLConnection connection = (HttpsURLConnection)new URL(url).openConnection();//Open the connection.
			setUrlConnection(connection);//Set the connection properties.
			
			// Any status other than 200 yields null.
			if(connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {//Check the website status.
				try(BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {//Reads the code on the website.
					return Gson.fromJson(br, JsonObject.class);//Returns with the JSON content.
				} catch(IOException ex) {
					RandomUtils.sendError(ex);//Error! Could not download the JSON.
				} finally {
					connection.disconnect();//Disconnect the connection.
				}
			} else {
				RandomUtils.sendError("&cError! &cThe website is in an unstable state!");//The website is in an unstable state.
				connection.disconnect();//Disconnect the connection.
			}
		} catch(IOException ex) {
			RandomUtils.sendError(ex);//Error! Unable to establish a connection.
		}
		
		return null;//Error! Could not download the JSON.
	}
	
	//Sets the website connection variables.
	public void setUrlConnection(HttpsURLConnection connection) throws IOException {
		connection.setRequestMethod("GET");//Sets up a GET request.
		// HttpsURLConnection timeouts are in milliseconds.
		connection.setReadTimeout(RandomUtils.getSeconds(CreateConf.SetReadTimeout));//Sets the client read timeout.
		connection.setConnectTimeout(RandomUtils.getSeconds(CreateConf.SetConnectTimeout));//Sets the client connect timeout.
		connection.setUseCaches(CreateConf.SetUseCaches);//Sets the useCaches field of the connection to the specified value.
	}
	
	//Checked the results based on the input value.
	public String getResult(JsonObject Json, String value) {
		// A missing key gives CreateConf.Unknown instead of null.
		if(Json == null || !Json.has(value)) {
			RandomUtils.sendError("&cError! &cJSON cannot be null, or the initial value &5'" + value + "' &cis not found!");
			return CreateConf.Unknown;
		}
		return Json.get(value).getAsString();//Gets the results based on the input value.
	}
	
	//Checked the results based on the input value.
	public String getResult(JsonObject Json, String initialValue, String secondValue) {
		if(Json == null || !Json.has(initialValue) || !Json.getAsJsonObject(initialValue).has(secondValue)) {
			RandomUtils.sendError("&cError! &cJSON cannot be null, or the initial value &5'" + initialValue + "'&c, or the second value &5'" + secondValue + "' &cis not found!");
			return CreateConf.Unknown;
		}
		return Json.getAsJsonObject(initialValue).get(secondValue).getAsString();//Gets the results based on the input value.
	}
	
	//Check request condition.
	public boolean checkResult(JsonObject Json, String initialValue, String secondValue) {
		// Comparison ignores case.
		return getResult(Json, initialValue).equalsIgnoreCase(secondValue);
	}
	
	//Check request condition.
	public boolean checkResult(JsonObject Json, String initialValue, String secondValue, String thirdValue) {
		return getResult(Json, initialValue, secondValue).equalsIgnoreCase(thirdValue);
	}
	
	public boolean checkStatus(JsonObject Json) {
		// Accepts "status" equal to "ok" in any case.
		if(Json != null && checkResult(Json, "status", "ok")) {
			return true;
		}
		RandomUtils.sendError("&cError! &cJSON cannot be null, or the API status is not &5'ok'&c!");
		return false;
	}
}
