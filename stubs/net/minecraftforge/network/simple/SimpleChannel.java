// Stand-in for Forge's simple channel (not the real library): a packet is written as its
// discriminator and its registered encoding, carried as one frame, and on the other side decoded
// with the registered decoder and handed to the registered handler. As in the game, a payload over
// 1 MiB cannot be sent.
package net.minecraftforge.network.simple;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private static final int MAX_PAYLOAD = 1_048_576;

    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final String name;
    private final Map<Integer, Message<?>> byIndex = new ConcurrentHashMap<>();
    private final Map<Class<?>, Message<?>> byType = new ConcurrentHashMap<>();

    public SimpleChannel(String name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        Message<M> message = new Message<>(index, encoder, decoder, handler);
        byIndex.put(index, message);
        byType.put(type, message);
    }

    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M packet) {
        Message<M> message = (Message<M>) byType.get(packet.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(message.index());
        message.encoder().accept(packet, buf);
        byte[] data = buf.toByteArray();
        if (data.length > MAX_PAYLOAD) throw new IllegalArgumentException("Payload may not be larger than 1048576 bytes");
        target.send(name, data);
    }

    @SuppressWarnings("unchecked")
    public void receive(byte[] data, NetworkEvent.Context context) {
        FriendlyByteBuf buf = new FriendlyByteBuf(data);
        Message<Object> message = (Message<Object>) byIndex.get(buf.m_130242_());
        message.handler().accept(message.decoder().apply(buf), () -> context);
    }
}
