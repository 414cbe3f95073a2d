package oracle.essbase.platform.security.antivirus;

import java.io.File;

import oracle.dbtools.icap.AVClient;
import oracle.dbtools.icap.AVClient.STATUS;

/**
 * Manual check of a scanner against a fixed file. It prints the outcome instead of returning it.
 */
public class AVTest {

    public static void main(String[] args){

        File file = new File("/scratch/downloads/r2.txt");

        AVClient virusScanClient = new AVClient("av-scanner.example",1344,"SCAN");

        // An exception leaves the status at INFECTED, so the file falls through to the delete
        // branch below.
        AVClient.STATUS status = STATUS.INFECTED;
        virusScanClient.setPrintInfect(true);
        try {
            status = virusScanClient.scanfile(file.getAbsolutePath());
        } catch (Exception e) {
            //log error... Assume infected
            System.out.println("File is infected" + e.getMessage());
        }

        if (status == STATUS.UNAVAILABLE) {
            //Give some info that the AV is not available. File is not deleted
            System.out.println("Scanner not available");
        } else if (status == STATUS.CLEAN) {
            //File is clean, nothing to do
        } else {
            //Delete your file
            System.out.println("File is infected, deleting it");
            file.delete();
        }

        System.out.println("File scanning complete");
    }
}
