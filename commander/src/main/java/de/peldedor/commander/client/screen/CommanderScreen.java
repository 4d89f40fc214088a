/*
 * Hosts a tabbed screen with four panels that are created once per screen and use it for the font,
 * widget registration and rebuilds. Building the widgets lays out a tab bar and a close button,
 * then lets only the active panel lay itself out below the TOP band. Render and input go to the
 * active panel in the same way, and so do ticks, except that the map panel ticks on every tab. The
 * screen also watches the local player: a drop in health can close it or show a blinking warning,
 * and living Enemy entities near the player are counted every tenth tick. A view session opens on
 * the first widget build and ends with a view.close message on removal.
 */
package de.peldedor.commander.client.screen;

import de.peldedor.commander.Config;
import de.peldedor.commander.client.ClientSetup;
import de.peldedor.commander.client.ClientState;
import de.peldedor.commander.net.Net;
import de.peldedor.core.client.ui.Theme;
import de.peldedor.core.client.ui.Widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.monster.Enemy;

import org.lwjgl.glfw.GLFW;

/** The Commander screen: a tab bar on top, the active tab's panel below. */
public class CommanderScreen extends Screen {

    public enum Tab { MAP, SUPPLY, PARTY, ADMIN }

    /** The last open tab survives reopening. */
    private static Tab lastTab = Tab.MAP;

    static final int TOP = 22;

    private Tab tab = lastTab;

    final MapPanel map = new MapPanel(this);
    final SupplyPanel supply = new SupplyPanel(this);
    final PartyPanel party = new PartyPanel(this);
    final AdminPanel admin = new AdminPanel(this);

    private boolean sessionOpen;
    /**
     * -1 means no reading yet, so the first tick can never count as a hit.
     */
    private float lastHealth = -1;
    /**
     * Wall-clock millis of the last health drop. At 0 the 4-second hurt window is long past.
     */
    private long hurtAt;
    /**
     * Living Enemy entities inside the player's box grown by 10, refreshed when the player's tick
     * count is a multiple of 10.
     */
    private int dangerNear;

    public CommanderScreen(@Nullable UUID follow) {
        super(Component.m_237115_("screen.rkdcommander.title"));
        // A null follow keeps whatever follow target MapPanel starts with.
        if (follow != null) map.follow = follow;
    }

    /* --- shared services for the panels ------------------------------------- */

    Font font() { return f_96547_; }

    public Tab tab() { return tab; }

    public void setTab(Tab t) {
        // A request for ADMIN without the admin permission falls back to MAP.
        if (t == Tab.ADMIN && !ClientState.perm("admin")) t = Tab.MAP;
        // removed() runs before tab changes, because panel() reads tab. It runs only on a real
        // change, so reselecting the same tab leaves the panel's state intact.
        if (tab != t) panel().removed();
        tab = t;
        lastTab = t;
        // The rebuild runs widget building again, which lays out the newly active panel.
        m_232761_();
    }

    public MapPanel mapPanel() { return map; }
    public SupplyPanel supplyPanel() { return supply; }
    public AdminPanel adminPanel() { return admin; }
    public PartyPanel partyPanel() { return party; }

    Panel panel() {
        return switch (tab) {
            case MAP -> map;
            case SUPPLY -> supply;
            case PARTY -> party;
            case ADMIN -> admin;
        };
    }

    <T extends GuiEventListener & Renderable & NarratableEntry> T add(T widget) {
        return m_142416_(widget);
    }

    /** Rebuilds the widgets; for the panels after a change. */
    public void rebuildPublic() { m_232761_(); }

    /* --- lifecycle ---------------------------------------------------------- */

    @Override
    protected void m_7856_() {
        // Widget building also runs again through setTab and rebuildPublic. The flag keeps
        // openSession to one call per screen.
        if (!sessionOpen) {
            sessionOpen = true;
            map.openSession();
        }
        // tab may come from lastTab, so ADMIN is dropped here if the permission is missing.
        if (tab == Tab.ADMIN && !ClientState.perm("admin")) tab = Tab.MAP;

        // tab bar
        List<Tab> tabs = new ArrayList<>(List.of(Tab.MAP, Tab.SUPPLY, Tab.PARTY));
        if (ClientState.perm("admin")) tabs.add(Tab.ADMIN);
        // Tabs start after the title width plus 22, capped at 150. Each tab gets an even share of
        // the width left after a 60-pixel reserve, capped at 84. For example, a width of 400 with
        // an 80-pixel title gives tx 102 and three tabs of min(84, 238 / 3) = 79.
        int titleW = f_96547_.m_92852_(f_96539_) + 22;
        int tx = Math.min(titleW, 150);
        int tw = Math.min(84, (f_96543_ - tx - 60) / tabs.size());
        for (Tab t : tabs) {
            Widgets.FlatButton b = new Widgets.FlatButton(tx, 3, tw - 2, 16,
                    Component.m_237115_("screen.rkdcommander.tab." + t.name().toLowerCase(Locale.ROOT)),
                    () -> setTab(t));
            // Each button captures its own t, so a click selects exactly that tab.
            b.style(Widgets.Style.GHOST).selected(t == tab);
            add(b);
            tx += tw;
        }
        // close button
        add(new Widgets.FlatButton(f_96543_ - 20, 3, 16, 16, Component.m_237113_("✕"), this::m_7379_)
                .style(Widgets.Style.GHOST)
                .tip(Component.m_237115_("screen.rkdcommander.close")));

        // Only the active panel is laid out; it gets the full width and the height under TOP.
        panel().init(0, TOP, f_96543_, f_96544_ - TOP);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        Minecraft mc = Minecraft.m_91087_();
        // Without a player, the screen closes and the rest of the tick is skipped.
        if (mc.f_91074_ == null) { m_7379_(); return; }

        float hp = mc.f_91074_.m_21223_();
        // Only a drop of more than 0.01 counts as a hit, so healing and float noise are ignored.
        // With AUTO_EXIT on, the screen closes and returns before lastHealth is stored.
        if (lastHealth >= 0 && hp < lastHealth - 0.01f) {
            hurtAt = System.currentTimeMillis();
            if (Config.AUTO_EXIT.get()) {
                mc.f_91074_.m_5661_(Component.m_237115_("screen.rkdcommander.hurt_exit")
                        .m_130938_(s -> s.m_178520_(0xFF6B6B)), true);
                m_7379_();
                return;
            }
        }
        lastHealth = hp;
        // The enemy count is refreshed only on every tenth tick, so it can be up to 9 ticks old.
        if (mc.f_91074_.f_19797_ % 10 == 0 && mc.f_91073_ != null) {
            dangerNear = mc.f_91073_.m_6249_(
                    mc.f_91074_,
                    mc.f_91074_.m_20191_().m_82400_(10),
                    e -> e instanceof Enemy && e.m_6084_()).size();
        }

        map.tick(); // the map ticks on every tab
        // The map is skipped here because it already ticked above, so it never ticks twice.
        if (tab != Tab.MAP) panel().tick();
    }

    /* --- render ------------------------------------------------------------- */

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // backdrop + title bar
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xFF0A1014);
        g.m_280509_(0, 0, f_96543_, TOP, 0xF2101820);
        g.m_280509_(0, TOP - 1, f_96543_, TOP, 0xFF24414A);
        g.m_280509_(6, 6, 8, 16, 0xFF2EC4B6);
        g.m_280614_(f_96547_, f_96539_, 12, 7, 0xFFE6F1F1, false);

        // detail panel
        panel().render(g, mx, my, pt);

        // Layering order: panel body, then all registered widgets, then the panel's overlay, then
        // warnings and the status toast on top.
        super.m_88315_(g, mx, my, pt); // tabs, close, detail widgets
        panel().renderOver(g, mx, my, pt);

        renderWarnings(g);
        renderStatus(g);
    }

    private void renderWarnings(GuiGraphics g) {
        if (!Config.DAMAGE_WARNING.get()) return;
        long since = System.currentTimeMillis() - hurtAt;
        Component text = null;
        // A recent hit takes priority over the danger count for 4 seconds after hurtAt.
        if (since < 4000) text = Component.m_237115_("screen.rkdcommander.hurt");
        else if (dangerNear > 0) text = Component.m_237110_("screen.rkdcommander.danger_near", dangerNear);
        if (text == null) return;

        int tw = f_96547_.m_92852_(text) + 16;
        int x = (f_96543_ - tw) / 2, y = TOP + 4;
        // The warning blinks only in the hurt window; since / 250 flips every 250 ms. For example,
        // since = 600 gives 2, which is even, so the bright fill shows.
        boolean blink = since < 4000 && (since / 250) % 2 == 0;
        Theme.round(g, x, y, tw, 14, blink ? 0xF0B83A3A : 0xFF4A2024);
        Theme.outline(g, x, y, tw, 14, 0xFFE5534B);
        g.m_280614_(f_96547_, text, x + 8, y + 3, 0xFFFFD7D4, false);
    }

    private void renderStatus(GuiGraphics g) {
        long age = System.currentTimeMillis() - ClientState.statusAt;
        // The status toast shows only when it is non-empty and at most 6 seconds after statusAt.
        if (age > 6000 || ClientState.status.getString().isEmpty()) return;
        String text = Theme.clip(f_96547_, ClientState.status.getString(), f_96543_ - 40);
        int tw = f_96547_.m_92895_(text) + 14;
        int x = (f_96543_ - tw) / 2, y = f_96544_ - 20;
        // Fades over the last second: at age 5500, a = 255 * 500 / 1000 = 127. The background
        // alpha is also capped at 240.
        int a = age > 5000 ? (int) (255 * (6000 - age) / 1000) : 255;
        int bg = ClientState.statusOk ? 0x173E40 : 0x4A2024;
        Theme.round(g, x, y, tw, 14, (Math.min(240, a) << 24) | bg);
        g.m_280056_(f_96547_, text, x + 7, y + 3, (a << 24) | (ClientState.statusOk ? 0xE6F1F1 : 0xFFD7D4), false);
    }

    /* --- input -------------------------------------------------------------- */

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Widgets get clicks first; the panel sees only clicks no widget took.
        if (super.m_6375_(mx, my, button)) return true;
        return panel().mouseClicked(mx, my, button);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // The panel always gets the release, before the widgets and whatever they return. The
        // release counts as handled if either side handled it.
        boolean a = panel().mouseReleased(mx, my, button);
        return super.m_6348_(mx, my, button) || a;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // Drags and scrolls go to the panel first, the reverse of clicks.
        if (panel().mouseDragged(mx, my, button, dx, dy)) return true;
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (panel().mouseScrolled(mx, my, delta)) return true;
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // If the panel consumes Escape, the screen stays open.
        if (key == GLFW.GLFW_KEY_ESCAPE && panel().escape()) return true;
        // A focused text field keeps the keys, so typing the open key does not
        // close the screen. Escape still goes on to the checks below.
        if (m_7222_() instanceof EditBox eb && eb.m_93696_()
                && key != GLFW.GLFW_KEY_ESCAPE) {
            return super.m_7933_(key, scan, mods);
        }
        if (panel().keyPressed(key, scan, mods)) return true;
        // The open key closes the screen only on the map tab; on other tabs it falls through to
        // the default handling.
        if (ClientSetup.OPEN.m_90832_(key, scan) && tab == Tab.MAP) { m_7379_(); return true; }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_7861_() {
        // The panel is told on every removal. view.close is sent only while a session is open, and
        // the reset means a repeat call sends nothing.
        panel().removed();
        if (sessionOpen) {
            sessionOpen = false;
            Net.toServer("view.close", new CompoundTag());
        }
        super.m_7861_();
    }

    /* --- uitest ------------------------------------------------------------- */

    public String uiTestInfo() {
        return tab + " " + map.uiTestInfo();
    }
}
