// Stand-in for Minecraft's net.minecraft.client.Minecraft (1.20.1, SRG names): the client, one
// per process (m_91087_), made by the host with the plain create(gameDir). It holds the player,
// level, screen, font, options, window, connection, clipboard and game folder. The host drives it
// through plain methods:
// - tick(): ClientTickEvent START, the connection's client-bound queue, the execute() queue, the
//   local player's syncFromServer(), the screen's m_86600_, ClientTickEvent END;
// - render(): RenderLevelStageEvent (AFTER_TRANSLUCENT_BLOCKS, camera at the player's eyes), the
//   overlays set with setOverlays (in order), the screen, then a hovered widget's tooltip, all into
//   one GuiGraphics whose text is kept (drawnText());
// - login / logout (fire ClientPlayerNetworkEvent.LoggingIn / LoggingOut);
// - input: keyPress / keyDown / keyUp (GLFW codes; with no screen open they click KeyMappings),
//   pressKeyMapping(name), typeText, mouseClick, mouseDrag, mouseScroll, moveMouse, resize.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft implements Executor {
    /** Running on macOS (never here). */
    public static final boolean f_91002_ = false;

    @Nullable
    private static volatile Minecraft instance;

    /** The local player, or null when not in a world. */
    @Nullable
    public LocalPlayer f_91074_;
    /** The client level, or null when not in a world. */
    @Nullable
    public ClientLevel f_91073_;
    /** The open screen, or null. */
    @Nullable
    public Screen f_91080_;
    /** The game font. */
    public final Font f_91062_ = new Font();
    /** The game options. */
    public final Options f_91066_ = new Options();
    /** The game folder. */
    public final File f_91069_;
    /** The keyboard handler (clipboard). */
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    /** The game renderer. */
    public final GameRenderer f_91063_ = new GameRenderer();

    private final Window window = new Window(480, 270);
    private final SoundManager soundManager = new SoundManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ForgeGui gui;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();
    @Nullable
    private ClientPacketListener connection;
    private GuiGraphics lastFrame = new GuiGraphics(480, 270);
    private int frames;
    private double mouseX = -1;
    private double mouseY = -1;

    protected Minecraft(File gameDir) {
        this.f_91069_ = gameDir;
        this.gui = new ForgeGui(this);
    }

    /** Makes the client (replacing any earlier one); the game folder is created if missing. */
    public static Minecraft create(File gameDir) {
        gameDir.mkdirs();
        InputConstants.releaseAll();
        Minecraft mc = new Minecraft(gameDir);
        instance = mc;
        return mc;
    }

    /** The client. */
    public static Minecraft m_91087_() {
        return instance;
    }

    /* --- parts ------------------------------------------------------------------------------ */

    /** The sound manager. */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** The window. */
    public Window m_91268_() {
        return window;
    }

    /** The block renderer. */
    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** The play connection's listener, or null when not connected. */
    @Nullable
    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** The HUD overlays, in drawing order (from RegisterGuiOverlaysEvent). */
    public void setOverlays(Map<String, IGuiOverlay> overlays) {
        this.overlays.clear();
        this.overlays.putAll(overlays);
    }

    public Map<String, IGuiOverlay> getOverlays() {
        return Collections.unmodifiableMap(overlays);
    }

    /* --- screens ---------------------------------------------------------------------------- */

    /** Opens a screen (null closes): the old one gets m_7861_, the new one is laid out (init). */
    public void m_91152_(@Nullable Screen screen) {
        Screen old = f_91080_;
        if (old != null) old.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Changes the GUI size; an open screen is laid out again. */
    public void resize(int guiWidth, int guiHeight) {
        window.setGuiScaledSize(guiWidth, guiHeight);
        if (f_91080_ != null) f_91080_.init(guiWidth, guiHeight);
    }

    /* --- world ------------------------------------------------------------------------------ */

    /** Enters a world: sets level, player and connection, then fires LoggingIn. */
    public void login(ClientLevel level, LocalPlayer player, ClientPacketListener listener) {
        this.f_91073_ = level;
        this.f_91074_ = player;
        this.connection = listener;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player, listener.m_104910_()));
    }

    /** Leaves the world: closes the screen, fires LoggingOut, then clears level, player and connection. */
    public void logout() {
        if (f_91080_ != null) m_91152_(null);
        LocalPlayer player = f_91074_;
        ClientPacketListener listener = connection;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player,
                listener == null ? null : listener.m_104910_()));
        f_91074_ = null;
        f_91073_ = null;
        connection = null;
    }

    /** Queues work for the next client tick. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One client tick. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (connection != null) connection.m_104910_().tickClientSide();
        // only the work queued before this point; work queued now waits for the next tick
        for (int n = tasks.size(); n > 0; n--) {
            Runnable r = tasks.poll();
            if (r == null) break;
            r.run();
        }
        if (f_91074_ != null) f_91074_.syncFromServer();
        if (f_91080_ != null) f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /* --- frames ----------------------------------------------------------------------------- */

    /** Draws one frame; its text is then in drawnText(). */
    public void render() {
        int w = window.getGuiScaledWidth();
        int h = window.getGuiScaledHeight();
        GuiGraphics g = new GuiGraphics(w, h);
        float partialTick = 0.0F;
        if (f_91073_ != null && f_91074_ != null) {
            Vec3 eye = f_91074_.m_146892_();
            float yaw = f_91074_.m_146908_();
            float pitch = 0.0F;
            PoseStack view = new PoseStack();
            view.m_252781_(new Quaternionf().rotationX((float) Math.toRadians(pitch)));
            view.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(yaw + 180.0F)));
            Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0), w / (float) h, 0.05F, 1024.0F);
            RenderSystem.setProjectionMatrix(projection);
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                    view, projection, frames, partialTick, new Camera(eye, yaw, pitch)));
        }
        if (f_91074_ != null) {
            for (IGuiOverlay overlay : new ArrayList<>(overlays.values())) {
                overlay.render(gui, g, partialTick, w, h);
            }
        }
        if (f_91080_ != null) {
            f_91080_.m_88315_(g, (int) Math.floor(mouseX), (int) Math.floor(mouseY), partialTick);
        }
        g.drawDeferredTooltip(f_91062_);
        lastFrame = g;
        frames++;
    }

    /** The text of the last frame drawn. */
    public List<GuiGraphics.DrawnText> drawnText() {
        return lastFrame.drawnText();
    }

    /* --- input ------------------------------------------------------------------------------ */

    /** Modifier bits from the held keys: Shift 1, Ctrl 2, Alt 4. */
    public static int modifiers() {
        int m = 0;
        if (InputConstants.isKeyDown(340) || InputConstants.isKeyDown(344)) m |= 1;
        if (InputConstants.isKeyDown(341) || InputConstants.isKeyDown(345)) m |= 2;
        if (InputConstants.isKeyDown(342) || InputConstants.isKeyDown(346)) m |= 4;
        return m;
    }

    /** Presses and releases a key (GLFW code). */
    public boolean keyPress(int key) {
        boolean used = keyDown(key);
        keyUp(key);
        return used;
    }

    /** Presses a key and keeps it held: to the open screen, or with none open a KeyMapping click. */
    public boolean keyDown(int key) {
        InputConstants.setKeyDown(key, true);
        if (f_91080_ != null) return f_91080_.m_7933_(key, 0, modifiers());
        return KeyMapping.click(key);
    }

    /** Releases a held key. */
    public boolean keyUp(int key) {
        InputConstants.setKeyDown(key, false);
        return f_91080_ != null && f_91080_.keyReleased(key, 0, modifiers());
    }

    /** Presses a key binding by name: its key if bound and a screen is open, else a click. */
    public boolean pressKeyMapping(String name) {
        KeyMapping k = KeyMapping.byName(name);
        if (k == null) return false;
        if (f_91080_ != null && k.getKey() != -1) return keyPress(k.getKey());
        k.click();
        return true;
    }

    /** Types characters into the open screen. */
    public void typeText(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (f_91080_ != null) f_91080_.m_5534_(text.charAt(i), modifiers());
        }
    }

    public void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    /** Clicks (press and release) at a point; true if the screen used the press. */
    public boolean mouseClick(double x, double y, int button) {
        moveMouse(x, y);
        if (f_91080_ == null) return false;
        boolean used = f_91080_.m_6375_(x, y, button);
        if (f_91080_ != null) f_91080_.m_6348_(x, y, button);
        return used;
    }

    /** Presses at (x1, y1), moves in steps to (x2, y2) and releases there. */
    public void mouseDrag(double x1, double y1, double x2, double y2, int button) {
        moveMouse(x1, y1);
        if (f_91080_ == null) return;
        f_91080_.m_6375_(x1, y1, button);
        int steps = 8;
        double px = x1, py = y1;
        for (int i = 1; i <= steps && f_91080_ != null; i++) {
            double x = x1 + (x2 - x1) * i / steps;
            double y = y1 + (y2 - y1) * i / steps;
            moveMouse(x, y);
            f_91080_.m_7979_(x, y, button, x - px, y - py);
            px = x;
            py = y;
        }
        if (f_91080_ != null) f_91080_.m_6348_(x2, y2, button);
    }

    /** Turns the wheel over a point (positive = away from the user). */
    public boolean mouseScroll(double x, double y, double amount) {
        moveMouse(x, y);
        return f_91080_ != null && f_91080_.m_6050_(x, y, amount);
    }
}
