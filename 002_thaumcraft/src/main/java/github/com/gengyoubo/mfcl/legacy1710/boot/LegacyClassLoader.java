package github.com.gengyoubo.mfcl.legacy1710.boot;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

/**
 * Loads the 1.7.10 game and mod jars apart from the host: legacy packages never come from the
 * parent, MFCL's own legacy1710 classes are defined here again from the parent's bytes, and every
 * class defined here passes through the registered bytecode adapters.
 */
public final class LegacyClassLoader extends URLClassLoader {
    private static final String OWN = "github.com.gengyoubo.mfcl.";
    private static final String LEGACY_SIDE = OWN + "legacy1710.";
    private static final String SHARED = LEGACY_SIDE + "boot.";
    private static final List<String> PARENT_FIRST = List.of("java.", "javax.", "jdk.", "sun.",
            "org.objectweb.asm.", "com.google.gson.", "org.slf4j.");
    private static final List<String> CHILD_ONLY = List.of("net.minecraft.", "net.minecraftforge.",
            "cpw.", "com.mojang.", "thaumcraft.", "codechicken.");

    static {
        registerAsParallelCapable();
    }

    private final List<LegacyBytecodeAdapter> adapters = new CopyOnWriteArrayList<>();
    private final Set<String> adapted = ConcurrentHashMap.newKeySet();
    private final List<Path> jars;

    public LegacyClassLoader(List<Path> jars, ClassLoader parent) {
        super("mfcl-legacy-1.7.10", urls(jars), parent);
        this.jars = List.copyOf(jars);
    }

    /** Every jar directly inside the folder, in name order so that class lookup is repeatable. */
    public static LegacyClassLoader open(Path folder, ClassLoader parent) throws IOException {
        try (Stream<Path> files = Files.list(folder)) {
            return new LegacyClassLoader(files.filter(file -> file.getFileName().toString()
                    .endsWith(".jar")).sorted().toList(), parent);
        }
    }

    private static URL[] urls(List<Path> jars) {
        URL[] urls = new URL[jars.size()];
        for (int i = 0; i < urls.length; i++) {
            try {
                urls[i] = jars.get(i).toUri().toURL();
            } catch (IOException failure) {
                throw new UncheckedIOException(failure);
            }
        }
        return urls;
    }

    public List<Path> jars() {
        return jars;
    }

    /** Names of the classes defined here whose bytes an adapter rewrote. */
    public Set<String> adapted() {
        return Set.copyOf(adapted);
    }

    /** Applies to classes defined from now on; classes already defined keep their bytes. */
    public void register(LegacyBytecodeAdapter adapter) {
        adapters.add(adapter);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                if (parentFirst(name)) {
                    type = getParent().loadClass(name);
                } else if (name.startsWith(LEGACY_SIDE) || starts(CHILD_ONLY, name)) {
                    type = findClass(name);
                } else {
                    try {
                        type = findClass(name);
                    } catch (ClassNotFoundException missing) {
                        type = getParent().loadClass(name);
                    }
                }
            }
            if (resolve) resolveClass(type);
            return type;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        // MFCL's legacy-side classes live on the parent's class path but must link against the
        // legacy game, so their bytes are read there and defined here.
        URL source = name.startsWith(LEGACY_SIDE) ? getParent().getResource(path) : findResource(path);
        if (source == null) throw new ClassNotFoundException(name);
        try {
            URLConnection connection = source.openConnection();
            byte[] bytes;
            try (InputStream input = connection.getInputStream()) {
                bytes = input.readAllBytes();
            }
            URL origin = connection instanceof JarURLConnection jar ? jar.getJarFileURL() : source;
            return define(name, bytes, new CodeSource(origin, (Certificate[]) null));
        } catch (IOException failure) {
            throw new ClassNotFoundException(name, failure);
        }
    }

    /** Defines a class generated at run time (world facades, host entity classes) in this loader. */
    public Class<?> defineLegacyClass(String name, byte[] b, int off, int len) {
        synchronized (getClassLoadingLock(name)) {
            byte[] bytes = off == 0 && len == b.length ? b : java.util.Arrays.copyOfRange(b, off, off + len);
            return define(name, bytes, null);
        }
    }

    private Class<?> define(String name, byte[] bytes, CodeSource source) {
        for (LegacyBytecodeAdapter adapter : adapters) {
            if (!adapter.targets(name)) continue;
            byte[] original = bytes;
            bytes = adapter.adapt(name, bytes);
            if (!java.util.Arrays.equals(original, bytes)) adapted.add(name);
        }
        return defineClass(name, bytes, 0, bytes.length,
                new ProtectionDomain(source, null, this, null));
    }

    /** Legacy resources (assets, lang files, mcmod.info) are looked up in the jars first. */
    @Override
    public URL getResource(String name) {
        URL own = parentFirst(name.replace('/', '.')) ? null : findResource(name);
        return own != null ? own : super.getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        List<URL> all = new ArrayList<>(Collections.list(findResources(name)));
        Enumeration<URL> parent = getParent().getResources(name);
        while (parent.hasMoreElements()) all.add(parent.nextElement());
        return Collections.enumeration(all);
    }

    private static boolean parentFirst(String name) {
        if (name.startsWith(OWN)) return !name.startsWith(LEGACY_SIDE) || name.startsWith(SHARED);
        return starts(PARENT_FIRST, name);
    }

    private static boolean starts(List<String> prefixes, String name) {
        for (String prefix : prefixes) if (name.startsWith(prefix)) return true;
        return false;
    }
}
