/*
 * Defines the events around gunpack delivery: a pre-filter whose pack id list listeners may
 * replace, a notice that one pack was sent to one player, and a notice that the client unpacked a
 * pack. Each is a static nested class extending Event directly, not GunPackEvent. A listener
 * therefore subscribes to the nested type it wants. ClientPackManager posts ClientPackReceived
 * after a pack is loaded into memory.
 */
package com.mellerex.ssg.api;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class GunPackEvent extends Event {

    public static class PrePackFilter extends Event {
        private final ServerPlayer player;
        /**
         * Not final, because setPackIds replaces the whole list; whoever posts the event has to
         * read getPackIds afterwards to see a listener's choice.
         */
        private List<String> packIds;

        public PrePackFilter(ServerPlayer player, List<String> packIds) {
            this.player = player;
            this.packIds = packIds;
        }

        public ServerPlayer getPlayer() { return player; }
        public List<String> getPackIds() { return packIds; }
        public void setPackIds(List<String> packIds) { this.packIds = packIds; }
    }

    public static class ServerPackSent extends Event {
        private final ServerPlayer player;
        private final String packId;

        public ServerPackSent(ServerPlayer player, String packId) {
            this.player = player;
            this.packId = packId;
        }

        public ServerPlayer getPlayer() { return player; }
        public String getPackId() { return packId; }
    }

    public static class ClientPackReceived extends Event {
        private final String packId;
        private final String namespace;
        private final int fileCount;

        public ClientPackReceived(String packId, String namespace, int fileCount) {
            this.packId = packId;
            this.namespace = namespace;
            this.fileCount = fileCount;
        }

        public String getPackId() { return packId; }
        public String getNamespace() { return namespace; }
        public int getFileCount() { return fileCount; }
    }
}
