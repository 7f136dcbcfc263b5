package standin.launch;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Manifest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for ModLauncher and FML's launch, written for this mod: puts the class path and the
 * given mod jars behind a class loader that runs Mixin's transformer, bootstraps Mixin, adds the
 * configurations named by each mod's MixinConfigs manifest attribute, then starts the launch
 * target (the console server unless --launchTarget names another class) inside that loader.
 *
 * Usage: java -jar stubs.jar [--gameDir DIR] [--launchTarget CLASS] [MOD.jar ...]
 */
public class Main {
    private static final Logger LOGGER = LogManager.getLogger("Launcher");
    private static final String DEFAULT_TARGET = "standin.server.DedicatedServer";

    public static void main(String[] args) throws Exception {
        Path gameDir = Paths.get(".");
        String target = DEFAULT_TARGET;
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                urls.add(Paths.get(entry).toUri().toURL());
            }
        }
        for (int i = 0; i < args.length; i++) {
            if ("--gameDir".equals(args[i])) {
                gameDir = Paths.get(args[++i]);
            } else if ("--launchTarget".equals(args[i])) {
                target = args[++i];
            } else {
                urls.add(Paths.get(args[i]).toUri().toURL());
            }
        }
        Files.createDirectories(gameDir);

        TransformingClassLoader loader = new TransformingClassLoader(urls.toArray(new URL[0]), Main.class.getClassLoader());
        StandinMixinService.setClassLoader(loader);
        Thread.currentThread().setContextClassLoader(loader);

        // Mixin then logs each "Mixing ... into ..." at INFO, as the start log should show them.
        System.setProperty("mixin.debug.verbose", "true");
        MixinBootstrap.init();
        for (String config : findMixinConfigs(loader)) {
            LOGGER.info("Adding mixin configuration {}", config);
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = StandinMixinService.transformer();
        loader.setTransformer(transformer);

        Class<?> launchTarget = Class.forName(target, false, loader);
        // The first class loaded selected the mixin configurations; now every mixin target is
        // loaded, so a mixin that cannot apply stops the start here.
        transformer.audit(MixinEnvironment.getCurrentEnvironment());
        launchTarget.getMethod("main", String[].class).invoke(null, (Object) new String[] {gameDir.toString()});
    }

    /** The MixinConfigs attribute of the manifest beside every META-INF/mods.toml (a jar's, or a folder's MANIFEST.MF). */
    static List<String> findMixinConfigs(ClassLoader loader) throws Exception {
        List<String> configs = new ArrayList<>();
        Enumeration<URL> modFiles = loader.getResources("META-INF/mods.toml");
        while (modFiles.hasMoreElements()) {
            URL modFile = modFiles.nextElement();
            Manifest manifest = null;
            if ("jar".equals(modFile.getProtocol())) {
                manifest = ((JarURLConnection) modFile.openConnection()).getJarFile().getManifest();
            } else {
                Path file = Paths.get(modFile.toURI()).resolveSibling("MANIFEST.MF");
                if (Files.exists(file)) {
                    try (InputStream in = Files.newInputStream(file)) {
                        manifest = new Manifest(in);
                    }
                }
            }
            String attribute = manifest == null ? null : manifest.getMainAttributes().getValue("MixinConfigs");
            if (attribute != null) {
                for (String config : attribute.split(",")) {
                    if (!config.isBlank() && !configs.contains(config.trim())) {
                        configs.add(config.trim());
                    }
                }
            }
        }
        return configs;
    }
}
