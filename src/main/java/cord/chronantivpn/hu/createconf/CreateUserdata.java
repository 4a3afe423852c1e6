/*
 * Keeps two YAML stores under the plugin data folder: data/user.yml when checkUserdata is true and
 * data/uuid.yml when it is false. Each entry is a section keyed by username in the user file or by
 * uuid in the uuid file, with Username, Uuid, Address and Reason text values. createUserdata must
 * run first for a store, since it sets the File and Configuration fields that reload, save,
 * lookups, blacklist listing and the asynchronous create/clear all use. Every load, save or type
 * error is logged and then ShutdownUtils.shutdown() is called.
 */
package cord.chronantivpn.hu.createconf;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.utils.ConsoleUtils;
import cord.chronantivpn.hu.utils.ShutdownUtils;
import cord.chronantivpn.hu.utils.TaskUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class CreateUserdata {
	//Instance
	private final Main main;
	
	//Class
	private final CreateConf CreateConf;
	private final ConsoleUtils ConsoleUtils;
	private final TaskUtils TaskUtils;
	private final ShutdownUtils ShutdownUtils;
	
	//Variable
	private Configuration confUser;
	/**
	 * fileUser/confUser back user.yml and fileUuid/confUuid back uuid.yml. Each pair stays null
	 * until createUserdata is called with the matching flag.
	 */
	private File fileUser;
	private Configuration confUuid;
	private File fileUuid;
	
	public CreateUserdata(Main instance) {
		this.main = instance;
		
		// Each dependency is assigned inside the condition, so the first null stops the chain and
		// throws. Main must already hold CreateConf, ConsoleUtils, TaskUtils and ShutdownUtils.
		if(main == null || 
			(this.CreateConf = main.getCreateConf()) == null || 
			(this.ConsoleUtils = main.getConsoleUtils()) == null || 
			(this.TaskUtils = main.getTaskUtils()) == null || 
			(this.ShutdownUtils = main.getShutdownUtils()) == null) {
			throw new NullPointerException("CreateUserdata class failed to load!");
		}
	}
	
	//Creates a new file.
	private void createNewFile(File file) {
		// For data/user.yml the parent is the data folder, which mkdirs creates with any missing
		// ancestors.
		File filePath = file.getParentFile();

		if(!filePath.exists()) {
			if(filePath.mkdirs()) {
				ConsoleUtils.sendInfo("&3Info! &fCreated folder: &b" + file.getPath());
			} else {
				sendError("&cError! &eFailed to create folder: &5" + file.getPath());
			}
		}

		// An existing file is left as it is, so stored entries survive restarts.
		if(!file.exists()) {
			try {
				if(file.createNewFile()) {
					ConsoleUtils.sendInfo("&3Info! &fCreated file: &b" + file.getPath());
				} else {
					sendError("&cError! &eFailed to create file: &5" + file.getPath());
				}
			} catch(IOException ex) {
				sendError("&cError! &eFailed to create the userdata file: &5" + file.getPath(), ex);
			}
		}
	}
	
	//Creates the userdata.
	public void createUserdata(boolean checkUserdata) {
		if(checkUserdata) {
			// The assignment inside the call keeps the File, so reloadUserdata and saveUserdata
			// can reuse it.
			createNewFile(fileUser = new File(main.getDataFolder(), "data/user.yml"));//Create a new File.
			confUser = getYaml(fileUser, "&cError! &eThe userdata file cannot be loaded: &5" + fileUser.getPath());//Get the Yaml.
		} else {
			createNewFile(fileUuid = new File(main.getDataFolder(), "data/uuid.yml"));//Create a new File.
			confUuid = getYaml(fileUuid, "&cError! &eThe userdata file cannot be loaded: &5" + fileUuid.getPath());//Get the Yaml.
		}
	}
	
	//Reloads the userdata.
	public void reloadUserdata(boolean checkUserdata) {
		if(checkUserdata) {
			confUser = getYaml(fileUser, "&cError! &eThe userdata file cannot be reloaded: &5" + fileUser.getPath());//Get the Yaml.
		} else {
			confUuid = getYaml(fileUuid, "&cError! &eThe userdata file cannot be reloaded: &5" + fileUuid.getPath());//Get the Yaml.
		}
	}
	
	//Saves the userdata.
	public void saveUserdata(boolean checkUserdata) {
		File file = checkUserdata ? fileUser : fileUuid;
		
		try {
			// The whole in-memory Configuration is written back, replacing the file contents.
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(checkUserdata ? confUser : confUuid, file);//Save the conf.
		} catch(IOException ex) {
			sendError("&cError! &eThe userdata file cannot be saved: &5" + file.getPath(), ex);
		}
	}
	
	//Gets the userdata
	public Configuration getUserdata(boolean checkUserdata) {
		File file = checkUserdata ? fileUser : fileUuid;
		
		// On a missing file this reports an error and returns null, so callers that chain on the
		// result get null instead of the cached Configuration.
		if(!file.exists()) {
			sendError("&cError! &eFile does not exist: &5" + file.getPath());
			return null;
		}
		
		return checkUserdata ? confUser : confUuid;
	}
	
	//Loads the Yaml.
	public Configuration getYaml(File file, String error) {
		try {
			// On an IOException the error is reported, shutdown is requested and null is returned.
			return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
		} catch(IOException ex) {
			sendError(error, ex);
			return null;
		}
	}
	
	//Loads a value of the given type, or null if it is missing or of another type.
	private <Value> Value getValue(Configuration section, String text, String error, Class<Value> clazz) {
		// A missing key returns null without an error, but a present key of the wrong type is an
		// error. For example, getInt on a key holding the text "5" sees a String instead of an
		// Integer, sends the error and returns null.
		if(!section.contains(text)) return null;
		if(!clazz.isInstance(section.get(text))) {
			sendError(error);
			return null;
		}
		return clazz.cast(section.get(text));
	}
	
	//Checks whether the two values are equal.
	private <Value> boolean checkValue(Value initialValue, Value secondValue) {
		// A null stored value never matches. A null second value also never matches, since
		// equals(null) is false.
		return initialValue != null && initialValue.equals(secondValue);
	}
	
	//Loads the Section.
	public Configuration getSection(Configuration section, String sectionName) {
		String error = "&cError! &eSection &6'" + sectionName + "' &eis not a section!";
		return getValue(section, sectionName, error, Configuration.class);
	}
	
	//Loads the Text.
	public String getText(Configuration section, String text) {
		String error = "&cError! &eText &6'" + text + "' &eis not a text!";
		return getValue(section, text, error, String.class);
	}
	
	//Loads the Int.
	public Integer getInt(Configuration section, String text) {
		String error = "&cError! &eInt &6'" + text + "' &eis not a int!";
		return getValue(section, text, error, Integer.class);
	}
	
	//Loads the Boolean.
	public Boolean getBoolean(Configuration section, String text) {
		String error = "&cError! &eBoolean &6'" + text + "' &eis not a boolean!";
		return getValue(section, text, error, Boolean.class);
	}
	
	//Gets the userdata.
	public synchronized String[] getUserdata(boolean checkUserdata, String identifier) {
		Configuration section;
		String username;
		String uuid;
		String address;
		String reason;
		
		// The first null stops the chain. For example, a section with no Reason yields {"false"},
		// while a full section yields {"true", username, uuid, address, reason}.
		if((section = getSection(getUserdata(checkUserdata), identifier)) == null || 
			(username = getText(section, "Username")) == null || 
			(uuid = getText(section, "Uuid")) == null || 
			(address = getText(section, "Address")) == null || 
			(reason = getText(section, "Reason")) == null) {
			return new String[] { "false" };
		}
		
		return new String[] { "true", username, uuid, address, reason };
	}
	
	//Gets the reason.
	public synchronized String[] getReason(String name, String uuid, String address, boolean checkUserdata) {
		Configuration conf = getUserdata(checkUserdata);
		
		// The first section whose Username, Uuid or Address equals the given value wins, in the
		// order getKeys returns them. A match returns {"true", Reason}, and no match returns
		// {"false", NoReason}.
		for(String userdata : conf.getKeys()) {
			Configuration section = getSection(conf, userdata);
			if(checkValue(getText(section, "Username"), name) || checkValue(getText(section, "Uuid"), uuid) || checkValue(getText(section, "Address"), address)) {
				return new String[] { "true", getText(section, "Reason") };
			}
		}
		
		return new String[] { "false", CreateConf.NoReason };
	}
	
	//Gets the blacklist.
	public synchronized String getBlacklist(boolean checkUserdata) {
		List<String> listUserdata = new ArrayList<>();
		
		for(String userdata : getUserdata(checkUserdata).getKeys()) {
			listUserdata.add(userdata);
		}

		if(listUserdata.isEmpty()) {
			return CreateConf.NoOneIsOnTheBlacklist;
		}

		// For the keys Steve and Alex this builds "§3Steve§f, §3Alex§f.".
		return "§3" + String.join("§f, §3", listUserdata) + "§f.";
	}
	
	/**
	 * When the flag is false all four values are set to null, which empties the section before it
	 * is removed.
	 */
	private void setSectionValues(boolean checkCreateAndClear, Configuration section, String name, String uuid, String address, String reason) {
		section.set("Username", checkCreateAndClear ? name : null);
		section.set("Uuid", checkCreateAndClear ? uuid : null);
		section.set("Address", checkCreateAndClear ? address : null);
		section.set("Reason", checkCreateAndClear ? reason : null);
	}
	
	private void clearSectionValues(boolean checkCreateAndClear, boolean checkUserdata, Configuration conf, String name, String uuid) {
		if(!checkCreateAndClear) {
			// Setting the entry key itself to null drops the whole section from the store.
			conf.set(checkUserdata ? name : uuid, null);
		}
	}
	
	private void userdataCreateAndClear(String name, String uuid, String address, String reason, boolean checkCreateAndClear, boolean checkUserdata) {
		// The work runs on a TaskUtils async task. synchronized(this) shares the lock with the
		// synchronized readers, so a lookup never sees a half-updated section, and the save
		// happens inside that lock.
		TaskUtils.runTaskAsynchronously(() -> {
			synchronized(this) {
				Configuration conf = getUserdata(checkUserdata);
				Configuration section = conf.getSection(checkUserdata ? name : uuid);//The initial value can be a uuid or a username.

				setSectionValues(checkCreateAndClear, section, name, uuid, address, reason);//Set the userdata data for the new data.
				clearSectionValues(checkCreateAndClear, checkUserdata, conf, name, uuid);//Clear the userdata data.
				saveUserdata(checkUserdata);//Save the userdata.
			}
		});
	}
	
	//Create the userdata to automatic.
	public void automaticUserdataCreate(String name, String uuid, String address, String reason, boolean checkUserdata) {
		// The entry is added only when CreateConf.Automatic is on and the store has no key equal
		// to name.
		if(CreateConf.Automatic && !getUserdata(checkUserdata).contains(name)) {
			userdataCreate(name, uuid, address, reason, checkUserdata);
		}
	}
	
	//Creates the userdata.
	public void userdataCreate(String name, String uuid, String address, String reason, boolean checkUserdata) {
		userdataCreateAndClear(name, uuid, address, reason, true, checkUserdata);
	}

	//Clears the userdata.
	public void userdataClear(String identifier, boolean checkUserdata) {
		// The identifier is passed as both name and uuid, so clearSectionValues removes it as the
		// key from either store.
		userdataCreateAndClear(identifier, identifier, null, null, false, checkUserdata);
	}
	
	private void sendError(String error, Exception ex) {
		// Prints the stack trace, then calls shutdown.
		ConsoleUtils.sendError(error);
		ex.printStackTrace();
		ShutdownUtils.shutdown();
	}
	
	private void sendError(String error) {
		ConsoleUtils.sendError(error);
		ShutdownUtils.shutdown();
	}
}
