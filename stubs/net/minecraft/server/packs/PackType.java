// Stand-in for Minecraft's pack types (not the real game).
package net.minecraft.server.packs;

public enum PackType { CLIENT_RESOURCES, SERVER_DATA }
