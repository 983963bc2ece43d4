/*
 * Lets code supply packs as an id, a namespace and a map from file path to content bytes.
 */
package com.mellerex.ssg.api;

import java.util.List;
import java.util.Map;

public interface IExternalPackProvider {

    List<ExternalPack> getPacks();

    record ExternalPack(String packId, String namespace, Map<String, byte[]> files) {}
}
