// Stand-in for Forge's network event context (not the real library): work is queued to the main
// thread of the side that received the packet; the sender is the player of the connection that
// carried it, null on the client.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private final Executor mainThread;
        private final ServerPlayer sender;

        public Context(Executor mainThread, @Nullable ServerPlayer sender) {
            this.mainThread = mainThread;
            this.sender = sender;
        }

        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> future = CompletableFuture.runAsync(work, mainThread);
            future.exceptionally(e -> { e.printStackTrace(); return null; });
            return future;
        }

        @Nullable
        public ServerPlayer getSender() { return sender; }

        public void setPacketHandled(boolean handled) {}
    }
}
