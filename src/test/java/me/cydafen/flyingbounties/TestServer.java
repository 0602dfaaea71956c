package me.cydafen.flyingbounties;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import paperstub.ConsoleServer;

/** Runs the plugin from the test classpath in the console server of stubs/paper, keeping what it prints. */
final class TestServer implements AutoCloseable {
    private final File root;
    private final List<String> output = new CopyOnWriteArrayList<>();
    private ConsoleServer server;
    private int seen;

    /** Files: name and text pairs, written to the data folder before the start. */
    TestServer(File root, String... files) throws Exception {
        this.root = root;
        for (int index = 0; index + 1 < files.length; index += 2) {
            write(files[index], files[index + 1]);
        }
        start();
    }

    void start() throws Exception {
        server = new ConsoleServer(root, getClass().getClassLoader(), output::add);
    }

    void write(String file, String text) throws Exception {
        File target = new File(root, "plugins/FlyingBounties/" + file);
        target.getParentFile().mkdirs();
        Files.writeString(target.toPath(), text);
    }

    String read(String file) throws Exception {
        return Files.readString(new File(root, "plugins/FlyingBounties/" + file).toPath());
    }

    /**
     * Runs console lines in order. "= text" waits for a printed line with the text, after the last
     * one found, and "! text" checks that none was printed. Returns the last line waited for.
     */
    String run(String... lines) throws Exception {
        String found = null;
        for (String line : lines) {
            if (line.startsWith("= ")) {
                found = await(line.substring(2));
            } else if (line.startsWith("! ")) {
                assertFalse(output.stream().anyMatch(printed -> printed.contains(line.substring(2))), line);
            } else {
                server.run(line);
            }
        }
        return found;
    }

    private String await(String text) throws Exception {
        for (int tries = 0; tries < 100; tries++, Thread.sleep(50)) {
            for (int index = seen; index < output.size(); index++) {
                if (output.get(index).contains(text)) {
                    seen = index + 1;
                    return output.get(index);
                }
            }
        }
        return fail("No '" + text + "' in " + output.subList(seen, output.size()));
    }

    @Override
    public void close() throws Exception {
        server.run("stop");
    }
}
