/*
 * Holds IExternalPackProvider instances in a copy-on-write list. collectAll asks each provider for
 * its packs at call time and flattens them into one list, in registration order.
 */
package com.mellerex.ssg.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExternalPackRegistry {

    private ExternalPackRegistry() {}

    private static final List<IExternalPackProvider> providers = new CopyOnWriteArrayList<>();

    public static void register(IExternalPackProvider provider) {
        providers.add(provider);
    }

    public static List<IExternalPackProvider.ExternalPack> collectAll() {
        return providers.stream()
                .flatMap(p -> p.getPacks().stream())
                .toList();
    }
}
