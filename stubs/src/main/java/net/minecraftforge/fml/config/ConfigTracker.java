package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Stand-in for FML's config loading, written for this mod: loads each config a mod added from its
 * TOML file (written from the spec's defaults when absent) and, while watching, reads a changed
 * file again.
 */
public final class ConfigTracker {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final long POLL_MILLIS = 500;

    private static final class Watched {
        final ModConfig config;
        final Path file;
        final IEventBus bus;
        FileTime lastModified;

        Watched(ModConfig config, Path file, IEventBus bus) {
            this.config = config;
            this.file = file;
            this.bus = bus;
        }
    }

    private static final List<Watched> WATCHED = new CopyOnWriteArrayList<>();
    private static Thread watcher;
    private static volatile boolean running;

    private ConfigTracker() {
    }

    /** Loads the container's configs in the order added, posting ModConfigEvent.Loading for each on modBus. */
    public static void loadConfigs(ModContainer container, Path configDir, IEventBus modBus) {
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ModConfig config : container.getConfigs()) {
            Watched watched = new Watched(config, configDir.resolve(config.getFileName()), modBus);
            read(watched);
            WATCHED.add(watched);
            LOGGER.debug("Loaded config {}", watched.file);
            modBus.post(new ModConfigEvent.Loading(config));
        }
    }

    /** Starts the daemon thread that reads a changed config file again and posts ModConfigEvent.Reloading. */
    public static synchronized void startWatching() {
        if (watcher != null) {
            return;
        }
        running = true;
        watcher = new Thread(ConfigTracker::watch, "Config watcher");
        watcher.setDaemon(true);
        watcher.start();
    }

    /** Ends the watcher thread. */
    public static synchronized void stop() {
        running = false;
        if (watcher != null) {
            watcher.interrupt();
            watcher = null;
        }
    }

    private static void watch() {
        while (running) {
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            for (Watched watched : WATCHED) {
                try {
                    if (!Files.getLastModifiedTime(watched.file).equals(watched.lastModified)) {
                        read(watched);
                        LOGGER.info("Config {} changed, read again", watched.file);
                        watched.bus.post(new ModConfigEvent.Reloading(watched.config));
                    }
                } catch (IOException | RuntimeException e) {
                    LOGGER.error("Failed to read config {} again", watched.file, e);
                    try {
                        watched.lastModified = Files.getLastModifiedTime(watched.file);
                    } catch (IOException ignored) {
                        // File gone: it is tried again on the next poll.
                    }
                }
            }
        }
    }

    /** Reads the file into a fresh config (created and filled with defaults when needed) and binds the spec to it. */
    private static void read(Watched watched) {
        CommentedFileConfig data = CommentedFileConfig.builder(watched.file, TomlFormat.instance())
                .sync().preserveInsertionOrder().build();
        data.load();
        if (watched.config.getSpec().correct(data)) {
            data.save();
        }
        try {
            watched.lastModified = Files.getLastModifiedTime(watched.file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        watched.config.getSpec().acceptConfig(data);
    }
}
