/*
 * Posts one embed to a Discord webhook describing a blocked player, unless the configured URL is
 * the literal value none. sendDiscord fills five configured lines with the reason, player name,
 * address, country code and server name, wraps each in a markdown code block, and adds a thumbnail
 * built from the player name. Any exception while building or sending is reported as a console
 * error instead of being thrown to the caller.
 */
package bukkit.chronantivpn.hu.webhook;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateConf;
import bukkit.chronantivpn.hu.utils.ConsoleUtils;

import mc.chronantivpn.hu.webhook.DiscordWebhook;

//========================================================================================================================================

public class DiscordNotification {
    private final ConsoleUtils ConsoleUtils;
    private final CreateConf CreateConf;

    //========================================================================================================================================

    public DiscordNotification(final Main main) {
        // Both dependencies must be non-null; otherwise the constructor throws.
        if(main != null
                && (ConsoleUtils = main.getConsoleUtils()) != null
                && (CreateConf = main.getCreateConf()) != null) return;

        throw new NullPointerException("DiscordNotification class failed to load!");
    }

    //========================================================================================================================================

    public String getUrl() {
        return CreateConf.Url;
    }

    public boolean checkUrl() {
        // Exact, case-sensitive match, so only a URL written as none turns the webhook off.
        return getUrl().equals("none");
    }

    //========================================================================================================================================

    public void sendDiscord(final String reason, final String name, final String address, final String isocode) {
        if(!checkUrl()) {
            try {
                final DiscordWebhook webhook = new DiscordWebhook(getUrl());
                webhook.setAvatarUrl("https://www.spigotmc.org/data/resource_icons/113/113659.jpg?1700573701");
                webhook.setUsername("ChronAntiVPN");

                // At least five entries are required; a shorter array throws inside the try and is
                // reported as a webhook error.
                final String[] DcNotification = CreateConf.DcNotification;

                // The lines appear in the order reason, user, address, code, server, each with
                // only its own placeholder replaced.
                webhook.addEmbed(
                        new DiscordWebhook.setEmbed()
                        .setAuthor(CreateConf.Header, null, null)
                        .setDescription(
                                "```md\\n" + DcNotification[0].replace("%reason%", reason) + "\\n```\\n" +
                                "```md\\n" + DcNotification[1].replace("%user%", name) + "\\n```\\n" +
                                "```md\\n" + DcNotification[2].replace("%address%", address) + "\\n```\\n" +
                                "```md\\n" + DcNotification[3].replace("%isocode%", isocode) + "\\n```\\n" +
                                "```md\\n" + DcNotification[4].replace("%server%", CreateConf.Server) + "\\n```\\n")
                        .setThumbnail("https://minotar.net/avatar/" + name + "/64")
                        .setFooter(CreateConf.Footer, null)
                );

                // Sending happens here; any failure, whether from the URL, the network or the
                // template, ends in the same generic console message.
                webhook.execute();
            } catch (Exception ex) {
                ConsoleUtils.sendError("&cError! &cDiscord webhook link not work!");
            }
        }
    }

    //========================================================================================================================================
}

//========================================================================================================================================
