// Stand-in for Bukkit's YamlConfiguration (Bukkit is not served): loads and saves YAML files with
// SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    public void load(File file) throws IOException, InvalidConfigurationException {
        Object data;
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            data = new Yaml().load(reader);
        } catch (YAMLException ex) {
            throw new InvalidConfigurationException(ex);
        }
        map.clear();
        // A top level that is not a map leaves the configuration empty here, where Bukkit throws
        // InvalidConfigurationException.
        if (data instanceof Map<?, ?> values) {
            values.forEach((key, value) -> set(String.valueOf(key), value));
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // No parent folders are created, unlike Bukkit's save.
        Files.writeString(file.toPath(), new Yaml(options).dump(getValues()));
    }

    /**
     * Loads the file, or logs why it cannot and gives an empty configuration.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (IOException | InvalidConfigurationException ex) {
            Logger.getLogger("").log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }
}
