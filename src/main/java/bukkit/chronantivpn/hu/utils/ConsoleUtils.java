/*
 * Writes messages to the root Java logger at info or warning level, first converting colour codes
 * to ANSI escapes through the ColorUtils instance taken from Main at construction.
 */
package bukkit.chronantivpn.hu.utils;

import bukkit.chronantivpn.hu.Main;

import java.util.logging.Logger;

//========================================================================================================================================

public class ConsoleUtils {
    public final Main main;
    private final ColorUtils ColorUtils;

    //========================================================================================================================================

    public ConsoleUtils(Main main) {
        this.main = main;

        // Throws when main or its ColorUtils is null, so both send methods can rely on the
        // converter being present.
        if(main != null && (ColorUtils = main.getColorUtils()) != null) return;
        throw new NullPointerException("ConsoleUtils class failed to load!");
    }

    //========================================================================================================================================

    private static final Logger logger = Logger.getLogger("");

    public void sendInfo(final String text) {
        // Info and warning differ only in log level; both pass the text through the same ANSI
        // conversion.
        logger.info(ColorUtils.getConsoleColorCodes(text));
    }

    public void sendError(final String text) {
        logger.warning(ColorUtils.getConsoleColorCodes(text));
    }

    //========================================================================================================================================
}

//========================================================================================================================================
