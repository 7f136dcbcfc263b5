package ixbenor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: the stand-in server with the mod, started as the README says (through the
 * launcher, so the mixins apply) in its own JVM, and driven through its console.
 */
final class StandinServer implements AutoCloseable {
    private static final long TIMEOUT_SECONDS = 20;
    private final Process process;
    private final Writer console;
    private final BlockingQueue<String> pending = new LinkedBlockingQueue<>();
    private final List<String> seen = new ArrayList<>();

    private StandinServer(Process process) {
        this.process = process;
        this.console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = out.readLine()) != null) {
                    pending.add(line);
                }
            } catch (IOException ignored) {
                // the process ended
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Starts the console server in dir and waits until it takes commands. */
    static StandinServer start(Path dir) throws IOException {
        return launch(dir, null, "Done!");
    }

    /** Runs a launch target class (from the tests) inside the launcher, with the mixins applied. */
    static StandinServer launch(Path dir, String launchTarget, String readyLine) throws IOException {
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> command = new ArrayList<>(List.of(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", classPath, "standin.launch.Main", "--gameDir", dir.toString()));
        if (launchTarget != null) {
            command.addAll(List.of("--launchTarget", launchTarget));
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StandinServer server = new StandinServer(process);
        server.await(readyLine);
        return server;
    }

    /** Sends a console line and returns the first line of output that contains expected. */
    String run(String line, String expected) throws IOException {
        send(line);
        return await(expected);
    }

    void send(String line) throws IOException {
        console.write(line + "\n");
        console.flush();
    }

    /** Reads output until a line contains the fragment; fails with all output so far after a timeout. */
    String await(String fragment) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(TIMEOUT_SECONDS);
        try {
            while (true) {
                String line = pending.poll(Math.max(1, deadline - System.nanoTime()), TimeUnit.NANOSECONDS);
                if (line == null) {
                    throw new AssertionError("No line containing '" + fragment + "' in:\n" + String.join("\n", seen));
                }
                seen.add(line);
                if (line.contains(fragment)) {
                    return line;
                }
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The UUID a summon printed. */
    String summon(String type) throws IOException {
        String line = run("summon " + type, "Summoned new " + type);
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    /** The health an entity has now, read from the stand-in's entity list. */
    float health(String uuid) throws IOException {
        send("entities");
        String line = await(uuid);
        await(" entities");
        String health = line.substring(line.indexOf(" health ") + 8);
        return Float.parseFloat(health.substring(0, health.indexOf('/')));
    }

    /** All output read so far. */
    String output() {
        return String.join("\n", seen);
    }

    /** Stops the server (posting ServerStoppingEvent) and waits for its JVM to end. */
    @Override
    public void close() throws IOException {
        try {
            if (process.isAlive()) {
                send("stop");
            }
        } catch (IOException ignored) {
            // already gone
        }
        try {
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        } catch (InterruptedException e) {
            process.destroyForcibly();
        }
        String line;
        while ((line = pending.poll()) != null) {
            seen.add(line);
        }
    }
}
