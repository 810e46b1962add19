// Stand-in for NeoForge FML's transforming class loader: the system class loader that applies the mixins at class load.
package net.neoforged.fml.loading.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;

/**
 * Installed with {@code -Djava.system.class.loader=net.neoforged.fml.loading.mixin.MixinClassLoader}.
 * Child-first: every class outside the parent-first prefixes (and outside the JDK's modules) is read from
 * the parent's resources, passed through the Mixin transformer and defined here.
 */
public class MixinClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
        "com.llamalad7.mixinextras.", "com.google.", "net.neoforged.fml.loading.mixin."
    };

    static {
        registerAsParallelCapable();
        // Mixin and the event bus log through log4j-api; without log4j-core it should use its simple logger quietly.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
    }

    private static volatile MixinClassLoader instance;

    public MixinClassLoader(ClassLoader parent) {
        super("belbelia-mixin", parent);
        instance = this;
    }

    static MixinClassLoader instance() {
        return instance;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = parentFirst(name) ? getParent().loadClass(name) : findClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        URL url = getParent().getResource(path);
        if (url == null || "jrt".equals(url.getProtocol())) {
            return getParent().loadClass(name);
        }
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        bytes = MixinService.transform(name, bytes);
        definePackageOf(name);
        CodeSource source = new CodeSource(origin(url, path), (Certificate[]) null);
        return defineClass(name, bytes, 0, bytes.length, new ProtectionDomain(source, null, this, null));
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    private static boolean parentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private void definePackageOf(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return;
        }
        String pkg = name.substring(0, dot);
        if (getDefinedPackage(pkg) == null) {
            try {
                definePackage(pkg, null, null, null, null, null, null, null);
            } catch (IllegalArgumentException raced) {
                // defined meanwhile by another thread
            }
        }
    }

    private static URL origin(URL url, String path) {
        try {
            if ("jar".equals(url.getProtocol())) {
                return ((JarURLConnection) url.openConnection()).getJarFileURL();
            }
            String s = url.toString();
            return s.endsWith(path) ? URI.create(s.substring(0, s.length() - path.length())).toURL() : url;
        } catch (IOException e) {
            return url;
        }
    }
}
