/*
 * Serves a pack's files from an in-memory map of full paths to bytes, such as "assets/<ns>/..." or
 * "data/<ns>/...". The constructor copies the map and sorts the second path segment of each key
 * into a client or a server namespace set. The lookup and listing methods rebuild the same
 * "assets/" or "data/" plus namespace prefix to find entries, and each supplier they hand out
 * opens a fresh ByteArrayInputStream over the stored array. Pack metadata is not read from the map
 * but built from the namespace given to the constructor, and destroy empties the map so later
 * lookups find nothing.
 */
package com.mellerex.ssg.client;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.AbstractPackResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

public class MemoryPackResources extends AbstractPackResources {
    private final Map<String, byte[]> files;
    private final String namespace;
    private final Set<String> clientNamespaces;
    private final Set<String> serverNamespaces;

    public MemoryPackResources(String packId, String namespace, Map<String, byte[]> files) {
        super(packId, false);
        this.namespace = namespace;
        // A copy, so later changes to the caller's map are not seen here, and destroy clears only
        // this copy.
        this.files = new HashMap<>(files);

        Set<String> cn = new HashSet<>();
        Set<String> sn = new HashSet<>();
        for (String key : files.keySet()) {
            // Limit 3 keeps everything after the namespace in one piece:
            // "assets/osg/models/a.json" gives ["assets", "osg", "models/a.json"]. A key with no
            // slash gives one part and is skipped, and top-level folders other than assets or data
            // add no namespace.
            String[] parts = key.split("/", 3);
            if (parts.length < 2) continue;
            if ("assets".equals(parts[0])) cn.add(parts[1]);
            else if ("data".equals(parts[0])) sn.add(parts[1]);
        }
        this.clientNamespaces = cn;
        this.serverNamespaces = sn;
    }

    @Nullable
    @Override
    @SuppressWarnings("UnstableApiUsage")
    public IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location) {
        String ns = location.m_135827_();
        // Any type other than CLIENT_RESOURCES maps to "data/".
        String prefix = type == PackType.CLIENT_RESOURCES ? "assets/" : "data/";
        String key = prefix + ns + "/" + location.m_135815_();

        byte[] data = files.get(key);
        if (data != null) {
            // Each call of the supplier returns a new stream over the same array, so it can be
            // opened more than once.
            return () -> new ByteArrayInputStream(data);
        }
        return null;
    }

    @Override
    public void m_8031_(PackType type, String ns, String path, PackResources.ResourceOutput output) {
        String nsPrefix = (type == PackType.CLIENT_RESOURCES ? "assets/" : "data/") + ns + "/";
        int nsPrefixLen = nsPrefix.length();
        // An empty path lists the whole namespace; otherwise the trailing slash stops "textures"
        // from also matching "textures2/".
        String searchPrefix = path.isEmpty() ? nsPrefix : nsPrefix + path + "/";

        for (Map.Entry<String, byte[]> entry : files.entrySet()) {
            String filePath = entry.getKey();
            if (!filePath.startsWith(searchPrefix)) continue;

            // The relative path keeps the searched folder: for ns "osg" and path "textures",
            // "assets/osg/textures/a.png" becomes "textures/a.png".
            String relative = filePath.substring(nsPrefixLen);
            // Skips entries whose first dot is missing or sits at position 0 of the relative path.
            if (relative.isEmpty() || relative.indexOf('.') < 1) continue;

            ResourceLocation loc = ResourceLocation.m_214293_(ns, relative);
            // A null result from m_214293_ drops that file silently instead of failing the whole
            // listing.
            if (loc != null) {
                output.accept(loc, () -> new ByteArrayInputStream(entry.getValue()));
            }
        }
    }

    @Override
    public Set<String> m_5698_(PackType type) {
        return type == PackType.CLIENT_RESOURCES ? clientNamespaces : serverNamespaces;
    }

    @Override
    @SuppressWarnings("UnstableApiUsage")
    public @Nullable IoSupplier<InputStream> m_8017_(String... paths) {
        if (paths.length == 1 && paths[0].equals("pack.mcmeta")) {
            // The description is the namespace exactly as given, and pack_format is fixed at 15.
            String meta = "{\"pack\":{\"description\":\"" + namespace + "\",\"pack_format\":15}}";
            byte[] metaBytes = meta.getBytes(StandardCharsets.UTF_8);
            return () -> new ByteArrayInputStream(metaBytes);
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable T m_5550_(MetadataSectionSerializer<T> deserializer) {
        // Only a serializer whose m_7991_ returns "pack" gets a section, built from the namespace
        // with an "OSG: " prefix; every other section comes back null.
        if (deserializer.m_7991_().equals("pack")) {
            return (T) new PackMetadataSection(
                Component.m_237113_("OSG: " + namespace),
                15
            );
        }
        return null;
    }

    @Override
    public boolean isHidden() {
        return true;
    }

    @Override
    public void close() {
    }

    @Override
    public void destroy() {
        files.clear();
    }

    public String getNamespace() {
        return namespace;
    }

    private static boolean hasValidExtension(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0) return false;
        String ext = path.substring(dot);
        return ext.equals(".json") || ext.equals(".png") || ext.equals(".ogg")
            || ext.equals(".lua") || ext.equals(".gltf") || ext.equals(".mcmeta")
            || ext.equals(".lang");
    }
}
