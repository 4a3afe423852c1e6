package bukkit.chronantivpn.hu.utils;

import bukkit.chronantivpn.hu.Main;

/*
 * Runs tasks on the server's scheduler.
 */
public class TaskUtils {
    private final Main main;

    public TaskUtils(Main main) {
        this.main = main;
        if (main == null) {
            throw new NullPointerException("TaskUtils class failed to load!");
        }
    }

    public void runTaskAsynchronously(Runnable task) {
        main.getServer().getScheduler().runTaskAsynchronously(main, task);
    }

    /*
     * Runs the task on the server's main thread.
     */
    public void runTaskSynchronously(Runnable task) {
        main.getServer().getScheduler().runTask(main, task);
    }
}
