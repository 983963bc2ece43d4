// Stand-in for Minecraft's server (not the real game): no world. It posts RegisterCommandsEvent,
// accepts players on a loopback port, posts PlayerLoggedInEvent for each, carries their packets and
// runs commands, all queued to one main thread, and posts PlayerLoggedOutEvent when one leaves.
// Players join in the game mode it is given and their commands run at the level it is given: 0 on a
// dedicated server, 4 in single player.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;

public class MinecraftServer {
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final ServerSocket socket;
    /**
     * One level for every player's commands here, where the game takes each player's level from
     * the server's operator list.
     */
    private final int playerPermissionLevel;
    private final String gameMode;

    public MinecraftServer(int port, int playerPermissionLevel, String gameMode) throws IOException {
        this.playerPermissionLevel = playerPermissionLevel;
        this.gameMode = gameMode;
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("[server] listening on 127.0.0.1:" + socket.getLocalPort());
        Thread acceptor = new Thread(this::acceptPlayers, "server-acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() { return socket.getLocalPort(); }

    public void execute(Runnable task) { tasks.add(task); }

    /** The main thread: runs queued work until the process ends. */
    public void run() {
        while (true) {
            try {
                tasks.take().run();
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void runCommand(String line, CommandSourceStack source) {
        try {
            commands.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (IllegalArgumentException e) {
            source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(e.getMessage()), false);
        }
    }

    private void acceptPlayers() {
        while (true) {
            try {
                Socket client = socket.accept();
                Connection connection = new Connection(client);
                ServerPlayer[] player = {null};
                connection.listen((kind, data) -> {
                    String text = new String(data, StandardCharsets.UTF_8);
                    if (kind.equals("login")) {
                        player[0] = new ServerPlayer(new GameProfile(text), connection, gameMode);
                        execute(() -> {
                            System.out.println("[server] " + text + " joined");
                            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player[0]));
                        });
                    } else if (kind.equals("command")) {
                        execute(() -> runCommand(text, new CommandSourceStack(playerPermissionLevel,
                                feedback -> connection.send("chat", feedback.getBytes(StandardCharsets.UTF_8)))));
                    } else {
                        NetworkRegistry.receive(kind, data, new NetworkEvent.Context(this::execute, player[0]));
                    }
                }, () -> execute(() -> {
                    if (player[0] == null) return;
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player[0]));
                    player[0].remove();
                    System.out.println("[server] " + player[0].m_36316_().getName() + " left");
                }));
            } catch (IOException e) {
                return;
            }
        }
    }
}
