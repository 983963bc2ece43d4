/*
 * Loads the mod once as a dedicated server, registers its commands into one shared dispatcher, and
 * runs /osg command strings at a chosen permission level, collecting the feedback lines. Status
 * reports the packs found by the last reload, not the folder's current contents, so tests run "osg
 * reload" before checking it. Each test starts with an empty pack folder and the server dist,
 * because one test switches the dist to the client.
 */
package com.mellerex.ssg.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mellerex.ssg.GameProcess;
import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /osg as a dedicated server loads the mod and registers its commands. */
class OSGCommandsTest {

    @TempDir
    static Path dir;
    private static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();

    @BeforeAll
    static void startServer() throws Exception {
        ModLoader.load(Dist.DEDICATED_SERVER, dir, "com.mellerex.ssg.OSGMod");
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(DISPATCHER));
    }

    @BeforeEach
    void noPacks() throws IOException {
        // The client test sets the dist to CLIENT, and test order is not fixed, so it is reset
        // before each test.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        GameProcess.delete(dir.resolve("server_gunpacks"));
    }

    private static List<String> run(String command, int level) {
        List<String> feedback = new ArrayList<>();
        // Feedback lines are collected in the order the command sends them.
        DISPATCHER.execute(command, new CommandSourceStack(level, feedback::add));
        return feedback;
    }

    @Test
    void statusListsTheServerPacksOrSaysThereAreNone() throws Exception {
        // A reload at level 2 first drops any packs found by an earlier test.
        run("osg reload", 2);
        assertEquals(List.of("The server has no gun packs."), run("osg status", 0));

        GameProcess.pack(dir.resolve("server_gunpacks/rifles"), "rifles", "data/rifles/guns/ak47.json", "{}");
        run("osg reload", 2);
        // The 2 files are gunpack.meta.json and ak47.json, and a pack of a few bytes shows as 0
        // MB.
        assertEquals(List.of("The server has 1 gun pack(s):", " - rifles (namespace rifles, 2 files, 0 MB)"), run("osg status", 0));
    }

    @Test
    void reloadReportsTheNewCountAndIsRefusedBelowLevelTwo() throws Exception {
        assertEquals(List.of("Gun packs reloaded: 0 pack(s)."), run("osg reload", 2));
        GameProcess.pack(dir.resolve("server_gunpacks/pistols.zip"), "pistols", "data/pistols/guns/glock.json", "{}");
        assertEquals(List.of("Gun packs reloaded: 1 pack(s)."), run("osg reload", 2));

        // In this dispatcher, a literal whose requirement the source fails is treated as unknown,
        // and execute throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> run("osg reload", 1));
    }

    @Test
    void onTheClientStatusListsMemoryPacksAndReloadIsForServersOnly() {
        FMLEnvironment.dist = Dist.CLIENT;
        assertEquals(List.of("No gun packs are loaded from the server."), run("osg status", 0));
        // Even at level 4 the reload is turned away with a message rather than an exception, so
        // the refusal on the client depends on the dist, not on permission.
        assertEquals(List.of("This command is only for servers."), run("osg reload", 4));
    }
}
