/*
 * Zips a folder tree and then removes it. The test builds a temporary folder with one sub-folder
 * holding a small text file and writes the sub-folder into a zip beside the temporary folder with
 * addToZip. It reads the zip back, checking entry names and the file's bytes through copyStream,
 * and then deletes the tree with deleteRecursively.
 */
package app.playcore.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** The diagnostic pack: a folder zipped with its sub-folders, then the folder deleted. */
public class FileUtilsTest {
    @Test
    public void zipsFolderTreeWithContentAndDeletesIt() throws Exception {
        File root = Files.createTempDirectory("pack").toFile();
        File sub = new File(root, "logs");
        sub.mkdir();
        Files.write(new File(sub, "error.txt").toPath(), "boom".getBytes(StandardCharsets.UTF_8));
        // The zip sits in the temporary folder's parent, so deleting root leaves it in place, and
        // it is deleted on its own at the end.
        File zip = new File(root.getParentFile(), root.getName() + ".zip");

        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // An empty prefix makes the entry names start at the sub-folder's own name.
            FileUtils.addToZip("", sub, out);
        }

        List<String> names = new ArrayList<>();
        String content = null;
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            // Each file entry's bytes are copied from the stream while it is positioned at that
            // entry; with one file, content ends up holding its text.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                names.add(e.getName());
                if (!e.isDirectory()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    FileUtils.copyStream(in, bytes);
                    content = bytes.toString("UTF-8");
                }
            }
        }
        // The folder's entry comes before its file, and both names are built with File.separator.
        assertEquals(List.of("logs" + File.separator, "logs" + File.separator + "error.txt"), names);
        assertEquals("boom", content);

        FileUtils.deleteRecursively(root);
        zip.delete();
        assertFalse(root.exists());
    }
}
