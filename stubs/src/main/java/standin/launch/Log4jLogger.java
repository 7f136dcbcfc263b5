/*
 * Passes Mixin's log calls to the log4j logger of the same name, converting each level by its
 * name.
 */
package standin.launch;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

/** Stand-in for the log4j logger adapter ModLauncher gives Mixin, written for this mod. */
public class Log4jLogger extends LoggerAdapterAbstract {
    private final Logger logger;

    public Log4jLogger(String name) {
        super(name);
        this.logger = LogManager.getLogger(name);
    }

    @Override
    public String getType() {
        return "Log4j2";
    }

    @Override
    public void catching(Level level, Throwable t) {
        logger.catching(toLog4j(level), t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        logger.log(toLog4j(level), message, params);
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        logger.log(toLog4j(level), message, t);
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        return logger.throwing(t);
    }

    private static org.apache.logging.log4j.Level toLog4j(Level level) {
        return org.apache.logging.log4j.Level.valueOf(level.name());
    }
}
