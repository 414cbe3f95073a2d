package oracle.essbase.platform.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Utility class to Zip and Unzip files.
 */
public class ZipFileUtil {

    private static final CommonLogger LOG = CommonLogger.createLogger(ZipFileUtil.class);

    private ZipFileUtil() {
    }

    /**
     * Unzip zipstream to a destination folder
     *
     * @param zipStream
     * @param destinationFolder
     * @throws IOException
     */
    public static void unzip(ZipInputStream zipStream,
                             File destinationFolder) throws IOException {

        // The caller hands over zipStream; it is closed on return or failure.
        LOG.debug("unzip entering with folder:" + destinationFolder.getAbsolutePath());

        byte[] buffer = new byte[1024];
        FileOutputStream fileoutput = null;

        try {
            ZipEntry zipEntry = zipStream.getNextEntry();

            while (zipEntry != null) {
                // Get file name from zip file
                String fileName = zipEntry.getName();
                // Creating File object with folder name and each file name in zip
                File destFile = new File(destinationFolder, fileName);

                // Reject entries that would be written outside the destination folder
                if (!destFile.getCanonicalPath().startsWith(destinationFolder.getCanonicalPath() + File.separator)) {
                    // Aborts the whole unzip at the first entry that escapes; files already
                    // written stay on disk. Canonical paths resolve ".." and symlinks, and the
                    // trailing separator keeps a sibling such as "/out2" from matching "/out".
                    throw new IOException("Zip entry is outside of the target folder: " + fileName);
                }

                // A directory entry only creates its folder; a file gets its parent folders first.
                if (zipEntry.isDirectory()) {
                    Files.createDirectories(destFile.toPath());
                    zipEntry = zipStream.getNextEntry();
                    continue;
                }
                Files.createDirectories(destFile.getParentFile().toPath());

                // Write file to disk
                LOG.info("file unzip : " + destFile.getAbsoluteFile());
                // An existing file with the same name is overwritten.
                fileoutput = new FileOutputStream(destFile);
                int len;
                // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                // copies exactly one entry.
                while ((len = zipStream.read(buffer)) > 0) {
                    fileoutput.write(buffer, 0, len);
                }
                // fileoutput keeps pointing at this closed stream; closing it again in finally has
                // no effect.
                fileoutput.close();
                zipEntry = zipStream.getNextEntry();
            }

        } finally {
            if (fileoutput != null) {
                fileoutput.close();
            }
            if (zipStream != null) {
                zipStream.closeEntry();
                zipStream.close();
            }
        }
        LOG.debug("unzip end");
    }

    /**
     * Zips the folder.
     *
     * @param folder
     * @param zipFilePath
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void createZip(File folder,
                                 String zipFilePath) throws FileNotFoundException, IOException {

        // Only direct children of folder are added, each under its bare name. A subfolder makes
        // FileInputStream fail, which aborts the zip.
        LOG.debug("createZip entering with folder:" + folder.getAbsolutePath() + ",zipPath:" + zipFilePath);

        FileOutputStream fileOutputStream = null;
        ZipOutputStream zipOutputStream = null;
        try {
            // Overwrites any existing file at zipFilePath.
            fileOutputStream = new FileOutputStream(zipFilePath);
            zipOutputStream = new ZipOutputStream(fileOutputStream);

            // folder must be an existing directory; listFiles returns null otherwise.
            File[] filelist = folder.listFiles();

            for (int i = 0; i < filelist.length; i++) {
                addToZipFile(filelist[i], zipOutputStream);
            }
            // Writes the zip directory and closes fileOutputStream; a failure reaches the caller.
            zipOutputStream.close();

        } finally {

            // Closing the ZipOutputStream again has no effect once it closed above. After a
            // failure, close errors here are only logged.
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.close();
                } catch (IOException e) {
                    LOG.error(e);
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    LOG.error(e);
                }
            }
        }

        LOG.debug("createZip end");

    }

    /**
     * adds a file to zip
     *
     * @param files
     * @param zipOutputStream
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void addToZipFile(File files,
                                    ZipOutputStream zipOutputStream) throws FileNotFoundException,
                                                                            IOException {

        // The entry is named after the file alone; two files with the same name make
        // ZipOutputStream throw a duplicate-entry ZipException.
        LOG.info("Writing '" + files.getName() + "' to zip file");

        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(files);

            ZipEntry zipEntry = new ZipEntry(files.getName());

            zipOutputStream.putNextEntry(zipEntry);

            byte[] bytes = new byte[1024];
            int length;
            while ((length = fileInputStream.read(bytes)) >= 0) {
                zipOutputStream.write(bytes, 0, length);
            }
        } finally {
            // The entry is closed even after a failed write. zipOutputStream itself stays open for
            // further entries.
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.closeEntry();
                } catch (IOException e) {
                    LOG.error(e);
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    LOG.error(e);
                }
            }
        }

    }


    /**
     * This helper method takes a zip entry file name and a handle to the zip stream output to which it uses the zip stream output
     * to zip the contents of the entry stream.
     *
     * @param fileName         The name of the file in the zip stream.
     * @param zipOutputStream  Handle to the zip stream output to store the entry in.
     * @param zipEntryFileData Handle to the zip entry stream containing the data to store in the zip file.
     * @throws java.io.IOException           Exception thrown during I/O error.

     */
    public static void addToZipFile(String fileName,
                                    ZipOutputStream zipOutputStream,
                                    InputStream zipEntryFileData) throws FileNotFoundException,
                                                                         IOException {

        // Closes zipEntryFileData even though the caller supplied it, but leaves zipOutputStream
        // open. A repeated fileName throws a duplicate-entry ZipException.
        LOG.info("Writing '" + fileName + "' to zip file");

        try {

            ZipEntry zipEntry = new ZipEntry(fileName);

            zipOutputStream.putNextEntry(zipEntry);

            byte[] bytes = new byte[1024];
            int length;
            while ((length = zipEntryFileData.read(bytes)) >= 0) {
                zipOutputStream.write(bytes, 0, length);
            }
        } finally {
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.closeEntry();
                } catch (IOException e) {
                    LOG.error(e);
                }
            }
            if (zipEntryFileData != null) {
                try {
                    zipEntryFileData.close();
                } catch (IOException e) {
                    LOG.error(e);
                }
            }
        }

    }

}
