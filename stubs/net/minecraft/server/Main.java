// Stand-in for the dedicated server's start (not the real game):
//   --gameDir DIR --port N --mods CLASS[,CLASS...]
// It constructs the mods as a dedicated server, posts AddPackFindersEvent for server data and prints
// each data pack it then has, then serves players, in the game mode that "gamemode" of the game
// directory's server.properties names (survival by default). Each console line runs as a command at
// permission level 4; "stop" ends it.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

public class Main {
    public static void main(String[] args) throws Exception {
        Map<String, String> options = ModLoader.options(args);
        ModLoader.load(Dist.DEDICATED_SERVER, Path.of(options.getOrDefault("gameDir", ".")), options.get("mods").split(","));
        List<RepositorySource> sources = new ArrayList<>();
        FMLJavaModLoadingContext.get().getModEventBus().post(new AddPackFindersEvent(PackType.SERVER_DATA, sources::add));
        sources.forEach(source -> source.m_7686_(pack -> System.out.println("[server] data pack " + pack.describe())));

        Properties properties = new Properties();
        Path propertiesFile = FMLPaths.GAMEDIR.get().resolve("server.properties");
        if (Files.exists(propertiesFile)) {
            try (Reader reader = Files.newBufferedReader(propertiesFile)) {
                properties.load(reader);
            }
        }
        MinecraftServer server = new MinecraftServer(Integer.parseInt(options.getOrDefault("port", "25565")), 0,
                properties.getProperty("gamemode", "survival"));
        Thread console = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.isBlank()) continue;
                    if (line.trim().equals("stop")) System.exit(0);
                    String command = line.trim();
                    server.execute(() -> server.runCommand(command,
                            new CommandSourceStack(4, feedback -> System.out.println("[server] " + feedback))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "server-console");
        console.setDaemon(true);
        console.start();
        server.run();
    }
}
