/*
 * Reads config.yml once, when Main builds this object, into public fields that the checkers, the
 * userdata store and the message senders read directly. The plugin's saveDefaultConfig and
 * getConfig supply the file, and getConfig also takes the jar's config.yml as defaults, so a key
 * missing from the file falls back to the jar's value. Texts meant for players go through
 * ColorUtils, while keys such as Code, Console and the Discord fields are kept as written. Later
 * edits to the file take effect only when a new instance is built.
 */
package bukkit.chronantivpn.hu.createconf;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.ColorUtils;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Settings and messages of config.yml, which is written from the jar's copy when missing. The
 * texts shown in game have their '&' colour codes translated.
 */
public class CreateConf {
    /**
     * Assigned from Main before any key is read, and used only by getText.
     */
    private final ColorUtils colorUtils;

    // Settings
    public String Code;
    public int SetReadTimeout;
    public int SetConnectTimeout;
    public int SetSocketTimeout;
    public boolean SetUseCaches;
    public List<Integer> allSockets;
    public boolean SendConsoleError;
    /**
     * Read by CreateUserdata.automaticUserdataCreate; when false, that method writes no entry.
     */
    public boolean Automatic;
    /**
     * VPNChecker.checkException and checkCOUNTRY test this list and BlockedCountries with
     * List.contains. An entry therefore matches only the exact same string, case included.
     */
    public List<String> Exceptions;
    public List<String> BlockedCountries;
    /**
     * Highest number of distinct names AddressLimiterChecker remembers per address. With 2, names
     * A and B are stored, a third name C is reported over the limit, and A and B keep passing.
     * With 0, every new name is over the limit, because the empty set's size 0 already reaches it.
     */
    public int AddressLimit;
    public String Unknown;
    /**
     * CreateUserdata.getReason returns this as the reason when no entry matches the name, uuid or
     * address.
     */
    public String NoReason;
    public String Console;
    public String CustomKick;

    // Discord
    public String Url;
    public String Header;
    public String Footer;
    public String Server;
    /**
     * Copied from the configured list into an array; a list that has no entries gives an empty
     * array.
     */
    public String[] DcNotification;

    // Messages
    public String NullAddressDetected;
    public String ConnectionUnsuccessful;
    public String FailedToDeceiveTheIsocode;
    public String BlockedOnTheServerVpn;
    public String BlockedOnTheServerIsocode;
    public String ExcessiveConnectionsDetectedFromThisAddress;
    public String AntiVpnNotification;
    public String AddressLimiterNotification;
    public String AddressLimiterHelp;
    public String BlacklistHelp;
    public String PleaseCheckTheConsole;
    public String AddressNotFound;
    public String AddressDataCleared;
    public String YouDoNotHaveAccessToThisCommand;
    public String YouEnteredTheCommandIncorrectly;
    public String UuidDataRetrievalStarted;
    public String AddedToTheBlacklist;
    public String AddedToTheBlacklistBecauseOfThem;
    public String TheRetrievalOfTheUuidWasUnsuccessful;
    public String RemovedToTheBlacklist;
    public String RemovedToTheBlacklistBecauseOfThem;
    public String UserIsNotOnTheBlacklist;
    public String BlacklistDataRetrieval;
    public String OnTheBlacklist;
    /**
     * CreateUserdata.getBlacklist returns this text instead of a list when the file holds no
     * top-level keys.
     */
    public String NoOneIsOnTheBlacklist;

    public CreateConf(Main main) {
        if (main == null || (colorUtils = main.getColorUtils()) == null) {
            throw new NullPointerException("CreateConf class failed to load!");
        }

        // Puts config.yml on disk before getConfig reads it, and leaves an existing file
        // untouched.
        main.saveDefaultConfig();
        // getConfig loads the file on its first call and hands back the same object afterwards, so
        // the values below come from that in-memory copy.
        FileConfiguration conf = main.getConfig();
        Code = conf.getString("Code");
        SetReadTimeout = conf.getInt("SetReadTimeout");
        SetConnectTimeout = conf.getInt("SetConnectTimeout");
        SetSocketTimeout = conf.getInt("SetSocketTimeout");
        SetUseCaches = conf.getBoolean("SetUseCaches");
        allSockets = conf.getIntegerList("allSockets");
        SendConsoleError = conf.getBoolean("SendConsoleError");
        Automatic = conf.getBoolean("Automatic");
        Exceptions = conf.getStringList("Exceptions");
        BlockedCountries = conf.getStringList("BlockedCountries");
        AddressLimit = conf.getInt("AddressLimit");
        Unknown = conf.getString("Unknown");
        NoReason = getText(conf, "NoReason");
        Console = conf.getString("Console");
        CustomKick = getText(conf, "CustomKick");

        Url = conf.getString("Url");
        Header = conf.getString("Header");
        Footer = conf.getString("Footer");
        Server = conf.getString("Server");
        DcNotification = conf.getStringList("DcNotification").toArray(new String[0]);

        NullAddressDetected = getText(conf, "NullAddressDetected");
        ConnectionUnsuccessful = getText(conf, "ConnectionUnsuccessful");
        FailedToDeceiveTheIsocode = getText(conf, "FailedToDeceiveTheIsocode");
        BlockedOnTheServerVpn = getText(conf, "BlockedOnTheServerVpn");
        BlockedOnTheServerIsocode = getText(conf, "BlockedOnTheServerIsocode");
        ExcessiveConnectionsDetectedFromThisAddress = getText(conf, "ExcessiveConnectionsDetectedFromThisAddress");
        AntiVpnNotification = getText(conf, "AntiVpnNotification");
        AddressLimiterNotification = getText(conf, "AddressLimiterNotification");
        AddressLimiterHelp = getText(conf, "AddressLimiterHelp");
        BlacklistHelp = getText(conf, "BlacklistHelp");
        PleaseCheckTheConsole = getText(conf, "PleaseCheckTheConsole");
        AddressNotFound = getText(conf, "AddressNotFound");
        AddressDataCleared = getText(conf, "AddressDataCleared");
        YouDoNotHaveAccessToThisCommand = getText(conf, "YouDoNotHaveAccessToThisCommand");
        YouEnteredTheCommandIncorrectly = getText(conf, "YouEnteredTheCommandIncorrectly");
        UuidDataRetrievalStarted = getText(conf, "UuidDataRetrievalStarted");
        AddedToTheBlacklist = getText(conf, "AddedToTheBlacklist");
        AddedToTheBlacklistBecauseOfThem = getText(conf, "AddedToTheBlacklistBecauseOfThem");
        TheRetrievalOfTheUuidWasUnsuccessful = getText(conf, "TheRetrievalOfTheUuidWasUnsuccessful");
        RemovedToTheBlacklist = getText(conf, "RemovedToTheBlacklist");
        RemovedToTheBlacklistBecauseOfThem = getText(conf, "RemovedToTheBlacklistBecauseOfThem");
        UserIsNotOnTheBlacklist = getText(conf, "UserIsNotOnTheBlacklist");
        BlacklistDataRetrieval = getText(conf, "BlacklistDataRetrieval");
        OnTheBlacklist = getText(conf, "OnTheBlacklist");
        NoOneIsOnTheBlacklist = getText(conf, "NoOneIsOnTheBlacklist");
    }

    /**
     * Reads the key and returns the ColorUtils translation of it. Keys read with conf.getString
     * directly keep any '&' exactly as written.
     */
    private String getText(FileConfiguration conf, String path) {
        return colorUtils.getTranslateAlternateColorCodes(conf.getString(path));
    }
}
