/*
 * Offers the in-memory gun packs to the server's data-pack repository. Each ServerGunPack becomes
 * a MemoryPackResources named "osg/" plus its id, carrying the pack's namespace and file map. All
 * of them are bundled into one delegating resource whose metadata uses the current server data
 * format. That bundle is offered as a single pack with the fixed id "osg_server_resources" at the
 * BOTTOM position, and nothing is offered when there are no packs.
 */
package com.mellerex.ssg.server;

import com.mellerex.ssg.OSGMod;
import com.mellerex.ssg.client.MemoryPackResources;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.SharedConstants;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraftforge.resource.DelegatingPackResources;

/**
 * Server-side pack source that injects in-memory gunpack resources into
 * TACZ's data reload phase.
 */
public enum ServerPackSource implements RepositorySource {
    INSTANCE;

    @Override
    public void m_7686_(Consumer<Pack> consumer) {
        // The list must already be set by GunPackServerManager.init; it is read on every call, so
        // after reloadPacks the next repository scan sees the new packs.
        List<ServerGunPack> serverPacks = GunPackServerManager.INSTANCE.getServerPacks();
        if (serverPacks.isEmpty()) return;

        OSGMod.LOGGER.info("ServerPackSource: registering {} gunpack(s) for TACZ data loading",
                serverPacks.size());

        List<PackResources> packs = new ArrayList<>();
        for (ServerGunPack serverPack : serverPacks) {
            MemoryPackResources memPack = new MemoryPackResources(
                    "osg/" + serverPack.packId(),
                    serverPack.namespace(),
                    serverPack.files());
            packs.add(memPack);
        }

        PackType type = PackType.SERVER_DATA;
        DelegatingPackResources delegating = new DelegatingPackResources(
                "osg_server_resources",
                false,
                new PackMetadataSection(
                        Component.m_237113_("OSG Server Gunpacks"),
                        SharedConstants.m_183709_().m_264084_(type)),
                packs);

        Pack pack = Pack.m_245429_(
                "osg_server_resources",
                Component.m_237113_("OSG Server Gunpacks"),
                true,
                id -> delegating,
                type,
                Pack.Position.BOTTOM,
                PackSource.f_10528_);

        consumer.accept(pack);
    }
}
