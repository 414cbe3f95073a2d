/*
 * Tests the zip helpers in ZipFileUtil and the file helpers in FileUtil and FileManagementUtil
 * against a fresh temporary folder for each test. Zip tests write real files or hand-built zip
 * bytes and read them back with java.util.zip. They cover a folder round trip, directory entries
 * and nested paths, a write failure, an entry whose name climbs out of the target, and entries
 * added one at a time. The last test writes, copies, names, space-checks and deletes files in one
 * sequence.
 */
package oracle.essbase.platform.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilitiesTest {

    /**
     * JUnit fills this with a new empty folder before each test and removes it afterwards, so no
     * test sees another's files.
     */
    @TempDir
    File dir;

    @Test
    void aFolderIsZippedAndUnzippedAgain() throws Exception {
        File source = new File(dir, "source");
        source.mkdir();
        Files.write(new File(source, "a.txt").toPath(), "alpha".getBytes());
        Files.write(new File(source, "b.csv").toPath(), "beta".getBytes());
        File zip = new File(dir, "out.zip");

        // The assertions below expect a.txt and b.csv directly under target, so the folder name
        // "source" must not end up in the extracted paths.
        ZipFileUtil.createZip(source, zip.getPath());
        File target = new File(dir, "target");
        target.mkdir();
        ZipFileUtil.unzip(new ZipInputStream(new FileInputStream(zip)), target);

        assertEquals("alpha", new String(Files.readAllBytes(new File(target, "a.txt").toPath())));
        assertEquals("beta", new String(Files.readAllBytes(new File(target, "b.csv").toPath())));
    }

    @Test
    void foldersOfAZipAreCreatedOnUnzip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // A name ending in "/" is a directory entry with no data; putNextEntry closes any open
            // entry itself, so no closeEntry is needed before the next one.
            zip.putNextEntry(new ZipEntry("empty/"));
            // No "sub/" or "sub/inner/" entries are written, so unzip has to create the parent
            // folders of c.txt on its own.
            zip.putNextEntry(new ZipEntry("sub/inner/c.txt"));
            zip.write("gamma".getBytes());
            zip.closeEntry();
        }
        File target = new File(dir, "target");
        target.mkdir();
        ZipFileUtil.unzip(new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray())), target);
        assertTrue(new File(target, "empty").isDirectory());
        assertEquals("gamma", new String(Files.readAllBytes(new File(target, "sub/inner/c.txt").toPath())));
    }

    @Test
    void aZipThatCannotBeWrittenOutFails() {
        File empty = new File(dir, "empty");
        empty.mkdir();
        // the disk is full when the zip directory is written at close
        assertThrows(IOException.class, () -> ZipFileUtil.createZip(empty, "/dev/full"));
    }

    @Test
    void anEntryLeavingTheFolderIsRefused() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Resolved against target, this name points at dir/evil.txt, one level above the
            // extraction folder.
            zip.putNextEntry(new ZipEntry("../evil.txt"));
            zip.write("x".getBytes());
            zip.closeEntry();
        }
        File target = new File(dir, "target");
        target.mkdir();
        assertThrows(IOException.class, () -> ZipFileUtil.unzip(new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray())), target));
        // Checks that the refusal comes before any bytes reach the outside path, not after writing
        // them.
        assertFalse(new File(dir, "evil.txt").exists());
    }

    @Test
    void aFileAndAStreamAreAddedToAZip() throws Exception {
        File file = new File(dir, "c.txt");
        Files.write(file.toPath(), "gamma".getBytes());
        File zip = new File(dir, "added.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The File overload names the entry after the file name alone, "c.txt", not its full
            // path, as the read-back asserts.
            ZipFileUtil.addToZipFile(file, out);
            // The String overload takes the entry name and copies the stream's bytes into that
            // entry.
            ZipFileUtil.addToZipFile("d.txt", out, new ByteArrayInputStream("delta".getBytes()));
        }
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Entries must come back in the order they were added; readAllBytes on a
            // ZipInputStream reads only the current entry's data.
            assertEquals("c.txt", in.getNextEntry().getName());
            assertArrayEquals("gamma".getBytes(), in.readAllBytes());
            assertEquals("d.txt", in.getNextEntry().getName());
            assertArrayEquals("delta".getBytes(), in.readAllBytes());
        }
    }

    @Test
    void filesAreWrittenCopiedAndDeleted() throws Exception {
        File folder = new File(dir, "tree/inner");
        folder.mkdirs();
        File file = new File(folder, "report.final.csv");
        FileUtil.writeToFile(file, new ByteArrayInputStream("1,2".getBytes()));
        assertEquals("1,2", new String(Files.readAllBytes(file.toPath())));

        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        FileUtil.copy(new FileInputStream(file), copy);
        assertEquals("1,2", copy.toString());

        // The extension is the text after the last dot, so "report.final.csv" gives "csv" and the
        // name without it keeps the inner dot.
        assertEquals("csv", FileUtil.getFileExtension(file.getName()));
        assertEquals("report.final", FileUtil.getFileNameWithoutExtn(file.getName()));
        assertEquals("report.final.csv", FileManagementUtil.getFileNameFromFullPath(file.getPath()));
        // A name with no "/" gives an empty string rather than the name itself, while a leading
        // "/" is enough to yield "report.csv".
        assertEquals("", FileManagementUtil.getFileNameFromFullPath("report.csv"));
        assertEquals("report.csv", FileManagementUtil.getFileNameFromFullPath("/report.csv"));
        assertEquals("csv", FileManagementUtil.getFileExtension("report.final.csv"));
        // A dot at the very start does not count as an extension separator, so ".cfg" has no
        // extension here.
        assertEquals("", FileManagementUtil.getFileExtension(".cfg"));
        assertEquals("report.final", FileManagementUtil.getFileNameWithoutExtn("report.final.csv"));

        // A need of 1 must pass silently, and Long.MAX_VALUE must fail with any Exception type.
        FileUtil.validateIfSpaceAvailable(dir.getPath(), 1);
        assertThrows(Exception.class, () -> FileUtil.validateIfSpaceAvailable(dir.getPath(), Long.MAX_VALUE));

        // The tree still holds tree/inner/report.final.csv, so deletion has to be recursive; dir,
        // its parent, must survive.
        FileUtil.deleteFileOrFolder(new File(dir, "tree"));
        assertFalse(new File(dir, "tree").exists());
        assertTrue(dir.exists());
    }
}
