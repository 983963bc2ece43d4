// Stand-in for Minecraft's client (not the real game): the local player, the connection to the
// server, a queue of tasks for the main thread, and a resource reload that asks the client's pack
// sources for their packs again and prints each.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.network.Connection;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static Minecraft instance;

    public volatile Player f_91074_;
    public final MouseHandler f_91067_ = new MouseHandler();
    public final Font f_91062_ = new Font();
    public volatile Connection connection;
    private final Window window = new Window();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<RepositorySource> packSources;

    public Minecraft(List<RepositorySource> packSources) {
        this.packSources = packSources;
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }

    public Window m_91268_() { return window; }

    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks on the calling (main) thread; returns false when there were none. */
    public boolean runTasks() {
        boolean ran = false;
        for (Runnable task; (task = tasks.poll()) != null; ran = true) {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return ran;
    }

    public CompletableFuture<Void> m_91391_() {
        CompletableFuture<Void> reloaded = new CompletableFuture<>();
        execute(() -> {
            try {
                System.out.println("[client] resources reloaded");
                packSources.forEach(source -> source.m_7686_(pack -> System.out.println("[client] resource pack " + pack.describe())));
                reloaded.complete(null);
            } catch (RuntimeException e) {
                reloaded.completeExceptionally(e);
            }
        });
        return reloaded;
    }
}
