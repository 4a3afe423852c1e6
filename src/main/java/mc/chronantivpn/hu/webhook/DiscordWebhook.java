/*
 * Builds a Discord webhook message as a JSON string by hand and posts it over HTTP. Each setEmbed
 * holds its parts as ready-made JSON fragments, made with the shared object and quote helpers.
 * execute joins the embeds into an array, wraps that with the username and avatar, and sends the
 * UTF-8 bytes. Any value left null drops out of its object, so unset parts simply leave their keys
 * out.
 */
package mc.chronantivpn.hu.webhook;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/**
 * Posts a message with embeds to a Discord webhook. Texts go into the JSON as they are, except for
 * quotes, so a "\n" that the caller writes reaches Discord as a line break.
 */
public class DiscordWebhook {
    private final String url;
    /**
     * Embeds are written in the order they were added; with none added, execute still sends
     * "embeds":[].
     */
    private final List<setEmbed> embeds = new ArrayList<>();
    private String username;
    private String avatarUrl;

    public DiscordWebhook(String url) {
        this.url = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void addEmbed(setEmbed embed) {
        embeds.add(embed);
    }

    /*
     * Sends the message; a status of 400 or more throws from getInputStream.
     */
    public void execute() throws IOException {
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (setEmbed embed : embeds) {
            list.add(embed.toJson());
        }
        // Unset username or avatarUrl stays null through quote, so object leaves those keys out;
        // the embeds array is never null, so that key is always sent.
        byte[] body = object("username", quote(username), "avatar_url", quote(avatarUrl), "embeds", list.toString())
                .getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("User-Agent", "ChronAntiVPN");
        connection.setDoOutput(true);
        try (OutputStream stream = connection.getOutputStream()) {
            stream.write(body);
        }
        // Opening the response stream waits for the reply; the response body is never read.
        connection.getInputStream().close();
        connection.disconnect();
    }

    /*
     * A JSON object of name and value pairs; pairs with a null value are left out.
     */
    private static String object(String... pairs) {
        StringJoiner object = new StringJoiner(",", "{", "}");
        // Reads the arguments two at a time, so they must alternate name and value; an odd count
        // throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                object.add("\"" + pairs[i] + "\":" + pairs[i + 1]);
            }
        }
        return object.toString();
    }

    private static String quote(String text) {
        // For example, He said "hi" becomes "He said \"hi\"" with the outer quotes added; a null
        // text stays null, so object drops that pair.
        return text == null ? null : "\"" + text.replace("\"", "\\\"") + "\"";
    }

    public static class setEmbed {
        private String author;
        private String description;
        private String thumbnail;
        private String footer;

        public setEmbed setAuthor(String name, String url, String iconUrl) {
            // If the name, url and icon are all null, author becomes {} rather than null, so the
            // embed still gets an empty author key.
            this.author = object("name", quote(name), "url", quote(url), "icon_url", quote(iconUrl));
            return this;
        }

        public setEmbed setDescription(String description) {
            this.description = quote(description);
            return this;
        }

        public setEmbed setThumbnail(String url) {
            this.thumbnail = object("url", quote(url));
            return this;
        }

        public setEmbed setFooter(String text, String iconUrl) {
            this.footer = object("text", quote(text), "icon_url", quote(iconUrl));
            return this;
        }

        private String toJson() {
            // Parts that were never set stay null and are left out, so a bare embed serialises to
            // {}.
            return object("author", author, "description", description, "thumbnail", thumbnail, "footer", footer);
        }
    }
}
