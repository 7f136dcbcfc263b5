package net.minecraft;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Stand-in for Minecraft's Util, written for this mod: only the error-logging helper it calls. */
public class Util {
    private static final Logger LOGGER = LogManager.getLogger("Util");

    /** Logs an error line (the game would also pause a debugger here). */
    public static void m_143785_(String message) {
        LOGGER.error(message);
    }
}
