/*
 * Writes a small file and checks that LoadFile and SaveFile read and write whole files or byte
 * ranges of them. It also checks that SaveFile encodes text in a chosen code page and that a range
 * running past its array throws IOException.
 */
package ru.brarenia.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadSaveFileTest {

    @Test
    void partsOfFilesAndCodePages(@TempDir Path dir) throws Exception {
        File file = dir.resolve("a.txt").toFile();
        Files.write(file.toPath(), "abcdef".getBytes("US-ASCII"));
        LoadFile load = new LoadFile();
        assertEquals("abcdef", load.loadFileAsString(file.toString()));
        // An offset of 2 and a length of 3 on "abcdef" give bytes 2 to 4, "cde".
        assertEquals("cde", load.loadFileAsString(file, 2, 3));
        // Asking for 5 bytes into a 2-byte array must fail with IOException rather than a silent
        // short read.
        assertThrows(IOException.class, () -> load.loadFileAsBytes(file, new byte[2], 0, 5));

        // Characters 1 to 3 of "Привет" are "рив". The file is overwritten with only those
        // characters, encoded in Cp866.
        new SaveFile("Cp866").saveFileAsString(file, "Привет", 1, 3);
        assertArrayEquals("рив".getBytes("Cp866"), Files.readAllBytes(file.toPath()));
        // With a second code page given, the bytes written are still those of Cp866 for the same
        // range.
        new SaveFile("Cp866", Charset.defaultCharset().name()).saveFileAsString(file, "Привет", 1, 3);
        assertArrayEquals("рив".getBytes("Cp866"), Files.readAllBytes(file.toPath()));
        // Offset 1 plus length 5 runs past the 2-byte array, so the write must throw.
        assertThrows(IOException.class, () -> new SaveFile().saveFileAsByte(file, new byte[2], 1, 5));
    }
}
