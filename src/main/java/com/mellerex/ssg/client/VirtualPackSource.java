/*
 * Offers the client one combined resource pack built from whatever memory packs ClientPackManager
 * holds at the moment this source is asked. All of them go into a single DelegatingPackResources
 * with id "osg_resources", which is wrapped in a Pack placed at the top of the order.
 */
package com.mellerex.ssg.client;

import com.mellerex.ssg.OSGMod;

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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.resource.DelegatingPackResources;

@OnlyIn(Dist.CLIENT)
public enum VirtualPackSource implements RepositorySource {
    INSTANCE;

    @Override
    @SuppressWarnings("UnstableApiUsage")
    public void m_7686_(Consumer<Pack> consumer) {
        List<MemoryPackResources> loaded = ClientPackManager.INSTANCE.getLoadedPacks();
        // With nothing loaded, no pack is offered at all, not even an empty one.
        if (loaded.isEmpty()) return;

        OSGMod.LOGGER.info("VirtualPackSource: providing {} memory pack(s)", loaded.size());

        // Copied into a list typed as PackResources, as the delegating constructor takes.
        List<PackResources> packs = new ArrayList<>(loaded);
        PackType type = PackType.CLIENT_RESOURCES;
        PackResources delegating = new DelegatingPackResources(
            "osg_resources",
            false,
            new PackMetadataSection(
                Component.m_237113_("OSG Virtual Gunpacks"),
                SharedConstants.m_183709_().m_264084_(type)
            ),
            packs
        );

        // The factory ignores the id it is given and returns the same delegating instance each
        // time.
        Pack pack = Pack.m_245429_(
            "osg_resources",
            Component.m_237113_("OSG Virtual Gunpacks"),
            true,
            id -> delegating,
            type,
            Pack.Position.TOP,
            PackSource.f_10528_
        );

        consumer.accept(pack);
    }
}
