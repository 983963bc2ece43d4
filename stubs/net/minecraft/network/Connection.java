// Stand-in for Minecraft's network connection (not the real game): frames of a kind ("login",
// "command", "chat" or a channel name) and bytes over a loopback socket.
package net.minecraft.network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BiConsumer;

public class Connection {
    private final Socket socket;
    private final DataOutputStream out;

    public Connection(Socket socket) throws IOException {
        this.socket = socket;
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    /** A frame for a connection that has closed is dropped. */
    public synchronized void send(String kind, byte[] data) {
        try {
            out.writeUTF(kind);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    /** Reads frames on a thread of its own until the connection ends, then runs onClose. */
    public void listen(BiConsumer<String, byte[]> handler, Runnable onClose) {
        Thread reader = new Thread(() -> {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
                while (true) {
                    String kind = in.readUTF();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    handler.accept(kind, data);
                }
            } catch (IOException e) {
                // the other side has gone
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            close();
            onClose.run();
        }, "connection-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
