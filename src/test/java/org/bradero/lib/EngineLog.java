package org.bradero.lib;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/** The lines that the engine stand-in wrote to the file that ENGINE_LOG names. */
public final class EngineLog {

    private static final Path FILE = Paths.get(System.getenv("ENGINE_LOG"));

    public static void clear() throws IOException {
        Files.deleteIfExists(FILE);
    }

    public static List<String> lines() throws IOException {
        return Files.exists(FILE) ? Files.readAllLines(FILE) : List.of();
    }
}
