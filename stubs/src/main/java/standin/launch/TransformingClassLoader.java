package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for ModLauncher's transforming class loader, written for this mod: the mod's classes
 * and the stand-in's Minecraft and Forge classes are read from the class path and passed through
 * Mixin's transformer; the JDK, Mixin, ASM, log4j, Gson, night-config, JOML and the launcher
 * itself are left to the parent.
 */
public class TransformingClassLoader extends URLClassLoader {
    private static final String[] PARENT_PACKAGES = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
        "org.apache.logging.", "com.google.gson.", "com.electronwill.", "org.joml.", "standin.launch."
    };

    static {
        registerAsParallelCapable();
    }

    private IMixinTransformer transformer;

    public TransformingClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    void setTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = isParentPackage(name) ? null : readClassBytes(name);
                if (bytes == null) {
                    return super.loadClass(name, resolve);
                }
                if (transformer != null) {
                    bytes = transformer.transformClassBytes(name, name, bytes);
                }
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    private static boolean isParentPackage(String name) {
        for (String prefix : PARENT_PACKAGES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Each resource once, though the parent's class path and this loader's repeat each other. */
    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        return Collections.enumeration(new LinkedHashSet<>(Collections.list(super.getResources(name))));
    }

    /** The untransformed bytes of a class on this loader's path, or null when it has none. */
    byte[] readClassBytes(String name) {
        URL resource = findResource(name.replace('.', '/') + ".class");
        if (resource == null) {
            return null;
        }
        try (InputStream in = resource.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + name, e);
        }
    }
}
