/*
 * Stand-in for the game's start and the mod loaders (Minecraft, Fabric Loader and NeoForge are not
 * served here). start makes a client, loads the mod's lang file and loads the mod as the named
 * loader would; join puts a player in a world that fill builds. The example and the tests
 * start the game here.
 */
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class Host {
    private Host() {}

    /** Starts a client with the mod loaded by "fabric" or "neoforge". */
    public static Minecraft start(String loader) throws Exception {
        Minecraft mc = new Minecraft();
        try (InputStream lang = ClassLoader.getSystemResourceAsStream("assets/autowalk/lang/en_us.json")) {
            Language.load(lang);
        }
        switch (loader) {
            case "fabric" -> loadFabric();
            case "neoforge" -> loadNeoForge(mc);
            default -> throw new IllegalArgumentException("loader must be fabric or neoforge, not " + loader);
        }
        return mc;
    }

    /** Puts a new player at the given position in the given world. */
    public static LocalPlayer join(Minecraft mc, Level level, double x, double y, double z) {
        mc.level = level;
        mc.player = new LocalPlayer(mc);
        mc.player.setPos(x, y, z);
        return mc.player;
    }

    /** Sets every block of the box between two corners. */
    public static void fill(Level level, Block block, int x1, int y1, int z1, int x2, int y2, int z2) {
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) level.setBlock(new BlockPos(x, y, z), block.defaultBlockState());
            }
        }
    }

    /** A key held for one tick, then released for one. */
    public static void press(Minecraft mc, int keyCode) {
        mc.options.setKey(keyCode, true);
        mc.tick();
        mc.options.setKey(keyCode, false);
        mc.tick();
    }

    /** Fabric Loader's part: each client entrypoint of fabric.mod.json is created and initialised. */
    private static void loadFabric() throws Exception {
        for (JsonElement entry : readJson("fabric.mod.json").getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            Class<?> type = Class.forName(entry.getAsString());
            ((ClientModInitializer) type.getConstructor().newInstance()).onInitializeClient();
        }
    }

    /**
     * NeoForge's part: the @Mod class is constructed with the mod bus, @EventBusSubscriber classes
     * are registered on the game bus, key mappings are collected on the mod bus, and the client's
     * ticks and HUD layers are posted on the game bus.
     */
    private static void loadNeoForge(Minecraft mc) throws Exception {
        IEventBus modBus = BusBuilder.builder().build();
        IEventBus gameBus = BusBuilder.builder().build();
        for (String name : modClassesWith(Mod.class)) {
            Class.forName(name).getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, new ModContainer());
        }
        for (String name : modClassesWith(EventBusSubscriber.class)) {
            gameBus.register(Class.forName(name));
        }
        modBus.post(new RegisterKeyMappingsEvent(mc.options));
        mc.endTickHooks.add(client -> gameBus.post(new ClientTickEvent.Post()));
        for (Identifier layer : VanillaGuiLayers.ALL) {
            mc.hudLayers.add(graphics -> gameBus.post(new RenderGuiLayerEvent.Post(layer, graphics)));
        }
    }

    /** Classes beside neoforge.mods.toml carrying the annotation, read with ASM as FML scans a mod, without loading them. */
    private static List<String> modClassesWith(Class<?> annotation) throws Exception {
        Path root = Path.of(ClassLoader.getSystemResource("META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
        String descriptor = Type.getDescriptor(annotation);
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                ClassReader reader = new ClassReader(Files.readAllBytes(file));
                reader.accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                        if (desc.equals(descriptor)) names.add(reader.getClassName().replace('/', '.'));
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
            }
        }
        return names;
    }

    static JsonObject readJson(String resource) {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(resource)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
