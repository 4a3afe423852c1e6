package bukkit.chronantivpn.hu.fetcher;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateConf;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.TaskUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import mc.chronantivpn.hu.utils.CacheUtils;

/**
 * An address is flagged when any configured port accepts a TCP connection. Both outcomes are
 * cached per address.
 */
public class SocketFetcher {

    private final CreateConf createConf;
    private final TaskUtils taskUtils;
    private final RandomUtils randomUtils;
    private final ConcurrentHashMap<String, CacheUtils<Boolean>> cacheSocket;

    public SocketFetcher(Main main) {
        if (main == null || (createConf = main.getCreateConf()) == null || (randomUtils = main.getRandomUtils()) == null
                || (taskUtils = main.getTaskUtils()) == null) {
            throw new NullPointerException("SocketFetcher class failed to load!");
        }
        this.cacheSocket = new ConcurrentHashMap<>();
    }

    /**
     * Checks the blacklisted Sockets of the input address.
     *
     * @param address     - (string) The IP Address of the host.
     * @param checkSynchronously - (boolean) Decides whether the callback should be synced or not!
     * @param returnValue - (consumer) Return the output of the socket check.
     */
    public void checkSocket(String address, Consumer<Boolean> returnValue, boolean checkSynchronously) {
        if (address == null) {
            return;
        }
        taskUtils.runTaskAsynchronously(() -> randomUtils.callback(returnValue, checkSocket(address), checkSynchronously));
    }

    /**
     * Checks the blacklisted Sockets of the input address.
     *
     * @param address - (string) The IP Address of the host.
     */
    public boolean checkSocket(String address) {
        if (cacheSocket.containsKey(address) && !cacheSocket.get(address).isExpiration()) {
            return cacheSocket.get(address).getValue();
        }

        // Ports are tried in order and the loop stops at the first open one. Each closed port can
        // wait up to the timeout, so five silent ports cost five timeouts. An empty list caches
        // false.
        for (int number : createConf.allSockets) {
            if (checkSocket(address, number)) {
                cacheSocket.put(address, new CacheUtils<>(true));
                return true;
            }
        }

        cacheSocket.put(address, new CacheUtils<>(false));
        return false;
    }

    /**
     * Checks the blacklisted Sockets of the input address.
     *
     * @param address - (string) The IP Address of the host.
     * @param number  - (integer) We check the socket numbers one by one.
     */
    public boolean checkSocket(String address, int number) {
        try (Socket socket = new Socket()) {
            // A refused connection, a timeout or an unresolvable host all count as closed. A port
            // outside 0–65535 throws IllegalArgumentException from InetSocketAddress, which is not
            // caught.
            socket.connect(new InetSocketAddress(address, number), randomUtils.getSeconds(createConf.SetSocketTimeout));
            return true;
        } catch (IOException exception) {
            return false;
        }
    }
}
