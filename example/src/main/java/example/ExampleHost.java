package example;

import com.mojang.authlib.GameProfile;

import de.peldedor.basedispenser.BaseDispenser;
import de.peldedor.basedispenser.block.DispenserBlockEntity;
import de.peldedor.basedispenser.item.RemoteItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * The start: does the host's part for the mod in the stand-in game. It loads the mods as Forge
 * does, fires the registration and lifecycle events, runs an integrated server with a small world,
 * logs in the local player (with a client) and a second player (without one), and then takes
 * input lines as the host takes keyboard and mouse input. Tests drive the same class.
 */
public final class ExampleHost {

    public static final GameProfile LOCAL = new GameProfile(
            UUID.nameUUIDFromBytes("local".getBytes(StandardCharsets.UTF_8)), "Dev");
    public static final GameProfile SECOND = new GameProfile(
            UUID.nameUUIDFromBytes("second".getBytes(StandardCharsets.UTF_8)), "Alex");

    private static boolean loaded;
    private static final int DISPENSER_X = 3, DISPENSER_Z = -3;

    public final Minecraft client;
    public final Path worldDir;
    public MinecraftServer server;
    public ServerLevel level;
    /** The local player on the server side, and its client mirror. */
    public ServerPlayer player;
    public LocalPlayer localPlayer;
    /** The second online player, who has no client. */
    public ServerPlayer other;

    private int chatSeen;
    private int localChatSeen;

    private ExampleHost(Minecraft client, Path worldDir) {
        this.client = client;
        this.worldDir = worldDir;
    }

    /** Loads the mods once per run, then starts a server on the world folder and logs both players in. */
    public static ExampleHost start(Path worldDir, Path gameDir) {
        Minecraft client = Minecraft.m_91087_();
        if (!loaded) {
            loaded = true;
            Bootstrap.bootStrap();
            client = Minecraft.create(gameDir.toFile());
            // The GUI size of a 1920x1080 window at GUI scale 3.
            client.resize(640, 360);
            ModLoader.loadMods();
            ModLoader.postModEvent(new RegisterEvent(ForgeRegistries.BLOCKS));
            ModLoader.postModEvent(new RegisterEvent(ForgeRegistries.ITEMS));
            ModLoader.postModEvent(new RegisterEvent(ForgeRegistries.ENTITY_TYPES));
            ModLoader.postModEvent(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
            for (var tab : CreativeModeTabs.all())
                ModLoader.postModEvent(new BuildCreativeModeTabContentsEvent(tab, new ArrayList<>()));
            ModLoader.postModEvent(new RegisterKeyMappingsEvent(new ArrayList<>()));
            ModLoader.postModEvent(new EntityRenderersEvent.RegisterRenderers(new LinkedHashMap<>()));
            Map<String, net.minecraftforge.client.gui.overlay.IGuiOverlay> overlays = new LinkedHashMap<>();
            ModLoader.postModEvent(new RegisterGuiOverlaysEvent(overlays));
            client.setOverlays(overlays);
        }
        ExampleHost host = new ExampleHost(client, worldDir);
        host.startServer();
        return host;
    }

    private void startServer() {
        server = new MinecraftServer(worldDir);
        server.setSingleplayerOwner(LOCAL);
        server.setOperator(LOCAL.getId(), 4);
        boolean fresh = !Files.exists(worldDir.resolve("level_blocks.dat"));
        level = server.createLevel(Level.OVERWORLD);
        if (fresh) buildWorld();
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));

        player = new ServerPlayer(server, level, LOCAL);
        Connection connection = new Connection();
        new ServerGamePacketListenerImpl(server, connection, player);
        if (!server.m_6846_().placeNewPlayer(player)) {
            moveToSurface(player, 0, 0);
            player.m_150109_().add(new ItemStack(ForgeRegistries.ITEMS.getValue(
                    new ResourceLocation("rkdcommander", "command_tablet"))));
            player.m_150109_().add(new ItemStack(Items.TORCH, 32));
            player.m_150109_().add(new ItemStack(Items.BREAD, 16));
            player.m_150109_().add(new ItemStack(Items.COBBLESTONE, 64));
            player.f_36078_ = 30;
            // A remote bound to the base dispenser near the spawn, for the supply tab's Dispenser source.
            ItemStack remote = new ItemStack(BaseDispenser.REMOTE.get());
            RemoteItem.bind(remote, level, dispenserPos());
            player.m_150109_().add(remote);
        }
        other = new ServerPlayer(server, level, SECOND);
        if (!server.m_6846_().placeNewPlayer(other)) moveToSurface(other, 12, 6);

        ClientLevel clientLevel = new ClientLevel(level);
        localPlayer = new LocalPlayer(clientLevel, player);
        client.login(clientLevel, localPlayer, new ClientPacketListener(connection));
        tick(2);
        chatSeen = player.receivedMessages.size();
        localChatSeen = localPlayer.receivedMessages.size();
    }

    /** A small world around the origin: terrain with ores, a pond and two hostile mobs. */
    private void buildWorld() {
        level.generateArea(0, 0, 4);
        for (int x = -6; x <= -3; x++)
            for (int z = 3; z <= 6; z++)
                level.setBlock(new BlockPos(x, level.terrainHeight(x, z), z), Blocks.WATER.m_49966_());
        DispenserBlockEntity dispenser = BaseDispenser.DISPENSER.get().place(level, dispenserPos());
        dispenser.insert(new ItemStack(Items.TORCH, 40));
        dispenser.insert(new ItemStack(Items.BREAD, 10));
        spawn(EntityType.ZOMBIE, 20, 14);
        spawn(EntityType.ZOMBIE, -18, 10);
    }

    /** Where the base dispenser near the spawn stands. */
    public BlockPos dispenserPos() {
        return new BlockPos(DISPENSER_X, level.terrainHeight(DISPENSER_X, DISPENSER_Z) + 1, DISPENSER_Z);
    }

    private void spawn(EntityType<?> type, int x, int z) {
        Entity e = type.create(level);
        e.m_6034_(x + 0.5, level.terrainHeight(x, z) + 1, z + 0.5);
        level.m_7967_(e);
    }

    private void moveToSurface(ServerPlayer p, int x, int z) {
        p.m_6034_(x + 0.5, level.terrainHeight(x, z) + 1, z + 0.5);
    }

    /** Runs game ticks: the server's, then the client's. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            client.tick();
        }
    }

    /** Stops the server: players leave, the world is saved, the stop event fires. */
    public void stop() {
        client.logout();
        server.m_6846_().remove(other);
        server.m_6846_().remove(player);
        server.stopServer();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    /** Draws a frame and returns its text, top to bottom and left to right. */
    public List<String> screenText() {
        client.render();
        List<GuiGraphics.DrawnText> drawn = new ArrayList<>(client.drawnText());
        drawn.sort(Comparator.comparingInt(GuiGraphics.DrawnText::y).thenComparingInt(GuiGraphics.DrawnText::x));
        List<String> out = new ArrayList<>();
        for (GuiGraphics.DrawnText t : drawn) out.add(t.x() + "," + t.y() + " " + t.text());
        return out;
    }

    /** Messages shown to the local player since the last call (server chat and client lines). */
    public List<String> newMessages() {
        List<String> out = new ArrayList<>();
        for (; chatSeen < player.receivedMessages.size(); chatSeen++)
            out.add((player.receivedOnActionBar.get(chatSeen) ? "actionbar: " : "chat: ")
                    + player.receivedMessages.get(chatSeen).getString());
        for (; localChatSeen < localPlayer.receivedMessages.size(); localChatSeen++)
            out.add((localPlayer.receivedOnActionBar.get(localChatSeen) ? "actionbar: " : "chat: ")
                    + localPlayer.receivedMessages.get(localChatSeen).getString());
        return out;
    }

    /** Takes one input line; a tick follows each input so that its messages are handled. */
    public void input(String line) {
        String[] a = line.trim().split("\\s+", 2);
        String args = a.length > 1 ? a[1] : "";
        String[] n = args.split("\\s+");
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "tick" -> tick(args.isEmpty() ? 1 : Integer.parseInt(args));
            case "key" -> {
                if (args.equalsIgnoreCase("open")) client.pressKeyMapping("key.rkdcommander.open");
                else {
                    // Held for one frame, as keys the map reads while drawing (WASD, QERF) need.
                    client.keyDown(keyCode(args));
                    client.render();
                    client.keyUp(keyCode(args));
                }
            }
            case "type" -> client.typeText(args);
            case "click" -> client.mouseClick(Double.parseDouble(n[0]), Double.parseDouble(n[1]),
                    n.length > 2 && n[2].equalsIgnoreCase("right") ? 1 : 0);
            case "drag" -> client.mouseDrag(Double.parseDouble(n[0]), Double.parseDouble(n[1]),
                    Double.parseDouble(n[2]), Double.parseDouble(n[3]), 0);
            case "scroll" -> client.mouseScroll(Double.parseDouble(n[0]), Double.parseDouble(n[1]),
                    Double.parseDouble(n[2]));
            case "use" -> {
                localPlayer.useItem(InteractionHand.MAIN_HAND);
                player.useItem(InteractionHand.MAIN_HAND);
            }
            case "" -> { }
            default -> throw new IllegalArgumentException("unknown input: " + line);
        }
        if (!a[0].equalsIgnoreCase("tick")) tick(1);
    }

    /** GLFW key codes by name (A-Z, 0-9 and the named keys the mod reads). */
    static int keyCode(String name) {
        String k = name.toUpperCase(Locale.ROOT);
        if (k.length() == 1 && Character.isLetterOrDigit(k.charAt(0))) return k.charAt(0);
        return switch (k) {
            case "SPACE" -> 32;
            case "ESCAPE", "ESC" -> 256;
            case "ENTER" -> 257;
            case "TAB" -> 258;
            case "BACKSPACE" -> 259;
            case "DELETE" -> 261;
            case "RIGHT" -> 262;
            case "LEFT" -> 263;
            case "DOWN" -> 264;
            case "UP" -> 265;
            case "PAGE_UP", "PGUP" -> 266;
            case "PAGE_DOWN", "PGDN" -> 267;
            case "HOME" -> 268;
            case "END" -> 269;
            default -> throw new IllegalArgumentException("unknown key: " + name);
        };
    }

    /** Runs the host on the world folder given (a temporary one by default), reading input until EOF. */
    public static void main(String[] args) throws IOException {
        Path world = args.length > 0 ? Path.of(args[0]) : Files.createTempDirectory("rkd-world");
        Path game = args.length > 1 ? Path.of(args[1]) : world.resolveSibling(world.getFileName() + "-game");
        PrintStream out = System.out;
        ExampleHost host = start(world, game);
        out.println("world " + world.toAbsolutePath() + " -- input: tick N | key NAME|open | type TEXT"
                + " | click X Y [right] | drag X1 Y1 X2 Y2 | scroll X Y AMOUNT | use");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            out.println("> " + line);
            try {
                host.input(line);
            } catch (RuntimeException e) {
                out.println("error: " + e.getMessage());
                continue;
            }
            var screen = host.client.f_91080_;
            out.println("[screen " + (screen == null ? "none" : screen.getClass().getSimpleName()) + "]");
            for (String s : host.screenText()) out.println("  " + s);
            for (String s : host.newMessages()) out.println(s);
        }
        host.stop();
        out.println("stopped; world saved in " + world.toAbsolutePath());
    }
}
