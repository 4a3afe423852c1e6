// Stand-in for Bukkit's FileConfiguration (Bukkit is not served): a configuration read from a file.
package org.bukkit.configuration.file;

import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
}
