// Stand-in for Forge's channel registry (not the real library): hands each frame that a connection
// receives to the channel it names.
package net.minecraftforge.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final Map<String, SimpleChannel> CHANNELS = new ConcurrentHashMap<>();

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        SimpleChannel channel = new SimpleChannel(name.toString());
        CHANNELS.put(name.toString(), channel);
        return channel;
    }

    public static void receive(String channel, byte[] data, NetworkEvent.Context context) {
        SimpleChannel target = CHANNELS.get(channel);
        if (target != null) target.receive(data, context);
    }
}
