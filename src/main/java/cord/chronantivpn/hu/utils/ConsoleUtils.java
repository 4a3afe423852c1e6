/*
 * Sends plugin messages to the root logger after turning colour codes into ANSI, at info level for
 * normal messages and warning level for errors.
 */
package cord.chronantivpn.hu.utils;

import cord.chronantivpn.hu.Main;

import java.util.logging.Logger;

public class ConsoleUtils {
    public final Main main;
    private final ColorUtils ColorUtils;

    public ConsoleUtils(Main main){
        this.main = main;
        if(main == null || (ColorUtils = main.getColorUtils()) == null)
            throw new NullPointerException("ConsoleUtils class failed to load!");
    }

    /**
     * An empty name returns the root logger, so output passes through whatever handlers are set on
     * it.
     */
    private final static Logger logger = Logger.getLogger("");
    public void sendInfo(String text){
        logger.info(ColorUtils.getConsoleColorCodes(text));
    }
    public void sendError(String text){
        logger.warning(ColorUtils.getConsoleColorCodes(text));
    }
}
