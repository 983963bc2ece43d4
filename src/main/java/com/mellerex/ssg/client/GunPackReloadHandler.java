/*
 * Drives the client side of the download. On login it makes a fresh RSA key pair and sends the
 * public key in a handshake. While ClientPackManager reports a download, the tick handler releases
 * the mouse grab and the render handler cancels the GUI overlays, drawing a full-screen progress
 * view from the manager's two overlay lines instead. When all packs have arrived, or on logout
 * after server packs were used, triggerReload reloads resources. It then ends the download state
 * and, on success, sends ClientReadyPacket.
 */
package com.mellerex.ssg.client;

import com.mellerex.ssg.OSGMod;
import com.mellerex.ssg.network.C2S.ClientHandshakePacket;
import com.mellerex.ssg.network.C2S.ClientReadyPacket;
import com.mellerex.ssg.network.NetworkHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

@OnlyIn(Dist.CLIENT)
public class GunPackReloadHandler {

    public static void init() {
        // Registers an instance because the @SubscribeEvent methods are not static.
        MinecraftForge.EVENT_BUS.register(new GunPackReloadHandler());
    }
    public static void triggerNow() { triggerReload(); }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Acts once per tick, only in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        if (!ClientPackManager.INSTANCE.isDownloading()) return;
        // Release the mouse grab while the download overlay is active
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91067_.m_91600_()) {
            mc.f_91067_.m_91602_();
        }
    }

    @SubscribeEvent
    public void onClientLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        // Always send a fresh handshake on join, even if packs from a previous session are still marked
        OSGMod.LOGGER.info("Player joined server — sending RSA handshake");

        ClientPackManager.INSTANCE.initRSA();
        byte[] publicKeyBytes = ClientPackManager.INSTANCE.getRsaPublicKeyBytes();
        NetworkHandler.sendToServer(new ClientHandshakePacket(publicKeyBytes));
    }

    @SubscribeEvent
    public void onClientDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        // Skips the clear and reload when this session never received server packs.
        if (!ClientPackManager.INSTANCE.hasServerPacks()) return;

        ClientPackManager.INSTANCE.clearAll();
        OSGMod.LOGGER.info("Player disconnected from server — clearing memory packs and reloading...");
        triggerReload();
    }

    @SubscribeEvent
    public void onRenderOverlay(RenderGuiOverlayEvent.Pre event) {
        if (!ClientPackManager.INSTANCE.isDownloading()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // The Pre event fires once for each overlay, so every overlay is cancelled and this
        // full-screen view is drawn in its place.
        event.setCanceled(true);

        GuiGraphics gfx = event.getGuiGraphics();
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();

        // Background
        ResourceLocation BG = new ResourceLocation("textures/gui/options_background.png");
        gfx.m_280163_(BG, 0, 0, 0.0F, 0.0F, w, h, 32, 32);

        // Darkened overlay
        gfx.m_280509_(0, 0, w, h, 0x80101010);

        // Line 1: overall progress
        String line1 = ClientPackManager.INSTANCE.getOverlayLine1();
        if (line1.isEmpty()) line1 = Component.m_237110_("osg.download.line1", 0, 0).getString();
        Component msg1 = Component.m_237113_(line1);
        int x1 = (w - mc.f_91062_.m_92852_(msg1)) / 2;
        gfx.m_280430_(mc.f_91062_, msg1, x1, h / 2 - 14, 0xFFFFFF);

        // Line 2: current pack, speed and size
        String line2 = ClientPackManager.INSTANCE.getOverlayLine2();
        if (!line2.isEmpty()) {
            Component msg2 = Component.m_237113_(line2);
            int x2 = (w - mc.f_91062_.m_92852_(msg2)) / 2;
            gfx.m_280430_(mc.f_91062_, msg2, x2, h / 2 + 4, 0xFFFFFF);
        }
    }

    private static void triggerReload() {
        OSGMod.LOGGER.info("Triggering async resource reload...");
        // Success and failure both end the download state and clear the overlay, but only success
        // sends ClientReadyPacket.
        Minecraft.m_91087_().m_91391_().thenRun(() -> {
            ClientPackManager.INSTANCE.setDownloadComplete();
            NetworkHandler.sendToServer(new ClientReadyPacket());
            OSGMod.LOGGER.info("OSG: resource reload completed, sent ready packet");
        }).exceptionally(e -> {
            ClientPackManager.INSTANCE.setDownloadComplete();
            OSGMod.LOGGER.error("Failed to reload resources", e);
            return null;
        });
    }
}
