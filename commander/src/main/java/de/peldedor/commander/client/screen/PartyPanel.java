/*
 * Shows the party page. The left column lists members with face, name, location or distance, and
 * health and food bars. The right column handles a pending invite and lists online players who can
 * be invited. init builds the buttons (Kick, Leave, Accept/Decline, Invite) from ClientState and
 * the tab list. render redraws text and bars every frame from the same data, with the same row
 * spacing and cut-offs, so labels line up with their buttons. tick compares a signature of the
 * state that decides which buttons exist and asks the screen to rebuild when it changes; the
 * buttons only send named packets to the server.
 */
package de.peldedor.commander.client.screen;

import de.peldedor.commander.client.ClientState;
import de.peldedor.commander.client.map.Draw;
import de.peldedor.commander.net.Net;
import de.peldedor.core.client.ui.Theme;
import de.peldedor.core.client.ui.Widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public final class PartyPanel extends Panel {

    /**
     * Member row height; each row advances ROW + 2, so 32 px per member.
     */
    private static final int ROW = 30;

    /**
     * Signature captured at the last init; tick compares against it.
     */
    private String signature = "";

    PartyPanel(CommanderScreen screen) {
        super(screen);
    }

    /**
     * Joins each member's id, online and leader flags with the inviter, the local party flags and
     * the tab list size. Health or position are left out because render reads them fresh each
     * frame, so they don't force a rebuild.
     */
    private static String signature() {
        StringBuilder sb = new StringBuilder();
        for (ClientState.Member m : ClientState.members)
            sb.append(m.id).append(m.online).append(m.leader);
        sb.append(ClientState.inviteFrom).append(ClientState.leader).append(ClientState.inParty)
                .append(ClientState.everyone);
        // Membership or invitability changed -> rebuild so the widgets match the list.
        ClientPacketListener conn = Minecraft.m_91087_().m_91403_();
        if (conn != null) sb.append(conn.m_105142_().size());
        return sb.toString();
    }

    /**
     * Three fifths of the width after margins, capped at 320. For w = 500 this gives 482 * 3 / 5 =
     * 289; from about w = 552 upward the cap applies.
     */
    private int leftW() {
        return Math.min(320, (w - 18) * 3 / 5);
    }

    @Override
    void init(int x, int y, int w, int h) {
        super.init(x, y, w, h);
        // Taken before widgets are added, so the next tick sees no change unless state moves.
        this.signature = signature();

        int lx = x + 8;
        int ly = y + 22;

        // One row per member, with a Kick button beside it (leader only).
        LocalPlayer self = Minecraft.m_91087_().f_91074_;
        for (ClientState.Member m : ClientState.members) {
            // Stops once a row would reach the bottom 30 px, which are kept for the Leave button
            // at y + h - 24. render uses the same test, so buttons and rows stay paired.
            if (ly + ROW > y + h - 30) break;
            if (ClientState.leader && self != null && !m.id.equals(self.m_20148_())) {
                // Copied into a local so the lambda sends this row's member id.
                UUID id = m.id;
                screen.add(new Widgets.FlatButton(lx + leftW() - 66, ly + 7, 60, 14,
                        Component.m_237115_("party.rkdcommander.kick"), () -> {
                    CompoundTag t = new CompoundTag();
                    t.m_128362_("id", id);
                    Net.toServer("party.kick", t);
                }).style(Widgets.Style.DANGER));
            }
            ly += ROW + 2;
        }

        // Leave is offered only in a real party, not in Everyone mode.
        if (ClientState.inParty && !ClientState.everyone)
            screen.add(new Widgets.FlatButton(lx, y + h - 24, 110, 16,
                    Component.m_237115_("party.rkdcommander.leave"),
                    () -> Net.toServer("party.leave", new CompoundTag()))
                    .style(Widgets.Style.DANGER));

        // Invites + online players on the right.
        int rx = x + 16 + leftW();
        // What remains after the left column, its background margin and the side gaps; render
        // computes the same rx and rw.
        int rw = w - leftW() - 26;
        int ry = y + 22;
        if (!ClientState.inviteFrom.isEmpty()) {
            ry += 26; // space for the "invited by" line
            // Two equal halves with a gap. The invite box render draws from the same start is 50
            // px tall, so after the 26 px step the 16 px buttons sit inside it.
            int bw = (rw - 16) / 2;
            screen.add(new Widgets.FlatButton(rx + 6, ry, bw, 16,
                    Component.m_237115_("party.rkdcommander.accept"),
                    () -> Net.toServer("party.accept", new CompoundTag()))
                    .style(Widgets.Style.ACCENT));
            screen.add(new Widgets.FlatButton(rx + 10 + bw, ry, bw, 16,
                    Component.m_237115_("party.rkdcommander.decline"),
                    () -> Net.toServer("party.decline", new CompoundTag())));
            // Together with the 26 above, this advances 56, matching render's step past the invite
            // box, so the Online list starts at the same height in both.
            ry += 30;
        }
        if (ClientState.everyone || ClientState.inParty && !ClientState.leader)
            return; // inviting is not possible in "Everyone" or as a non-leader
        ry += 14; // "Online" caption
        for (String name : invitable()) {
            // Invite buttons are 18 px apart and stop 8 px above the bottom; render lists names
            // with the same limit so each name gets its button.
            if (ry + 18 > y + h - 8) break;
            screen.add(new Widgets.FlatButton(rx + rw - 70, ry, 64, 16,
                    Component.m_237115_("party.rkdcommander.invite"), () -> {
                CompoundTag t = new CompoundTag();
                t.m_128359_("name", name);
                Net.toServer("party.invite", t);
            }));
            ry += 18;
        }
    }

    /** Online players who can still be invited, by name. */
    private static List<String> invitable() {
        List<String> out = new ArrayList<>();
        ClientPacketListener conn = Minecraft.m_91087_().m_91403_();
        LocalPlayer self = Minecraft.m_91087_().f_91074_;
        if (conn == null) return out;
        // Walks the client's tab list, skipping the local player and anyone already a member;
        // without a connection the list stays empty.
        for (PlayerInfo info : conn.m_105142_()) {
            UUID id = info.m_105312_().getId();
            if (self != null && id.equals(self.m_20148_())) continue;
            if (ClientState.member(id) != null) continue;
            out.add(info.m_105312_().getName());
        }
        // init and render each call this separately, so a fixed order keeps names lined up with
        // their buttons.
        out.sort(String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    @Override
    void tick() {
        // Rebuilding re-runs init and replaces all widgets, so Kick, Invite and Accept buttons
        // follow membership and invite changes without reopening the screen.
        if (!signature.equals(signature())) screen.rebuildPublic();
    }

    @Override
    void render(GuiGraphics g, int mx, int my, float pt) {
        int lx = x + 8;
        int lw = leftW();
        Theme.round(g, x + 2, y + 2, lw + 12, h - 4, 0xE0101820);
        Theme.caption(g, font(), Component.m_237115_(ClientState.everyone
                ? "party.rkdcommander.everyone" : "party.rkdcommander.members"), lx, y + 8);

        int ly = y + 22;
        LocalPlayer self = Minecraft.m_91087_().f_91074_;
        for (ClientState.Member m : ClientState.members) {
            if (ly + ROW > y + h - 30) break;
            Theme.round(g, lx, ly, lw, ROW, 0xFF16222A);
            // OR-ing 0xFF000000 forces full alpha onto the member's RGB colour.
            g.m_280509_(lx, ly + 2, lx + 2, ly + ROW - 2, 0xFF000000 | m.color); // status stripe

            // Player face in the member colour, dimmed when offline.
            Draw.face(g, m.id, lx + 7, ly + 7, 16, m.color, !m.online);

            String name = m.name + (m.leader ? " \u2605" : "") + (self != null && m.id.equals(self.m_20148_())
                    ? "  " + Component.m_237115_("party.rkdcommander.you").getString() : "");
            // Clipped to end before the bars, which start 126px left of the row's right edge.
            g.m_280056_(font(), Theme.clip(font(), name, lw - 160), lx + 30, ly + 5,
                    0xFF000000 | m.color, false);

            String info;
            if (!m.online)
                info = Component.m_237115_("map.rkdcommander.offline").getString();
            else {
                String where = m.underground
                        ? Component.m_237110_("map.rkdcommander.underground", (int) m.y).getString()
                        : Component.m_237110_("map.rkdcommander.surface", (int) m.y).getString();
                // Shown only for other members in the local player's dimension. The square root of
                // the squared distance gives whole metres, e.g. 30² + 40² = 2500 gives 50 m.
                String dist = self != null && m.dim.equals(self.m_9236_().m_46472_().m_135782_().toString())
                        && !m.id.equals(self.m_20148_())
                        ? " \u00b7 " + (int) Math.sqrt(self.m_20275_(m.x, m.y, m.z)) + " m" : "";
                info = where + dist;
            }
            g.m_280056_(font(), Theme.clip(font(), info, lw - 160), lx + 30, ly + 16, 0xFF8AA5A8, false);

            // Health + food bars, stacked at the right.
            if (m.online) {
                int bx = lx + lw - 126;
                // Fraction of max health on a 50 px bar. At 6 of 20 hp this is 0.3, filling 15 px
                // in the warning colour; 7 of 20 (0.35) still uses the normal colour.
                float hp = m.health / m.maxHealth;
                g.m_280509_(bx, ly + 8, bx + 50, ly + 11, 0xFF2A3A42);
                g.m_280509_(bx, ly + 8, bx + (int) (50 * hp), ly + 11,
                        hp < 0.35f ? 0xFFE5534B : 0xFFE05A6A);
                g.m_280509_(bx, ly + 15, bx + 50, ly + 18, 0xFF2A3A42);
                // Food is scaled against 20, so food 10 fills 25 px.
                g.m_280509_(bx, ly + 15, bx + (int) (50 * m.food / 20f), ly + 18, 0xFFC8914A);
            }
            ly += ROW + 2;
        }
        // The solo hint appears when the list holds at most the local player, except in Everyone
        // mode.
        if (ClientState.members.size() <= 1 && !ClientState.everyone)
            Theme.wrapped(g, font(), Component.m_237115_("party.rkdcommander.solo"), lx + 4, ly + 4, lw - 8,
                    0xFF56707A);

        // Right column: invitations.
        int rx = x + 16 + lw;
        int rw = w - lw - 26;
        Theme.round(g, rx - 2, y + 2, rw + 4, h - 4, 0xE0101820);
        int ry = y + 8;
        Theme.caption(g, font(), Component.m_237115_("party.rkdcommander.invites"), rx + 4, ry);
        ry += 14;
        if (!ClientState.inviteFrom.isEmpty()) {
            Theme.round(g, rx + 4, ry, rw - 8, 50, 0xF0173E40);
            Theme.outline(g, rx + 4, ry, rw - 8, 50, 0xFF2EC4B6);
            g.m_280056_(font(), Theme.clip(font(),
                            Component.m_237110_("party.rkdcommander.invited_by",
                                    ClientState.inviteFrom).getString(), rw - 20),
                    rx + 10, ry + 8, 0xFFE6F1F1, false);
            // Steps past the 50 px invite box plus a 6 px gap, matching init's 26 + 30.
            ry += 56;
        }
        // These two early returns mirror init's, so no Online list is drawn where no Invite
        // buttons were built.
        if (ClientState.everyone) {
            Theme.wrapped(g, font(), Component.m_237115_("party.rkdcommander.everyone_note"),
                    rx + 6, ry, rw - 12, 0xFF8AA5A8);
            return;
        }
        if (ClientState.inParty && !ClientState.leader) {
            Theme.wrapped(g, font(), Component.m_237115_("party.rkdcommander.only_leader"),
                    rx + 6, ry, rw - 12, 0xFF8AA5A8);
            return;
        }
        // The Invite tiles are drawn by the widgets; label sits above them.
        g.m_280614_(font(), Component.m_237115_("party.rkdcommander.online"),
                rx + 6, ry, 0xFF8AA5A8, false);
        ry += 14;
        List<String> names = invitable();
        if (names.isEmpty())
            Theme.wrapped(g, font(), Component.m_237115_("party.rkdcommander.nobody"), rx + 6, ry, rw - 12, 0xFF56707A);
        for (String name : names) {
            if (ry + 18 > y + h - 8) break;
            // Clipped to rw - 90 so the name ends before the 64 px Invite button at rx + rw - 70.
            g.m_280056_(font(), Theme.clip(font(), name, rw - 90), rx + 8, ry + 4,
                    0xFFE6F1F1, false);
            ry += 18;
        }
    }
}
