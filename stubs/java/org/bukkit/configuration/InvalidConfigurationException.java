// Stand-in for Bukkit's InvalidConfigurationException (Bukkit is not served).
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }
}
