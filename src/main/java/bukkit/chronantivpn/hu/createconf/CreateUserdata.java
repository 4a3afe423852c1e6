package bukkit.chronantivpn.hu.createconf;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.ConsoleUtils;
import bukkit.chronantivpn.hu.utils.TaskUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/*
 * Stores the user.yml and uuid.yml entries and handles their create, save, lookup and async edits.
 * Every reported error disables the plugin.
 */
public class CreateUserdata {
    private final Main main;
    private final CreateConf createConf;
    private final ConsoleUtils consoleUtils;
    private final TaskUtils taskUtils;

    private YamlConfiguration confUser;
    private File fileUser;
    private YamlConfiguration confUuid;
    private File fileUuid;

    public CreateUserdata(Main main) {
        this.main = main;
        // Main must build these dependencies before this class.
        if ((main == null) ||
            ((createConf = main.getCreateConf()) == null) ||
            ((consoleUtils = main.getConsoleUtils()) == null) ||
            ((taskUtils = main.getTaskUtils()) == null)) {
            throw new NullPointerException("CreateUserdata class failed to load!");
        }
    }

    /*
     * Creates a new file.
     */
    private void createNewFile(File file) {
        File filePath = file.getParentFile();
        if (!filePath.exists()) {
            if (filePath.mkdirs()) {
                consoleUtils.sendInfo("&3Info! &fCreated folder: &b" + file.getPath());
            } else {
                sendError("&cError! &eFailed to create folder: &5" + file.getPath());
            }
        }
        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    consoleUtils.sendInfo("&3Info! &fCreated file: &b" + file.getPath());
                } else {
                    sendError("&cError! &eFailed to create file: &5" + file.getPath());
                }
            } catch (IOException ex) {
                sendError("&cError! &eFailed to create the userdata file: &5" + file.getPath(), ex);
            }
        }
    }

    /*
     * Creates the userdata: true selects data/user.yml, false data/uuid.yml.
     */
    public void createUserdata(boolean checkUserdata) {
        if (checkUserdata) {
            createNewFile(fileUser = new File(main.getDataFolder(), "data/user.yml"));
            confUser = getYaml(fileUser, "&cError! &eThe userdata file cannot be loaded: &5" + fileUser.getPath());
        } else {
            createNewFile(fileUuid = new File(main.getDataFolder(), "data/uuid.yml"));
            confUuid = getYaml(fileUuid, "&cError! &eThe userdata file cannot be loaded: &5" + fileUuid.getPath());
        }
    }

    /*
     * Saves the userdata.
     */
    public void saveUserdata(boolean checkUserdata) {
        File file = checkUserdata ? fileUser : fileUuid;
        try {
            (checkUserdata ? confUser : confUuid).save(file);
        } catch (IOException ex) {
            sendError("&cError! &eThe userdata file cannot be saved: &5" + file.getPath(), ex);
        }
    }

    /*
     * Gets the userdata; null after reporting the error when the file is gone from disk.
     */
    public YamlConfiguration getUserdata(boolean checkUserdata) {
        File file = checkUserdata ? fileUser : fileUuid;
        if (!file.exists()) {
            sendError("&cError! &eFile does not exist: &5" + file.getPath());
            return null;
        }
        return checkUserdata ? confUser : confUuid;
    }

    /*
     * Loads the Yaml; a load failure is reported and null is returned.
     */
    public YamlConfiguration getYaml(File file, String error) {
        try {
            YamlConfiguration conf = new YamlConfiguration();
            conf.load(file);
            return conf;
        } catch (IOException | InvalidConfigurationException ex) {
            sendError(error, ex);
            return null;
        }
    }

    /*
     * Loads a value of the given type; a missing key is a quiet null, a key of another type an
     * error.
     */
    private <Value> Value getValue(ConfigurationSection section, String text, String error, Class<Value> clazz) {
        if (!section.contains(text)) {
            return null;
        }
        if (!clazz.isInstance(section.get(text))) {
            sendError(error);
            return null;
        }
        return clazz.cast(section.get(text));
    }

    private <Value> boolean checkValue(Value initialValue, Value secondValue) {
        return initialValue != null && initialValue.equals(secondValue);
    }

    public ConfigurationSection getSection(ConfigurationSection section, String sectionName) {
        String error = "&cError! &eSection &6'" + sectionName + "' &eis not a section!";
        return getValue(section, sectionName, error, ConfigurationSection.class);
    }

    public String getText(ConfigurationSection section, String text) {
        String error = "&cError! &eText &6'" + text + "' &eis not a text!";
        return getValue(section, text, error, String.class);
    }

    /*
     * Gets the userdata: ["false"], or ["true", username, uuid, address, reason].
     */
    public synchronized String[] getUserdata(boolean checkUserdata, String identifier) {
        ConfigurationSection section;
        String username;
        String uuid;
        String address;
        String reason;
        if (((section = getSection(getUserdata(checkUserdata), identifier)) == null) ||
            ((username = getText(section, "Username")) == null) ||
            ((uuid = getText(section, "Uuid")) == null) ||
            ((address = getText(section, "Address")) == null) ||
            ((reason = getText(section, "Reason")) == null)) {
            return new String[] { "false" };
        }
        return new String[] { "true", username, uuid, address, reason };
    }

    /*
     * Gets the reason of the first entry whose name, uuid or address matches:
     * ["true", reason], or ["false", NoReason].
     */
    public synchronized String[] getReason(String name, String uuid, String address, boolean checkUserdata) {
        YamlConfiguration conf = getUserdata(checkUserdata);
        for (String userdata : conf.getKeys(false)) {
            ConfigurationSection section = getSection(conf, userdata);
            if (checkValue(getText(section, "Username"), name) || checkValue(getText(section, "Uuid"), uuid) || checkValue(getText(section, "Address"), address)) {
                return new String[] { "true", getText(section, "Reason") };
            }
        }
        return new String[] { "false", createConf.NoReason };
    }

    /*
     * Gets the blacklist: the top-level keys joined with colour codes.
     */
    public synchronized String getBlacklist(boolean checkUserdata) {
        List<String> listUserdata = new ArrayList<>(getUserdata(checkUserdata).getKeys(false));
        if (listUserdata.isEmpty()) {
            return createConf.NoOneIsOnTheBlacklist;
        }
        return "§3" + String.join("§f, §3", listUserdata) + "§f.";
    }

    /*
     * Entries are keyed by username in user.yml and by uuid in uuid.yml. Creating writes the four
     * fields, clearing removes the entry. This runs on an async task.
     */
    private void userdataCreateAndClear(String name, String uuid, String address, String reason, boolean checkCreateAndClear, boolean checkUserdata) {
        taskUtils.runTaskAsynchronously(() -> {
            synchronized (this) {
                YamlConfiguration conf = getUserdata(checkUserdata);
                String key = checkUserdata ? name : uuid;
                if (checkCreateAndClear) {
                    ConfigurationSection section = conf.createSection(key);
                    section.set("Username", name);
                    section.set("Uuid", uuid);
                    section.set("Address", address);
                    section.set("Reason", reason);
                } else {
                    conf.set(key, null);
                }
                saveUserdata(checkUserdata);
            }
        });
    }

    /*
     * Creates the userdata when the Automatic option is on and the name has no entry yet.
     */
    public void automaticUserdataCreate(String name, String uuid, String address, String reason, boolean checkUserdata) {
        if (createConf.Automatic && !getUserdata(checkUserdata).contains(name)) {
            userdataCreate(name, uuid, address, reason, checkUserdata);
        }
    }

    public void userdataCreate(String name, String uuid, String address, String reason, boolean checkUserdata) {
        userdataCreateAndClear(name, uuid, address, reason, true, checkUserdata);
    }

    /*
     * The identifier goes in as both name and uuid, so it serves as the key of either file.
     */
    public void userdataClear(String identifier, boolean checkUserdata) {
        userdataCreateAndClear(identifier, identifier, null, null, false, checkUserdata);
    }

    private void sendError(String error, Exception ex) {
        consoleUtils.sendError(error);
        ex.printStackTrace();
        main.getServer().getPluginManager().disablePlugin(main);
    }

    private void sendError(String error) {
        consoleUtils.sendError(error);
        main.getServer().getPluginManager().disablePlugin(main);
    }
}
