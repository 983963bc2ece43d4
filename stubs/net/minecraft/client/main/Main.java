// Stand-in for the game client's start (not the real game):
//   --gameDir DIR --name PLAYER [--server HOST:PORT] --mods CLASS[,CLASS...]
// It constructs the mods as a client, posts AddPackFindersEvent for client resources, and joins the
// server, or without --server a single-player world of its own. Then every 50 ms it runs its queued
// tasks, posts the client tick and the overlay event, and prints the screen's text lines when they
// change. A typed "/command" goes to the server; "quit" leaves.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;

public class Main {
    private static volatile boolean leaving;

    public static void main(String[] args) throws Exception {
        Map<String, String> options = ModLoader.options(args);
        ModLoader.load(Dist.CLIENT, Path.of(options.getOrDefault("gameDir", ".")), options.get("mods").split(","));
        List<RepositorySource> sources = new ArrayList<>();
        FMLJavaModLoadingContext.get().getModEventBus().post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, sources::add));
        Minecraft mc = new Minecraft(sources);

        String address = options.get("server");
        if (address == null) {
            // Without --server, this stub starts its own integrated server on a daemon thread and
            // joins it, unlike the real client, which opens its title screen.
            MinecraftServer integrated = new MinecraftServer(0, 4, "survival");
            Thread serverThread = new Thread(integrated::run, "integrated-server");
            serverThread.setDaemon(true);
            serverThread.start();
            address = "127.0.0.1:" + integrated.port();
        }
        String host = address.substring(0, address.lastIndexOf(':'));
        int port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
        Connection connection = new Connection(new Socket(InetAddress.getByName(host), port));
        String name = options.getOrDefault("name", "Player");
        connection.send("login", name.getBytes(StandardCharsets.UTF_8));
        connection.listen((kind, data) -> {
            if (kind.equals("chat")) System.out.println("[chat] " + new String(data, StandardCharsets.UTF_8));
            else NetworkRegistry.receive(kind, data, new NetworkEvent.Context(mc::execute, null));
        }, () -> mc.execute(Main::leave));
        mc.connection = connection;
        mc.f_91074_ = new Player(new GameProfile(name));
        mc.f_91067_.grabMouse();
        System.out.println("[client] " + name + " joined " + address);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());

        Thread console = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.trim().equals("quit")) mc.execute(Main::leave);
                    else if (line.startsWith("/") && mc.connection != null) mc.connection.send("command", line.substring(1).getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "client-console");
        console.setDaemon(true);
        console.start();

        String screen = "";
        while (mc.runTasks() || !leaving) {
            for (TickEvent.Phase phase : TickEvent.Phase.values()) MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(phase));
            GuiGraphics graphics = new GuiGraphics();
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(graphics));
            String drawn = String.join(" | ", graphics.lines());
            if (!drawn.equals(screen)) System.out.println("[screen] " + (drawn.isEmpty() ? "(no text)" : drawn));
            screen = drawn;
            Thread.sleep(50);
        }
        System.out.println("[client] left");
        // Here the process exits once the player has left and the task queue is empty, unlike the
        // real client, which stays open and returns to its menus.
        System.exit(0);
    }

    /** Leaves the server: posts LoggingOut and closes the connection; the client ends once its tasks are done. */
    private static void leave() {
        Minecraft mc = Minecraft.m_91087_();
        if (leaving) return;
        leaving = true;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        mc.f_91074_ = null;
        if (mc.connection != null) mc.connection.close();
        mc.connection = null;
    }
}
