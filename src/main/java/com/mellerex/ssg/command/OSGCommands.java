/*
 * Adds the /osg command tree once init has registered an instance on the Forge event bus, so init
 * must run before commands are registered. "reload" is limited to sources passing m_6761_(2).
 * Outside the client distribution it reloads the GunPackServerManager packs and then all TaCZ
 * packs. "status" has no such check and lists either the client's memory packs or the server's
 * packs, depending on FMLEnvironment.dist. Every reply is sent as a translation key with
 * arguments.
 */
package com.mellerex.ssg.command;

import com.mellerex.ssg.OSGMod;
import com.mellerex.ssg.client.ClientPackManager;
import com.mellerex.ssg.client.MemoryPackResources;
import com.mellerex.ssg.server.GunPackServerManager;
import com.mellerex.ssg.server.ServerGunPack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.tacz.guns.resource.CommonAssetsManager;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class OSGCommands {

    public static void init() {
        MinecraftForge.EVENT_BUS.register(new OSGCommands());
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(Commands.m_82127_("osg")
            .then(Commands.m_82127_("reload")
                .requires(source -> source.m_6761_(2))
                .executes(this::reloadPacks))
            .then(Commands.m_82127_("status")
                .executes(this::showStatus)));
    }

    private int reloadPacks(CommandContext<CommandSourceStack> ctx) {
        // On the client distribution nothing is reloaded; the reply is only a notice, and the
        // command still returns 1.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ctx.getSource().m_288197_(
                () -> Component.m_237115_("osg.reload.server_only"), false);
            return 1;
        }

        GunPackServerManager.INSTANCE.reloadPacks();
        // The count is taken after the server reload so messages report the new pack total, even
        // when the TaCZ step then fails.
        int count = GunPackServerManager.INSTANCE.getServerPacks().size();

        // reload all TaCZ packs; a failure is logged and reported instead of the success message
        try {
            CommonAssetsManager.reloadAllPack();
        } catch (Exception e) {
            OSGMod.LOGGER.error("Failed to reload TaCZ packs", e);
            ctx.getSource().m_81352_(Component.m_237110_("osg.reload.failed", count));
            // Returning 0 marks the command as failed, yet the server packs stay reloaded.
            return 0;
        }

        ctx.getSource().m_288197_(
            () -> Component.m_237110_("osg.reload.success", count), true);
        return 1;
    }

    private int showStatus(CommandContext<CommandSourceStack> ctx) {
        if (FMLEnvironment.dist == Dist.CLIENT) {
            showClientStatus(ctx);
        } else {
            showServerStatus(ctx);
        }
        return 1;
    }

    private void showClientStatus(CommandContext<CommandSourceStack> ctx) {
        List<MemoryPackResources> packs = ClientPackManager.INSTANCE.getLoadedPacks();
        if (packs.isEmpty()) {
            ctx.getSource().m_288197_(
                () -> Component.m_237115_("osg.status.no_packs"), false);
            return;
        }

        // Header first, then one line per pack with its m_5542_ value and namespace.
        ctx.getSource().m_288197_(
            () -> Component.m_237110_("osg.status.header", packs.size()), false);
        for (MemoryPackResources pack : packs) {
            ctx.getSource().m_288197_(
                () -> Component.m_237110_("osg.status.entry",
                    pack.m_5542_(), pack.getNamespace()), false);
        }
    }

    private void showServerStatus(CommandContext<CommandSourceStack> ctx) {
        List<ServerGunPack> packs =
            GunPackServerManager.INSTANCE.getServerPacks();
        if (packs.isEmpty()) {
            ctx.getSource().m_288197_(
                () -> Component.m_237115_("osg.status.server_no_packs"), false);
            return;
        }

        ctx.getSource().m_288197_(
            () -> Component.m_237110_("osg.status.server_header", packs.size()), false);
        for (ServerGunPack pack : packs) {
            // Size is shown in whole megabytes by integer division: 1,572,864 bytes shows 1, and
            // anything under 1,048,576 bytes shows 0.
            ctx.getSource().m_288197_(
                () -> Component.m_237110_("osg.status.server_entry",
                    pack.packId(), pack.namespace(),
                    pack.fileCount(), pack.totalBytes() / (1024 * 1024)), false);
        }
    }
}
