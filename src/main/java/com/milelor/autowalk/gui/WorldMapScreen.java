package com.milelor.autowalk.gui;

import com.milelor.autowalk.AutoWalkConstants;
import com.milelor.autowalk.input.AutoWalkHandler;
import com.milelor.autowalk.pathfinding.BlockChecker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

/**
 * 世界地图屏幕
 *
 * <p>使用 {@link WorldMapRenderer} 进行地图渲染。
 * <ul>
 *   <li>右键点击设置目标，左键拖拽平移，滚轮缩放。</li>
 *   <li>按 C 将视图居中到玩家位置。</li>
 * </ul>
 */
public class WorldMapScreen extends Screen {

    // ===================== Constants =====================

    /** Padding around the map area */
    private static final int MAP_PADDING = 20;
    /** Width of the start/cancel buttons */
    private static final int BUTTON_WIDTH = 80;
    /** Height of action buttons */
    private static final int BUTTON_HEIGHT = 20;

    /**
     * Map background texture — frame for the world map screen.
     */
    private static final Identifier MAP_BACKGROUND =
            Identifier.fromNamespaceAndPath("autowalk", "textures/map_background.png");
    /** Inner border fraction of the background image */
    private static final float BORDER_FRACTION = 0.11f;

    /** Flag indicating whether the user is currently dragging the map */
    private boolean isDragging = false;

    // ===================== Fields =====================

    /** The stateful map renderer instance */
    private WorldMapRenderer mapRenderer;

    // ===================== UI Components =====================

    /** "Start" button to begin pathfinding */
    private Button startButton;
    /** "Cancel" button to stop pathfinding */
    private Button cancelButton;

    // ===================== Construction =====================

    public WorldMapScreen() {
        super(Component.translatable("autowalk.map.title"));
    }

    // ===================== Initialization =====================

    @Override
    protected void init() {
        // Create the map renderer; init runs again on a resize, which keeps the renderer, its
        // view and its target
        if (mapRenderer == null) {
            mapRenderer = new WorldMapRenderer();
        }

        // The buttons sit 4 pixels above the bottom edge, inside the BUTTON_HEIGHT plus 8 strip
        // that the map layout reserves for them.
        int buttonY = this.height - BUTTON_HEIGHT - 4;

        // "Start" button
        startButton = Button.builder(
                Component.translatable("autowalk.map.start"),
                btn -> onStartPressed()
        ).pos(this.width / 2 - BUTTON_WIDTH - 5, buttonY)
         .size(BUTTON_WIDTH, BUTTON_HEIGHT)
         .build();
        addRenderableWidget(startButton);

        // "Cancel" button
        cancelButton = Button.builder(
                Component.translatable("autowalk.map.cancel"),
                btn -> onCancelPressed()
        ).pos(this.width / 2 + 5, buttonY)
         .size(BUTTON_WIDTH, BUTTON_HEIGHT)
         .build();
        addRenderableWidget(cancelButton);
    }

    // ===================== Rendering =====================

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX,
                                   int mouseY, float partialTick) {
        // Semi-transparent dark background
        graphics.fill(0, 0, this.width, this.height, 0xAA000000);

        // Calculate map area (scales with screen size)
        int availableHeight = this.height - MAP_PADDING * 2 - BUTTON_HEIGHT - 8;
        // This layout must stay identical to the one in mouseClicked, or clicks will map to
        // different world positions than the drawn map.
        int availableWidth = this.width - MAP_PADDING * 2;
        // The frame is square and limited by the smaller side, e.g. a 400x300 screen gives
        // min(360, 232) = 232 pixels.
        int frameSize = Math.min(availableWidth, availableHeight);
        // Only centred horizontally; vertically it always starts at the top padding.
        int frameX = (this.width - frameSize) / 2;
        int frameY = MAP_PADDING;

        // Calculate inner map area (excluding the frame border)
        int border = (int) (frameSize * BORDER_FRACTION);

        // Draw background frame
        graphics.blit(RenderPipelines.GUI_TEXTURED, MAP_BACKGROUND,
                frameX, frameY,
                0, 0, frameSize, frameSize,
                frameSize, frameSize);

        // With frameSize 232, border is (int)(232 * 0.11) = 25, so the map is 182 pixels square
        // starting 25 pixels inside the frame.
        int mapX = frameX + border;
        int mapY = frameY + border;
        int mapWidth  = frameSize - border * 2;
        int mapHeight = frameSize - border * 2;

        // 渲染地图
        mapRenderer.render(graphics, mapX, mapY, mapWidth, mapHeight);

        // 坐标信息
        BlockPos worldPos = mapRenderer.screenToWorld(mouseX, mouseY,
                mapX, mapY, mapWidth, mapHeight);
        // The cursor is converted even when it lies outside the map area, so these coordinates are
        // shown wherever the mouse is.
        String coordText = String.format("X: %d  Z: %d",
                worldPos.getX(), worldPos.getZ());
        // Text rows go just below the frame; the target or hint line sits one font line plus 2
        // pixels lower.
        int textY = frameY + frameSize + 3;
        graphics.text(this.font, coordText, frameX, textY, 0xFFAAAAAA, true);

        // 缩放信息
        String zoomText = String.format("Zoom: %.1fx", mapRenderer.getZoom());
        int zoomWidth = this.font.width(zoomText);
        graphics.text(this.font, zoomText,
                frameX + frameSize - zoomWidth, textY, 0xFFAAAAAA, true);

        // 目标信息
        BlockPos target = mapRenderer.getTarget();
        if (target != null) {
            String targetText = String.format("Target: %d, %d",
                    target.getX(), target.getZ());
            // Exactly one of the target line or the hint is drawn, since both share the same
            // position.
            graphics.centeredText(this.font, targetText,
                    this.width / 2, textY + this.font.lineHeight + 2, 0xFFFF5555);
        }

        // 提示文字
        if (target == null) {
            Component hint = Component.translatable("autowalk.map.set_target");
            graphics.centeredText(this.font, hint.getString(),
                    this.width / 2, textY + this.font.lineHeight + 2, 0xFF888888);
        }

        // 更新按钮状态
        startButton.active = target != null
                && !AutoWalkHandler.getState().isActive();
        cancelButton.active = AutoWalkHandler.getState().isActive();

        // Called last so the buttons draw over the map and pick up the active flags set just
        // above.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    // ===================== Mouse Input =====================

    /**
     * 处理鼠标点击事件
     *
     * <ul>
     *   <li>右键点击：在世界地图上设置寻路目标</li>
     *   <li>左键按下：开始拖动平移地图</li>
     * </ul>
     *
     * @param event         鼠标按钮事件
     * @param doubleClick   是否为双击
     * @return true 如果点击已被处理
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Buttons get the click first, so a click on a widget never sets a target or starts a
        // drag.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }

        // Must repeat the layout in extractRenderState exactly; frameY is MAP_PADDING there as
        // well.
        int availH = this.height - MAP_PADDING * 2 - BUTTON_HEIGHT - 8;
        int availW = this.width - MAP_PADDING * 2;
        int frameSize = Math.min(availW, availH);
        int frameX = (this.width - frameSize) / 2;
        int border = (int) (frameSize * BORDER_FRACTION);
        int mapX = frameX + border;
        int mapY = MAP_PADDING + border;
        int mapWidth  = frameSize - border * 2;
        int mapHeight = frameSize - border * 2;

        double mouseX = event.x();
        double mouseY = event.y();

        // Right and bottom edges are exclusive, matching the mapWidth by mapHeight area.
        if (mouseX >= mapX && mouseX < mapX + mapWidth
                && mouseY >= mapY && mouseY < mapY + mapHeight) {

            if (event.button() == 1) {
                // 右键 — 设置目标点并查找地表高度
                BlockPos worldPos = mapRenderer.screenToWorld(
                        (int) mouseX, (int) mouseY,
                        mapX, mapY, mapWidth, mapHeight);
                Minecraft mc = Minecraft.getInstance();
                // Without a loaded level the right click is still consumed but no target is set.
                if (mc.level != null) {
                    int surfaceY = BlockChecker.findSurfaceY(mc.level,
                            worldPos.getX(), worldPos.getZ());
                    // The target's Y is replaced by the surface height at that column rather than
                    // any height from the map.
                    BlockPos target = new BlockPos(worldPos.getX(), surfaceY, worldPos.getZ());
                    mapRenderer.setTarget(target);
                    AutoWalkConstants.LOGGER.debug("Map target set: {}", target);
                }
                return true;
            } else if (event.button() == 0) {
                // 左键 — 开始拖动平移
                isDragging = true;
                return true;
            }
        }
        return false;
    }

    /**
     * 处理鼠标释放事件，结束拖动状态
     *
     * @param event 鼠标按钮事件
     * @return super 的结果
     */
    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0) {
            isDragging = false;
        }
        return super.mouseReleased(event);
    }

    /**
     * 处理鼠标拖动事件以平移地图
     *
     * @param event          鼠标按钮事件
     * @param deltaX         X轴拖动偏移量
     * @param deltaY         Y轴拖动偏移量
     * @return true 如果正在拖动地图
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent event,
                                double deltaX, double deltaY) {
        // Only drags that began inside the map pan it; drags starting on a button reach super
        // instead.
        if (isDragging && event.button() == 0) {
            mapRenderer.pan(deltaX, deltaY);
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    /**
     * 处理鼠标滚轮事件以缩放地图
     *
     * @param mouseX  鼠标 X 轴位置
     * @param mouseY  鼠标 Y 轴位置
     * @param scrollX 水平滚动量
     * @param scrollY 垂直滚动量（正数=放大，负数=缩小）
     * @return 始终返回 true
     */
    public boolean mouseScrolled(double mouseX, double mouseY,
                                 double scrollX, double scrollY) {
        // 1.25 and 0.8 are reciprocals, so one step in and one step out return to the same zoom.
        if (scrollY > 0) {
            mapRenderer.zoomBy(1.25f);
        } else if (scrollY < 0) {
            mapRenderer.zoomBy(0.8f);
        }
        return true;
    }

    // ===================== Keyboard Input =====================

    /**
     * 处理键盘按键事件
     *
     * <ul>
     *   <li>C 键：将地图视图居中到玩家位置</li>
     * </ul>
     *
     * @param event 键盘事件
     * @return true 如果按键已被处理
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        // This takes the key before super can act on it.
        if (event.key() == GLFW.GLFW_KEY_C) { // center on player
            mapRenderer.centerOnPlayer();
            return true;
        }
        return super.keyPressed(event);
    }

    // ===================== Button Actions =====================

    /**
     * 点击 "开始" 按钮时执行
     *
     * <p>使用当前设置的目标启动智能寻路。
     * 如果没有目标被设置或玩家/世界未加载，则不执行任何操作。</p>
     */
    private void onStartPressed() {
        BlockPos target = mapRenderer.getTarget();
        if (target == null) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }

        BlockPos start = mc.player.blockPosition();
        AutoWalkHandler.startSmartPathing(mc.level, start, target);
        AutoWalkConstants.LOGGER.info("Starting smart path from {} to {}", start, target);
        // The screen closes only after pathing starts; cancel keeps it open.
        onClose();
    }

    /**
     * 点击 "取消" 按钮时执行
     *
     * <p>取消当前的寻路操作。</p>
     */
    private void onCancelPressed() {
        AutoWalkHandler.cancel();
        // Don't close — let player keep the map open
    }

    // ===================== Lifecycle =====================

    /**
     * 每 tick 调用，将 tick 事件传播给地图渲染器
     */
    @Override
    public void tick() {
        super.tick();
        if (mapRenderer != null) {
            mapRenderer.tick();
        }
    }

    /**
     * 当屏幕关闭时调用，关闭并释放地图渲染器
     */
    @Override
    public void removed() {
        super.removed();
        // 释放渲染器资源
        if (mapRenderer != null) {
            // Nulled after close so tick and a second removed call skip the released renderer.
            mapRenderer.close();
            mapRenderer = null;
        }
        AutoWalkConstants.LOGGER.debug("[WorldMapScreen] Screen removed, renderer cleaned up");
    }

    /**
     * 判断此屏幕是否为暂停屏幕
     *
     * @return false，此屏幕不应暂停游戏
     */
    @Override
    public boolean isPauseScreen() {
        // The game must keep running so pathing and the map update while the screen is open.
        return false;
    }
}
