/*
 * Probes an address for open TCP ports from CreateConf.allSockets and caches a true or false
 * result per address. The callback variant runs the blocking probe on a TaskUtils async task. The
 * direct call checks cacheSocket first, then tries the ports in order until one connect succeeds.
 * Both outcomes are cached, so repeat checks skip network I/O until the CacheUtils entry reports
 * expiration.
 */
package cord.chronantivpn.hu.fetcher;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.createconf.CreateConf;
import cord.chronantivpn.hu.utils.RandomUtils;
import cord.chronantivpn.hu.utils.TaskUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import mc.chronantivpn.hu.utils.CacheUtils;

public class SocketFetcher {
	//Class
	private final CreateConf CreateConf;
	private final RandomUtils RandomUtils;
	private final TaskUtils TaskUtils;
	
	//Map
	private final ConcurrentHashMap<String, CacheUtils<Boolean>> cacheSocket;
	
	public SocketFetcher(Main instance) {
		if(instance == null || 
			(this.CreateConf = instance.getCreateConf()) == null || 
			(this.RandomUtils = instance.getRandomUtils()) == null || 
			(this.TaskUtils = instance.getTaskUtils()) == null) {
			throw new NullPointerException("SocketFetcher class failed to load!");
		}
		
		this.cacheSocket = new ConcurrentHashMap<>();
	}
	
	//Socket check with address, then passes the result to the callback.
	public void checkSocket(String address, Consumer<Boolean> callback) {
		if(address == null) return;
		TaskUtils.runTaskAsynchronously(() -> callback.accept(checkSocket(address)));
	}
	
	//Socket check with address.
	public boolean checkSocket(String address) {
		if(cacheSocket.containsKey(address) && !cacheSocket.get(address).isExpiration()) return cacheSocket.get(address).getValue();
		
		// The loop stops at the first open port. An empty port list caches and returns false.
		for(int number : CreateConf.allSockets) {
			if(checkSocket(address, number)) {
				cacheSocket.put(address, new CacheUtils<>(true));
				return true;
			}
		}
		
		cacheSocket.put(address, new CacheUtils<>(false));
		return false;
	}
	
    //Socket check with address and number.
	public boolean checkSocket(String address, int number) {
		try(Socket socket = new Socket()) {
			// The connect timeout comes from RandomUtils.getSeconds(SetSocketTimeout). A refused
			// connection and a timeout both raise IOException and count as closed.
			socket.connect(new InetSocketAddress(address, number), RandomUtils.getSeconds(CreateConf.SetSocketTimeout));
			return true;//The socket is opened.
		} catch(IOException ex) {
			return false;//The socket is closed.
		}
	}
}
