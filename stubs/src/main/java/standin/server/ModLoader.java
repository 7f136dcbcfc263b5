/*
 * Lists every modId from each mods.toml before any mod code runs, then, for each mod under its own
 * loading context, constructs and subscribes its classes, loads all configs, posts setup to each
 * mod bus, and lastly starts config watching.
 */
package standin.server;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Stand-in for FML's mod loading, written for this mod: reads each META-INF/mods.toml, constructs
 * the @Mod class of each modId, registers its @Mod.EventBusSubscriber classes on the bus they
 * name (found by reading the class files), loads its configs and posts common setup.
 */
public class ModLoader {
    private static final Logger LOGGER = LogManager.getLogger("ModLoader");
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    private record ModEntry(ModContainer container, IEventBus modBus, List<ClassNode> classes) {
    }

    public static void loadMods(ClassLoader loader) throws Exception {
        List<ModEntry> mods = new ArrayList<>();
        Enumeration<URL> modFiles = loader.getResources("META-INF/mods.toml");
        while (modFiles.hasMoreElements()) {
            URL modFile = modFiles.nextElement();
            CommentedConfig toml;
            try (InputStream in = modFile.openStream()) {
                toml = TomlFormat.instance().createParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            List<ClassNode> classes = readClasses(modFile);
            List<Config> entries = toml.get("mods");
            for (Config entry : entries) {
                ModContainer container = new ModContainer(entry.get("modId"));
                ModList.add(container);
                mods.add(new ModEntry(container, new EventBus(), classes));
            }
        }
        for (ModEntry mod : mods) {
            String modId = mod.container().getModId();
            FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(mod.modBus()));
            for (ClassNode node : mod.classes()) {
                AnnotationNode annotation = find(node, MOD);
                if (annotation != null && modId.equals(value(annotation, "value"))) {
                    LOGGER.info("Constructing mod {} ({})", modId, Type.getObjectType(node.name).getClassName());
                    Class.forName(Type.getObjectType(node.name).getClassName(), true, loader).getConstructor().newInstance();
                }
            }
            for (ClassNode node : mod.classes()) {
                AnnotationNode annotation = find(node, SUBSCRIBER);
                // A subscriber without an explicit modid gives null here and is skipped, unlike
                // FML, which falls back to the id of the mod that owns the class.
                if (annotation != null && modId.equals(value(annotation, "modid"))) {
                    String[] bus = value(annotation, "bus");
                    // ASM gives an enum value as its descriptor and constant name, so bus[1] is
                    // the name. This stub ignores the subscriber's dist value, unlike FML, which
                    // skips classes not meant for the running side.
                    boolean modBus = bus != null && "MOD".equals(bus[1]);
                    String className = Type.getObjectType(node.name).getClassName();
                    (modBus ? mod.modBus() : MinecraftForge.EVENT_BUS).register(Class.forName(className, true, loader));
                    LOGGER.info("Registered {} on the {} bus", className, modBus ? "MOD" : "FORGE");
                }
            }
        }
        for (ModEntry mod : mods) {
            ConfigTracker.loadConfigs(mod.container(), FMLPaths.CONFIGDIR.get(), mod.modBus());
        }
        for (ModEntry mod : mods) {
            mod.modBus().post(new FMLCommonSetupEvent());
        }
        ConfigTracker.startWatching();
    }

    private static AnnotationNode find(ClassNode node, String descriptor) {
        if (node.visibleAnnotations != null) {
            for (AnnotationNode annotation : node.visibleAnnotations) {
                if (descriptor.equals(annotation.desc)) {
                    return annotation;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T value(AnnotationNode annotation, String name) {
        List<Object> values = annotation.values == null ? List.of() : annotation.values;
        for (int i = 0; i + 1 < values.size(); i += 2) {
            if (name.equals(values.get(i))) {
                return (T) values.get(i + 1);
            }
        }
        return null;
    }

    /** Every class file beside the mods.toml: in its jar, or under its folder. */
    private static List<ClassNode> readClasses(URL modFile) throws Exception {
        List<ClassNode> classes = new ArrayList<>();
        if ("jar".equals(modFile.getProtocol())) {
            JarFile jar = ((JarURLConnection) modFile.openConnection()).getJarFile();
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
                JarEntry entry = entries.nextElement();
                if (entry.getName().endsWith(".class")) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        classes.add(read(in.readAllBytes()));
                    }
                }
            }
        } else {
            Path root = Paths.get(modFile.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    classes.add(read(Files.readAllBytes(file)));
                }
            }
        }
        return classes;
    }

    private static ClassNode read(byte[] bytes) throws IOException {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        return node;
    }
}
