package com.mellerex.ssg;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The stand-in server or client started as the README starts them, and what it prints. */
public final class GameProcess implements AutoCloseable {

    static final String MOD = "com.mellerex.ssg.OSGMod";

    private final Process process;
    private final PrintWriter console;
    final List<String> lines = new CopyOnWriteArrayList<>();

    private GameProcess(String main, String... args) throws IOException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/classes" + File.pathSeparator + Files.readString(Path.of("target/classpath.txt")).trim(), main));
        command.addAll(List.of(args));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        console = new PrintWriter(process.getOutputStream(), true);
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream())).lines().forEach(lines::add));
        reader.setDaemon(true);
        reader.start();
    }

    static GameProcess server(Path gameDir, String mods) throws IOException {
        return new GameProcess("net.minecraft.server.Main", "--gameDir", gameDir.toString(), "--port", "0", "--mods", mods);
    }

    static GameProcess client(Path gameDir, String name, int port, String mods) throws IOException {
        return new GameProcess("net.minecraft.client.main.Main", "--gameDir", gameDir.toString(), "--name", name,
                "--server", "127.0.0.1:" + port, "--mods", mods);
    }

    static GameProcess singlePlayer(Path gameDir) throws IOException {
        return new GameProcess("net.minecraft.client.main.Main", "--gameDir", gameDir.toString(), "--name", "Alex", "--mods", MOD);
    }

    /** Waits up to 30 s for a line that holds the text, and returns it. */
    String await(String text) throws InterruptedException {
        return await(lines, text);
    }

    static String await(List<String> lines, String text) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            for (String line : lines) if (line.contains(text)) return line;
            Thread.sleep(50);
        }
        return fail("no line with \"" + text + "\" in:\n" + String.join("\n", lines));
    }

    boolean printed(String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    int port() throws InterruptedException {
        String line = await("listening on 127.0.0.1:");
        return Integer.parseInt(line.substring(line.lastIndexOf(':') + 1).trim());
    }

    void type(String line) {
        console.println(line);
    }

    @Override
    public void close() {
        process.destroy();
    }

    /** Deletes a folder and all below it, if it is there. */
    public static void delete(Path folder) throws IOException {
        if (!Files.exists(folder)) return;
        try (var files = Files.walk(folder)) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    /** Writes a gun pack: gunpack.meta.json naming the namespace, and each file of path-content pairs. */
    public static void pack(Path target, String namespace, String... files) throws IOException {
        boolean zip = target.toString().endsWith(".zip");
        Files.createDirectories(zip ? target.getParent() : target);
        try (OutputStream raw = zip ? Files.newOutputStream(target) : OutputStream.nullOutputStream();
             ZipOutputStream out = new ZipOutputStream(raw)) {
            for (int i = -2; i < files.length; i += 2) {
                String path = i < 0 ? "gunpack.meta.json" : files[i];
                byte[] content = (i < 0 ? "{\"namespace\": \"" + namespace + "\"}" : files[i + 1]).getBytes();
                if (zip) {
                    out.putNextEntry(new ZipEntry(path));
                    out.write(content);
                } else {
                    Files.createDirectories(target.resolve(path).getParent());
                    Files.write(target.resolve(path), content);
                }
            }
        }
    }
}
