package oracle.essbase.platform.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Static helpers for file names, stream-to-file copies, recursive delete and free-space checks.
 */
public class FileUtil {
    public FileUtil() {
    }

    /**
     * Shared logger; the copy helpers record failures on flush or close here instead of throwing
     * them.
     */
    public static CommonLogger LOGGER = CommonLogger.createLogger(FileUtil.class);

    public static String getFileExtension(String fileName) {
        if (fileName == null)
            return null;

        // Splits at the last dot: "a.tar.gz" gives "gz", "name." gives an empty string, ".profile"
        // gives "profile", and a name with no dot gives null.
        int lastIndexOfDot = fileName.lastIndexOf(".");
        if (lastIndexOfDot > -1) {
            String extn = fileName.substring(lastIndexOfDot + 1);
            return extn;
        }
        return null;
    }

    public static String getFileNameWithoutExtn(String fileName) {
        if (fileName == null)
            return null;

        // Splits at the last dot: "a.tar.gz" gives "a.tar", ".profile" gives an empty string, and
        // a name with no dot comes back unchanged.
        int lastIndexOfDot = fileName.lastIndexOf(".");
        if (lastIndexOfDot == -1)
            return fileName;

        return fileName.substring(0, lastIndexOfDot);
    }
    
    /**
     * Writes the contents of InputStream to the File
     * specified.
     *
     * @param file The File to which the data from the InputStream
     *             should be written to.
     * @param inputStream The InputStream from which the data is read.
     * @throws IOException Exception thrown during I/O error.
     */
    public static void writeToFile(File file, InputStream inputStream) throws IOException {
        // copy closes both streams, so the caller's inputStream is closed once this returns.
        // FileOutputStream truncates an existing file.
        FileUtil.copy(inputStream, new FileOutputStream(file));
    }

    /**
     * Writes the contents of InputStream to the File
     * specified, leaving the InputStream open.
     *
     * @param file The File to which the data from the InputStream should be written to.
     * @param inputStream The InputStream from which the data is read.
     * @throws IOException Exception thrown during I/O error.
     */
    public static void writeToFileWithInputStreamOpen(File file, InputStream inputStream) throws IOException {
        // The caller keeps ownership of inputStream and must close it; only the file stream opened
        // here is closed.
        FileUtil.copyWithInputStreamOpen(inputStream, new FileOutputStream(file));
    }
 
     /**
     * Copies data from specified input stream to output stream.
     * Only the output stream is closed.
     *
     * @param inputStream The inputStream to copy data from
     * @param outputStream The outputStream to copy data to
     * @throws IOException IOException
     */
    private static void copyWithInputStreamOpen(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies in 1024-byte chunks and never closes inputStream.
        int numBytesRead = 0;

        try {
            byte[] buf = new byte[1024];
            // Keep reading from the file while there is any content
            // when the end of the stream has been reached, -1 is returned
            while ((numBytesRead = inputStream.read(buf)) > 0) {
                // Write the text content to the local file stream
                outputStream.write(buf, 0, numBytesRead);
            }
        } finally {
            // Runs whether or not the copy succeeded. A flush or close failure is only logged, so
            // it never replaces an exception from the loop, and the caller is not told about it.
            try {
                // Close the streams
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException ioe) {
                LOGGER.error(ioe);
                // Ignore this exception
            }
        }
    }


    /**
     * Copies data from specified input stream to output stream.
     *
     * @param inputStream The inputStream to copy data from
     * @param outputStream The outputStream to copy data to
     * @throws IOException IOException
     */
    public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        int numBytesRead = 0;

        try {
            byte[] buf = new byte[1024];
            // Keep reading from the file while there is any content
            // when the end of the stream has been reached, -1 is returned
            while ((numBytesRead = inputStream.read(buf)) > 0) {
                // Write the text content to the local file stream
                outputStream.write(buf, 0, numBytesRead);
            }
        } finally {
            // Closes both streams even when the loop throws; close failures are logged, not
            // rethrown.
            try {
                // Close the streams
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException ioe) {
                LOGGER.error(ioe);
                // Ignore this exception
            }
        }
    }
    
    /**
     * Utility method to delete specified file. In case of folder
     * deletes all files recursively
     * 
     * @param file
     */
    public static void deleteFileOrFolder(File file) {
       // A missing path does nothing. Children are deleted first because File.delete removes only
       // empty directories.
       if(file.exists())
       {
           // Check if the file is directory
           if(file.isDirectory())
           {
               // Get all the files within the directory structure
               File[] dirFiles = file.listFiles();
               
               for(File childFile : dirFiles)
               {
                   // Delete each file recursively
                   deleteFileOrFolder(childFile);
               }
           }
           // Failure is only logged, so callers cannot tell whether the path is gone.
           if(!file.delete())
           {
               LOGGER.error("FileUtil -> deleteFileOrFolder, Failed to delete file: " + file.getAbsolutePath());
           }
           
           // Delete the directory or file
           file.delete();
       }
    }
    /**
     * Validates if required space is available on the mount
     * 
     * @param folder 
     * @param reqSpace
     * @throws Exception
     */
    public static void validateIfSpaceAvailable(String folder, long reqSpace) throws Exception {

        FileStore store = null;

        // Runs before the reqSpace check, so a folder that does not exist fails with an
        // IOException even when reqSpace is negative.
        store = Files.getFileStore(Paths.get(folder));

        if (reqSpace < 0) {
            throw new Exception(LOGGER.getMessage("FILE.SPACE.NOTVALID"));
        }

        // Usable space is what this JVM may write, which can be less than the store's unallocated
        // space.
        long usableSpace = store.getUsableSpace();

        if (store.getUsableSpace() < reqSpace) {
            LOGGER.error("FileUtil -> validateIfSpaceAvailable, Not enough space available at:" + folder + ". Required space: " + reqSpace + " Free space: " + usableSpace);
            throw new Exception(LOGGER.getMessage("FILE.SPACE.NOTENOUGH"));
        }
    }
}
