/*
 * An example addon for the osg API; not part of the mod. It offers the gun pack in the folder
 * <game dir>/addon_gunpack as an external pack, takes the pack ids named in its setting
 * "excludedPacks" (config/osg_example-common.toml, comma-separated) out of what each player gets,
 * and logs each pack sent by the server and received by the client. It registers its pack in its
 * constructor, so it is loaded before osg, whose first scan collects the external packs.
 */
package com.example.osgaddon;

import com.mellerex.ssg.api.ExternalPackRegistry;
import com.mellerex.ssg.api.GunPackEvent;
import com.mellerex.ssg.api.IExternalPackProvider;
import com.mellerex.ssg.util.GunPackValidator;
import com.tacz.guns.resource.PackMeta;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("osg_example")
public class ExampleAddon {

    private static final Logger LOGGER = LoggerFactory.getLogger("OSG-ExampleAddon");
    private static final ForgeConfigSpec SPEC;
    private static final ForgeConfigSpec.ConfigValue<String> EXCLUDED_PACKS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        EXCLUDED_PACKS = builder
            .comment("Comma-separated ids of gun packs that players do not get")
            .define("excludedPacks", "");
        SPEC = builder.build();
    }

    public ExampleAddon() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SPEC);
        ExternalPackRegistry.register(ExampleAddon::readPack);
        MinecraftForge.EVENT_BUS.register(this);
    }

    /** The folder's files keyed by their path in it, as one pack named after the folder. */
    private static List<IExternalPackProvider.ExternalPack> readPack() {
        Path dir = FMLPaths.GAMEDIR.get().resolve("addon_gunpack");
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> walk = Files.walk(dir)) {
            PackMeta meta = GunPackValidator.readMetaFromDir(dir);
            if (!GunPackValidator.isValid(meta)) return List.of();
            Map<String, byte[]> files = new LinkedHashMap<>();
            for (Path file : walk.filter(Files::isRegularFile).toList()) {
                files.put(dir.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
            }
            return List.of(new IExternalPackProvider.ExternalPack("addon_gunpack", meta.getName(), files));
        } catch (IOException e) {
            LOGGER.error("Failed to read {}", dir, e);
            return List.of();
        }
    }

    @SubscribeEvent
    public void onPrePackFilter(GunPackEvent.PrePackFilter event) {
        List<String> excluded = List.of(EXCLUDED_PACKS.get().trim().split("\\s*,\\s*"));
        event.setPackIds(event.getPackIds().stream().filter(id -> !excluded.contains(id)).toList());
    }

    @SubscribeEvent
    public void onPackSent(GunPackEvent.ServerPackSent event) {
        LOGGER.info("Sent pack '{}' to {}", event.getPackId(), event.getPlayer().m_36316_().getName());
    }

    @SubscribeEvent
    public void onPackReceived(GunPackEvent.ClientPackReceived event) {
        LOGGER.info("Received pack '{}' (namespace {}, {} files)",
                event.getPackId(), event.getNamespace(), event.getFileCount());
    }
}
