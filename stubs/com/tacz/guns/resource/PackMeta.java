// Stand-in for TACZ's gun pack meta (not the real mod): the "namespace" of gunpack.meta.json.
package com.tacz.guns.resource;

public class PackMeta {
    private String namespace;

    public String getName() { return namespace; }
}
