/*
 * Sets up the mod when Forge constructs it. The constructor registers the common config spec and
 * warns when the tacz mod is absent, though loading still continues. It then initialises
 * networking and commands for both sides, and branches on the physical distribution. A dedicated
 * server starts GunPackServerManager and offers ServerPackSource for server data packs. A client
 * starts GunPackReloadHandler and offers VirtualPackSource. A singleplayer game runs as CLIENT, so
 * its integrated server never takes the server branch.
 */
package com.mellerex.ssg;

import com.mellerex.ssg.client.GunPackReloadHandler;
import com.mellerex.ssg.client.VirtualPackSource;
import com.mellerex.ssg.command.OSGCommands;
import com.mellerex.ssg.config.ServerConfig;
import com.mellerex.ssg.network.NetworkHandler;
import com.mellerex.ssg.server.GunPackServerManager;
import com.mellerex.ssg.server.ServerPackSource;

import net.minecraft.server.packs.PackType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(OSGMod.MOD_ID)
public class OSGMod {

    public static final String MOD_ID = "osg";
    public static final Logger LOGGER = LoggerFactory.getLogger("OnlyServerGunpacks");
    public OSGMod() {
        // Registered as COMMON, so ServerConfig.SPEC is loaded on both client and dedicated
        // server.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ServerConfig.SPEC);
        // Only logs a warning, so every later step still runs without tacz.
        if (!ModList.get().isLoaded("tacz")) {
            LOGGER.warn("TACZ not found! OSG requires TACZ to function.");
        }
        NetworkHandler.init();
        OSGCommands.init();
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) {
            LOGGER.info("OSG server-side initialized — gunpack distribution active");
            GunPackServerManager.INSTANCE.init();
            // AddPackFindersEvent is dispatched on the mod event bus, so the listener goes there
            // and not on the Forge event bus.
            FMLJavaModLoadingContext.get().getModEventBus().addListener(
                    this::onServerAddPackFinders);
        }
        if (FMLEnvironment.dist == Dist.CLIENT) {
            LOGGER.info("OSG client-side initialized — ready to receive gunpacks");
            GunPackReloadHandler.init();
            // Register virtual pack source so Minecraft's resource tree includes
            // our memory packs after client reload
            FMLJavaModLoadingContext.get().getModEventBus().addListener(
                    this::onClientAddPackFinders);
        }

    }

    private void onClientAddPackFinders(AddPackFindersEvent event) {
        // No pack type check here, unlike the server handler, so VirtualPackSource is added for
        // every pack type the event is fired for.
        event.addRepositorySource(VirtualPackSource.INSTANCE);
        LOGGER.info("OSG: VirtualPackSource registered for client memory packs");
    }

    private void onServerAddPackFinders(AddPackFindersEvent event) {
        // Other pack types fire the same event, and they are skipped so ServerPackSource only
        // feeds data packs.
        if (event.getPackType() == PackType.SERVER_DATA) {
            event.addRepositorySource(ServerPackSource.INSTANCE);
            LOGGER.info("OSG: ServerPackSource registered for server gunpack data");
        }
    }
}
