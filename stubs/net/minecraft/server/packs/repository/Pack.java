// Stand-in for Minecraft's pack entry (not the real game): created only when its resources hold
// "pack" metadata, as the game does; describe() is the line the stand-in's runners print for it.
package net.minecraft.server.packs.repository;

import java.util.TreeSet;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;

public class Pack {
    public enum Position { TOP, BOTTOM }

    @FunctionalInterface
    public interface ResourcesSupplier {
        PackResources open(String id);
    }

    private final String id;
    private final ResourcesSupplier resources;
    private final PackType type;

    private Pack(String id, ResourcesSupplier resources, PackType type) {
        this.id = id;
        this.resources = resources;
        this.type = type;
    }

    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources,
            PackType type, Position position, PackSource source) {
        try (PackResources opened = resources.open(id)) {
            return opened.m_5550_(PackMetadataSection.TYPE) == null ? null : new Pack(id, resources, type);
        }
    }

    public PackResources open() { return resources.open(id); }

    /** The pack's id and, per namespace, the number of resources that it lists. */
    public String describe() {
        StringBuilder line = new StringBuilder(id).append(':');
        try (PackResources opened = open()) {
            for (String namespace : new TreeSet<>(opened.m_5698_(type))) {
                int[] count = {0};
                opened.m_8031_(type, namespace, "", (location, resource) -> count[0]++);
                line.append(' ').append(namespace).append('=').append(count[0]);
            }
        }
        return line.toString();
    }
}
