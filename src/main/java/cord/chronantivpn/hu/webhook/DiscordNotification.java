/*
 * Posts a Discord webhook embed that describes a kick, using the URL from the config; the exact
 * value "none" turns this off.
 */
package cord.chronantivpn.hu.webhook;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.createconf.CreateConf;
import cord.chronantivpn.hu.utils.ConsoleUtils;

import mc.chronantivpn.hu.webhook.DiscordWebhook;

public class DiscordNotification {
    private final ConsoleUtils ConsoleUtils;
    private final CreateConf CreateConf;
    public DiscordNotification(Main main){
        if(main == null || (ConsoleUtils = main.getConsoleUtils()) == null || (CreateConf = main.getCreateConf()) == null)
            throw new NullPointerException("DiscordNotification class failed to load!");
    }
    public String getUrl(){
        return CreateConf.Url;
    }
    public boolean checkUrl(){
        return getUrl().equals("none");
    }
    public void sendDiscord(String reason, String name, String ip, String iso){
        if(!checkUrl()){
            try{
                DiscordWebhook webhook = new DiscordWebhook(getUrl());
                webhook.setAvatarUrl("https://www.spigotmc.org/data/resource_icons/113/113659.jpg?1700573701");
                webhook.setUsername("ChronAntiVPN");
                // The template needs at least five lines, and each line has one placeholder filled
                // in order: reason (the kick mode), user, address, ISO code and server. Each line
                // is wrapped in an md code block.
                String[] DcNotification = CreateConf.DcNotification;
                webhook.addEmbed(new DiscordWebhook.setEmbed()
                        .setAuthor(CreateConf.Header, null, null)
                        .setDescription("```md\\n" + DcNotification[0].replace("%reason%", reason) + "\\n```\\n" +
                                "```md\\n" + DcNotification[1].replace("%user%", name) + "\\n```\\n" +
                                "```md\\n" + DcNotification[2].replace("%address%", ip) + "\\n```\\n" +
                                "```md\\n" + DcNotification[3].replace("%isocode%", iso) + "\\n```\\n" +
                                "```md\\n" + DcNotification[4].replace("%server%", CreateConf.Server) + "\\n```\\n")
                        .setThumbnail("https://minotar.net/avatar/" + name + "/64")
                        .setFooter(CreateConf.Footer, null));
                // Any exception, whether from building the embed (such as a short template) or
                // from sending it, is caught and logged with the same message, so the caller goes
                // on to the disconnect.
                webhook.execute();
            }catch(Exception ex){
                ConsoleUtils.sendError("&cError! &cDiscord webhook link not work!");
            }
        }
    }
}
