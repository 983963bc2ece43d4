// Stand-in for Forge's delegating pack (not the real library): one pack that serves each call from
// the packs it delegates to, with the metadata it was given.
package net.minecraftforge.resource;

import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.AbstractPackResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.server.packs.resources.IoSupplier;

public class DelegatingPackResources extends AbstractPackResources {
    private final PackMetadataSection packMeta;
    private final List<PackResources> delegates;

    public DelegatingPackResources(String packId, boolean isBuiltin, PackMetadataSection packMeta, List<PackResources> packs) {
        super(packId, isBuiltin);
        this.packMeta = packMeta;
        this.delegates = packs;
    }

    @Override
    public IoSupplier<InputStream> m_8017_(String... paths) { return null; }

    @Override
    public IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location) {
        for (PackResources pack : delegates) {
            IoSupplier<InputStream> resource = pack.m_214146_(type, location);
            if (resource != null) return resource;
        }
        return null;
    }

    @Override
    public void m_8031_(PackType type, String namespace, String path, ResourceOutput output) {
        for (PackResources pack : delegates) {
            if (pack.m_5698_(type).contains(namespace)) pack.m_8031_(type, namespace, path, output);
        }
    }

    @Override
    public Set<String> m_5698_(PackType type) {
        Set<String> namespaces = new HashSet<>();
        delegates.forEach(pack -> namespaces.addAll(pack.m_5698_(type)));
        return namespaces;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T m_5550_(MetadataSectionSerializer<T> serializer) {
        return serializer.m_7991_().equals("pack") ? (T) packMeta : null;
    }

    @Override
    public void close() { delegates.forEach(PackResources::close); }
}
