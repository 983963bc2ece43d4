package com.mellerex.ssg;

import com.mellerex.ssg.network.C2S.GunPackAckPacket;
import com.mellerex.ssg.network.C2S.GunPackResumePacket;
import com.mellerex.ssg.network.S2C.GunPackChunkPacket;
import com.mellerex.ssg.network.S2C.GunPackCompletePacket;
import com.mellerex.ssg.network.S2C.GunPackInitPacket;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Sits on loopback between one client and the server, names each of the mod's packets that it
 * passes ("S2C chunk rifles 0/1", "C2S ack rifles true", ...) in its log, and lets a test change
 * a packet's bytes on the way; a changed one is logged with " (changed)".
 */
final class Relay implements AutoCloseable {

    final List<String> log = new CopyOnWriteArrayList<>();
    private final ServerSocket socket;

    Relay(int serverPort, BiFunction<String, byte[], byte[]> change) throws IOException {
        socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            try {
                Socket client = socket.accept();
                Socket server = new Socket(InetAddress.getLoopbackAddress(), serverPort);
                pass(client, server, "C2S ", change);
                pass(server, client, "S2C ", change);
            } catch (IOException ignored) {
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    private void pass(Socket from, Socket to, String direction, BiFunction<String, byte[], byte[]> change) {
        Thread pump = new Thread(() -> {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(from.getInputStream()));
                 DataOutputStream out = new DataOutputStream(to.getOutputStream())) {
                while (true) {
                    String kind = in.readUTF();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    if (kind.equals("osg:network")) {
                        String name = direction + name(data);
                        byte[] passed = change.apply(name, data.clone());
                        log.add(java.util.Arrays.equals(passed, data) ? name : name + " (changed)");
                        data = passed;
                    }
                    out.writeUTF(kind);
                    out.writeInt(data.length);
                    out.write(data);
                    out.flush();
                }
            } catch (IOException ignored) {
            }
        });
        pump.setDaemon(true);
        pump.start();
    }

    /** The packet in the discriminator order of NetworkHandler.init. */
    private static String name(byte[] data) {
        FriendlyByteBuf buf = new FriendlyByteBuf(data);
        switch (buf.m_130242_()) {
            case 0: return "init " + GunPackInitPacket.decode(buf).getPacks().size();
            case 1: {
                GunPackChunkPacket chunk = GunPackChunkPacket.decode(buf);
                return "chunk " + chunk.getPackId() + " " + chunk.getChunkIndex() + "/" + chunk.getTotalChunks();
            }
            case 2: return "complete " + GunPackCompletePacket.decode(buf).getPackId();
            case 3: {
                GunPackAckPacket ack = GunPackAckPacket.decode(buf);
                return "ack " + ack.getPackId() + " " + ack.isSuccess();
            }
            case 4: {
                GunPackResumePacket resume = GunPackResumePacket.decode(buf);
                return "resume " + resume.getPackId() + " " + resume.getResumeFromChunk();
            }
            case 5: return "handshake";
            default: return "ready";
        }
    }

    /** True when a line with the second text comes after the first line with the first text. */
    boolean followedBy(String first, String then) {
        int index = log.indexOf(first);
        return index >= 0 && log.subList(index + 1, log.size()).stream().anyMatch(line -> line.contains(then));
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
