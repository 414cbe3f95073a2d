// Stand-in for the OLAP server API's system resource figures: this machine's free RAM and the
// free space on the disk holding the arbor path, in MB, against limits set by the system
// properties standin.system.ramLimit (default 64) and standin.system.diskLimit (default 100), in MB.
package com.essbase.api.datasource;

import com.essbase.api.base.EssException;

import java.io.File;
import java.lang.management.ManagementFactory;

import oracle.essbase.security.EssbaseSecurityException;
import oracle.essbase.security.utils.SystemUtils;

public class SystemInfo {

    private static final long MB = 1024L * 1024L;

    private final int ramLimit;
    private final int freeRAM;
    private final int applicationDiskLimit;
    private final int freeSpaceOnApplicationDisk;

    public SystemInfo(int ramLimit, int freeRAM, int applicationDiskLimit, int freeSpaceOnApplicationDisk) {
        this.ramLimit = ramLimit;
        this.freeRAM = freeRAM;
        this.applicationDiskLimit = applicationDiskLimit;
        this.freeSpaceOnApplicationDisk = freeSpaceOnApplicationDisk;
    }

    /** Measures this machine now. */
    static SystemInfo read() throws EssException {
        com.sun.management.OperatingSystemMXBean os =
                (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        int freeRam = (int) (os.getFreeMemorySize() / MB);
        String arborPath;
        try {
            arborPath = SystemUtils.getArborPathDir();
        } catch (EssbaseSecurityException e) {
            throw new EssException(e);
        }
        if (arborPath == null) {
            throw new EssException("Arbor path is not set");
        }
        // The arbor path may not exist yet: measure the disk of its nearest existing folder.
        File dir = new File(arborPath).getAbsoluteFile();
        while (!dir.exists() && dir.getParentFile() != null) {
            dir = dir.getParentFile();
        }
        int freeDisk = (int) (dir.getUsableSpace() / MB);
        return new SystemInfo(Integer.getInteger("standin.system.ramLimit", 64), freeRam,
                Integer.getInteger("standin.system.diskLimit", 100), freeDisk);
    }

    public int getRamLimit() {
        return ramLimit;
    }

    public int getFreeRAM() {
        return freeRAM;
    }

    public int getApplicationDiskLimit() {
        return applicationDiskLimit;
    }

    public int getFreeSpaceOnApplicationDisk() {
        return freeSpaceOnApplicationDisk;
    }

    /** True when free RAM or free disk space is under its limit. */
    public boolean isLimitReached() {
        return freeRAM < ramLimit || freeSpaceOnApplicationDisk < applicationDiskLimit;
    }
}
