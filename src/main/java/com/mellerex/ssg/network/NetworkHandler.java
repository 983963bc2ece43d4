/*
 * Owns the single channel all gun pack traffic uses and registers seven packet types on it, each
 * with its encode, decode and handle methods and one allowed direction. Server code sends init,
 * chunk and complete packets through sendToClient. Client code sends ack, resume, handshake and
 * ready packets through sendToServer. init must run on both sides, with the same registration
 * order, before anything is sent, because message ids come from that order.
 */
package com.mellerex.ssg.network;

import com.mellerex.ssg.OSGMod;
import com.mellerex.ssg.network.C2S.ClientHandshakePacket;
import com.mellerex.ssg.network.C2S.ClientReadyPacket;
import com.mellerex.ssg.network.C2S.GunPackAckPacket;
import com.mellerex.ssg.network.C2S.GunPackResumePacket;
import com.mellerex.ssg.network.S2C.GunPackChunkPacket;
import com.mellerex.ssg.network.S2C.GunPackCompletePacket;
import com.mellerex.ssg.network.S2C.GunPackInitPacket;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Registers and manages all custom network packets.
 * <p>Uses Forge's {@link SimpleChannel} on namespace {@code osg:network}.
 */
public final class NetworkHandler {

    /**
     * Both sides compare this string exactly through the equals predicates below, so a peer
     * reporting any other value, such as "1.0.1", is refused the channel. Change it whenever a
     * packet's wire layout changes.
     */
    private static final String PROTOCOL_VERSION = "1.0.0";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation(OSGMod.MOD_ID, "network"),
        () -> PROTOCOL_VERSION,
        PROTOCOL_VERSION::equals,
        PROTOCOL_VERSION::equals
    );

    /**
     * Discriminator counter: each registration takes the current value and then advances it. This
     * gives GunPackInitPacket 0 and GunPackChunkPacket 1, up to ClientReadyPacket 6. Inserting a
     * registration in the middle renumbers every later packet, which breaks any client and server
     * whose lists differ.
     */
    private static final AtomicInteger ID = new AtomicInteger(0);

    private NetworkHandler() {}

    /**
     * Registers all packets in both directions.
     */
    public static void init() {
        // S2C: Server pushes files to client
        CHANNEL.registerMessage(ID.getAndIncrement(),
            GunPackInitPacket.class,
            GunPackInitPacket::encode,
            GunPackInitPacket::decode,
            GunPackInitPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(ID.getAndIncrement(),
            GunPackChunkPacket.class,
            GunPackChunkPacket::encode,
            GunPackChunkPacket::decode,
            GunPackChunkPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(ID.getAndIncrement(),
            GunPackCompletePacket.class,
            GunPackCompletePacket::encode,
            GunPackCompletePacket::decode,
            GunPackCompletePacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // C2S: Client ACK / resume
        CHANNEL.registerMessage(ID.getAndIncrement(),
            GunPackAckPacket.class,
            GunPackAckPacket::encode,
            GunPackAckPacket::decode,
            GunPackAckPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(ID.getAndIncrement(),
            GunPackResumePacket.class,
            GunPackResumePacket::encode,
            GunPackResumePacket::decode,
            GunPackResumePacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));

        // C2S: Security handshake
        CHANNEL.registerMessage(ID.getAndIncrement(),
            ClientHandshakePacket.class,
            ClientHandshakePacket::encode,
            ClientHandshakePacket::decode,
            ClientHandshakePacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));

        // C2S: Client requests transfer
        CHANNEL.registerMessage(ID.getAndIncrement(),
            ClientReadyPacket.class,
            ClientReadyPacket::encode,
            ClientReadyPacket::decode,
            ClientReadyPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /** Sends a packet to a specific player from the server. */
    public static void sendToClient(Object packet, ServerPlayer player) {
        // The supplier yields the target player, so the packet goes only to that player's
        // connection.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    /** Sends a packet to the server from the client. */
    public static void sendToServer(Object packet) {
        CHANNEL.send(PacketDistributor.SERVER.noArg(), packet);
    }
}
