/*
 * Loads the mod with one pack as a dedicated server, sends a player through the login and logout
 * events, then asks the garbage collector to run until a weak reference to that player clears. A
 * reference that stays set means something still holds the player after logout.
 */
package com.mellerex.ssg.server;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.mellerex.ssg.GameProcess;
import com.mojang.authlib.GameProfile;

import java.lang.ref.WeakReference;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The manager on a dedicated server with a pack, driven by the game's player events. */
class GunPackServerManagerTest {

    @Test
    void aPlayerWhoLeftIsNotKept(@TempDir Path dir) throws Exception {
        GameProcess.pack(dir.resolve("server_gunpacks/rifles"), "rifles", "data/rifles/guns/ak47.json", "{}");
        ModLoader.load(Dist.DEDICATED_SERVER, dir, "com.mellerex.ssg.OSGMod");

        // The player is created inside a helper method so that no local variable in this frame
        // keeps it reachable.
        WeakReference<ServerPlayer> left = joinAndLeave();
        // System.gc is only a request, so it is repeated up to 50 times, 20 ms apart, about one
        // second in all.
        for (int i = 0; i < 50 && left.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(left.get());
    }

    private static WeakReference<ServerPlayer> joinAndLeave() {
        ServerPlayer player = new ServerPlayer(new GameProfile("Steve"), null, "survival");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        return new WeakReference<>(player);
    }
}
