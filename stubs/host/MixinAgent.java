/*
 * Stand-in for the mod loader's mixin step (Fabric Loader and NeoForge are not served here): a
 * Java agent that reads the mixin configs from fabric.mod.json, as a loader would, starts the real
 * Mixin library with them and passes every class-path class through its transformer as it loads.
 * The tests and the example run with it (-javaagent, see pom.xml).
 */
package host;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    private MixinAgent() {}

    public static void premain(String args, Instrumentation instrumentation) {
        List<String> configs = new ArrayList<>();
        Host.readJson("fabric.mod.json").getAsJsonArray("mixins").forEach(e -> configs.add(e.getAsString()));
        IMixinTransformer transformer = HostMixinService.boot(configs);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (loader != ClassLoader.getSystemClassLoader() || name == null || name.startsWith("host/")
                        || name.startsWith("org/spongepowered/") || name.startsWith("org/objectweb/asm/")) {
                    return null;
                }
                try {
                    String className = name.replace('/', '.');
                    return transformer.transformClassBytes(className, className, bytes);
                } catch (Throwable t) {
                    t.printStackTrace();
                    throw t;
                }
            }
        });
    }
}
