/*
 * Hands a runnable to the proxy's scheduler, so it runs off the calling thread with the plugin
 * instance recorded as the task's owner.
 */
package cord.chronantivpn.hu.utils;

import cord.chronantivpn.hu.Main;

/**
 * Runs tasks on the proxy's scheduler.
 */
public class TaskUtils {
    private final Main main;

    public TaskUtils(Main main) {
        this.main = main;
        if (main == null)
            throw new NullPointerException("TaskUtils class failed to load!");
    }

    public void runTaskAsynchronously(Runnable task) {
        main.getProxy().getScheduler().runAsync(main, task);
    }
}
