/*
 * A single-method hook that receives a player and pack ids and returns a list of pack ids for that
 * player.
 */
package com.mellerex.ssg.api;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

@FunctionalInterface
public interface IGunPackProvider {
    List<String> filterPacks(ServerPlayer player, List<String> packIds);
}
