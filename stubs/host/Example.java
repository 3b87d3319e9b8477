/*
 * The example: the host's part for one loader, "fabric" or "neoforge". It starts the game through
 * Host, builds a small world and a hungry player, then plays as a player would, at the game's 20
 * ticks a second: K to walk, K to stop, M for the map, a right-click for a target, Start, and
 * printing every second what the mod did.
 */
package host;

import com.mojang.blaze3d.platform.InputConstants;
import com.milelor.autowalk.input.AutoWalkHandler;
import com.milelor.autowalk.pathfinding.PathfindingSystem;

import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public final class Example {
    private static int tick = 0;
    private static int mouseX = 0;
    private static int mouseY = 0;
    private static float viewYaw = 0;

    private Example() {}

    public static void main(String[] args) throws Exception {
        Minecraft mc = Host.start(args.length > 0 ? args[0] : "fabric");
        for (KeyMapping mapping : mc.options.keyMappings) {
            if (mapping.getCategory().id().namespace().equals("autowalk")) {
                System.out.printf("registered %s on key %c in %s%n", mapping.getName(), mapping.getKey(), mapping.getCategory().id());
            }
        }
        LocalPlayer player = Host.join(mc, world(), 0.5, 64, 0.5);
        player.getFoodData().setFoodLevel(10);
        player.getInventory().setItem(4, new ItemStack(3).set(DataComponents.FOOD, 5));

        System.out.println("== press K");
        Host.press(mc, InputConstants.KEY_K);
        run(mc, 100);
        System.out.println("== press K again");
        Host.press(mc, InputConstants.KEY_K);
        report(mc, run(mc, 1));

        System.out.println("== press M");
        Host.press(mc, InputConstants.KEY_M);
        GuiGraphicsExtractor.Blit map = run(mc, 3).blits.stream()
                .filter(b -> b.texture().path().equals("dynamic/world_map")).findFirst().orElseThrow();
        // The map shows 512 texture pixels, 2 per block, centred on the player: aim at block -20, 2.
        mouseX = map.x() + (int) Math.round((256 + (-19.5 - player.getX()) * 2) * map.width() / 512);
        mouseY = map.y() + (int) Math.round((256 + (2.5 - player.getZ()) * 2) * map.height() / 512);
        report(mc, run(mc, 1));
        System.out.println("== right-click the map at " + mouseX + ", " + mouseY);
        mc.screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, 1), false);
        report(mc, run(mc, 1));
        Button start = mc.screen.children().stream()
                .filter(b -> b.getMessage().getString().equals("Start")).findFirst().orElseThrow();
        System.out.println("== click Start");
        mc.screen.mouseClicked(new MouseButtonEvent(start.getX() + 2, start.getY() + 2, 0), false);
        for (int i = 0; i < 1200 && AutoWalkHandler.getState().isActive(); i++) run(mc, 1);
        report(mc, mc.frame(mouseX, mouseY));
        System.exit(0);
    }

    private static GuiGraphicsExtractor run(Minecraft mc, int ticks) throws InterruptedException {
        GuiGraphicsExtractor frame = null;
        for (int i = 0; i < ticks; i++) {
            mc.tick();
            frame = mc.frame(mouseX, mouseY);
            viewYaw = mc.player.getViewYRot(1.0f); // the camera's read, once a frame
            if (++tick % 20 == 0) report(mc, frame);
            Thread.sleep(50);
        }
        return frame;
    }

    private static void report(Minecraft mc, GuiGraphicsExtractor frame) {
        LocalPlayer p = mc.player;
        PathfindingSystem pf = PathfindingSystem.getInstance();
        System.out.printf("tick %d %s pos=(%.1f, %.1f, %.1f) yaw=%.1f viewYaw=%.1f wp=%d/%d sprint=%b food=%d slot=%d screen=%s%n",
                tick, AutoWalkHandler.getState(), p.getX(), p.getY(), p.getZ(), p.getYRot(), viewYaw,
                pf.getCurrentWaypointIndex(), pf.hasPath() ? pf.getCurrentPath().size() : 0, p.isSprinting(),
                p.getFoodData().getFoodLevel(), p.getInventory().getSelectedSlot(),
                mc.screen == null ? "none" : mc.screen.getClass().getSimpleName());
        if (!frame.texts.isEmpty()) {
            System.out.println("  drawn: " + frame.texts.stream()
                    .map(t -> "\"" + t.text() + "\" at " + t.x() + "," + t.y()).collect(Collectors.joining("; ")));
        }
    }

    /** 64 by 64 blocks of grass at y 63, with a wall, a tree, a lava pool, a pond and a raised platform. */
    private static Level world() {
        Level level = new Level();
        Host.fill(level, Blocks.STONE, -32, 60, -32, 31, 62, 31);
        Host.fill(level, Blocks.GRASS_BLOCK, -32, 63, -32, 31, 63, 31);
        Host.fill(level, Blocks.STONE, -3, 64, 8, 3, 65, 8);
        Host.fill(level, Blocks.LAVA, -10, 63, 10, -7, 63, 13);
        Host.fill(level, Blocks.WATER, 10, 63, -12, 13, 63, -9);
        Host.fill(level, Blocks.OAK_LEAVES, 7, 66, 13, 9, 67, 15);
        Host.fill(level, Blocks.OAK_LOG, 8, 64, 14, 8, 66, 14);
        Host.fill(level, Blocks.STONE, -24, 64, -2, -16, 64, 6);
        return level;
    }
}
