/*
 * Runs anti-virus checks on files and streams through the scanner client, using settings loaded
 * from and saved to AVClientRepository. Each scan first fetches the stored configuration. An
 * invalid configuration returns UNCONFIGURED without contacting any scanner; otherwise a client is
 * built for the configured host and port, and getStatus maps its status to ScannerStatus.
 * Repository errors are logged and rethrown as PlatformSecurityException. validate checks a host
 * and port by scanning a small temporary file.
 */
package oracle.essbase.platform.security.antivirus;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import oracle.dbtools.icap.AVClient;
import oracle.dbtools.icap.AVClient.STATUS;
import oracle.dbtools.icap.ICAPUnavailableException;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.EssDBException;
import oracle.essbase.platform.util.PlatformSecurityException;

/**
 * Provides implementation for anti-virus related operations
 */
public class AVManager {
	
    /**
     * Service name passed to every client that getVirusScanClient builds.
     */
    private static final String SCAN = "SCAN";
  
    private static final CommonLogger LOG = CommonLogger.createLogger(AVManager.class);
    
    /**
     * A new repository is created on each call, so every scan reads the currently stored settings.
     */
    public AVClientInfo fetchConfiguration()throws PlatformSecurityException
    {
    	AVClientRepository avClientRepository = new AVClientRepository();
    	
    	try {
			return avClientRepository.get();
		} catch (EssDBException e) {
			LOG.error(e);
			throw new PlatformSecurityException(e);
		}
    }
    
    /**
     * Returns UNCONFIGURED when the settings are invalid; otherwise it returns the mapped scan
     * result. The status starts as INFECTED, so any exception other than ICAPUnavailableException
     * counts as infected and the file is deleted. An unavailable scanner leaves the file in place,
     * and the method returns UNAVAILABLE.
     */
    public ScannerStatus scan(File file)throws PlatformSecurityException
    {
    	AVClientInfo info=fetchConfiguration();
    	
    	if(!info.isValid())
    		return _warnUnconfigured(file.getAbsolutePath());

        AVClient virusScanClient = getVirusScanClient(info.getHost(),info.getPort());

        AVClient.STATUS status = STATUS.INFECTED;
        if (virusScanClient != null) {
            virusScanClient.setPrintInfect(true);
            try {
                status = virusScanClient.scanfile(file.getAbsolutePath());
            } catch (Exception e) {
                if (e instanceof ICAPUnavailableException) {
                    status=STATUS.UNAVAILABLE;
                } else {
                    LOG.warn("SAC : Exceptions during file scanning. Assuming infected. : " + file + ":" + e.getMessage() + ":" + e.getCause());
                }
            }
            if (status == STATUS.UNAVAILABLE) {
                LOG.warn("SAC : Virus scanner is not available");
            }
            if (status == STATUS.INFECTED) {
                file.delete();
                LOG.error("SAC : File is deleted as it was infected by a virus");
            }
        } else {
            return _warnUnconfigured(file.getAbsolutePath());
        }        
        
        return getStatus(status);
    }
    
    
    /**
     * Follows the same decision path as scan, but an INFECTED result deletes nothing, because
     * there is only a stream. Acting on INFECTED is left to the caller. The file name and length
     * are passed through to the client along with the stream.
     */
    public ScannerStatus scanStream(InputStream is, String fileName,long length) throws PlatformSecurityException
    {
    	
    	AVClientInfo avClientInfo=fetchConfiguration();    	
    	if(!avClientInfo.isValid())
    		return _warnUnconfigured(fileName);
    	
    	  AVClient virusScanClient = getVirusScanClient(avClientInfo.getHost(),avClientInfo.getPort());

          AVClient.STATUS status = STATUS.INFECTED;
          if (virusScanClient != null) {
              virusScanClient.setPrintInfect(true);
              try {
                  status = virusScanClient.scanInputStream(is,fileName,length);
              } catch (Exception e) {
                  if (e instanceof ICAPUnavailableException) {
                      status=STATUS.UNAVAILABLE;
                  } else {
                      LOG.warn("SAC : Exceptions during file scanning. Assuming infected. : " + fileName + ":" + e.getMessage() + ":" + e.getCause());
                  }
              }
              if (status == STATUS.UNAVAILABLE) {
                  LOG.warn("SAC : Virus scanner is not available");
              }
          } else {
              return _warnUnconfigured(fileName);
          }        
          
          return getStatus(status);  
    }
    
    
    

    private static ScannerStatus _warnUnconfigured(String fileName) {
        LOG.warn("SAC : File is not checked for virus, as no virus scanner is configured: " + fileName);
        return ScannerStatus.UNCONFIGURED;
    }
    
    
    /**
     * A new client is built on each call, always with the SCAN service name.
     */
    private static AVClient getVirusScanClient(String host,int port)
    {
        return  new AVClient(host,port,SCAN);
    } 
    
    

    public void storeConfiguration(AVClientInfo avClientInfo)throws PlatformSecurityException
    {      	
    	AVClientRepository avClientRepository = new AVClientRepository();
    	
    	try
    	{
    		avClientRepository.set(avClientInfo);
    	}catch (EssDBException e)
    	{
    		LOG.error(e);
    		throw new PlatformSecurityException(e);
		}
    }

    /**
     * True only when the stored settings pass AVClientInfo.isValid. Database errors surface as
     * PlatformSecurityException.
     */
    public boolean isConfigured()throws PlatformSecurityException
    {
    	AVClientInfo avClientInfo=fetchConfiguration();
    	
    	if(avClientInfo.isValid())    	
    		return true;
    	    	
    	return false;
    }

    
    /**
     * Any client status other than CLEAN, INFECTED or UNAVAILABLE maps to UNKNOWN.
     */
    private static ScannerStatus getStatus(final STATUS status)
    {
    	switch (status) {
    	case CLEAN:
    		return ScannerStatus.CLEAN;
    	case INFECTED:
    		return ScannerStatus.INFECTED;
    	case UNAVAILABLE:
    		return ScannerStatus.UNAVAILABLE;
    	default:
    		return ScannerStatus.UNKNOWN;
    	}
    }

    /**
     * Succeeds whenever the scanner answers, whether it reports the test file clean or infected.
     * Only an unavailable scanner or another error fails validation. The test file is named av
     * plus the current milliseconds, with a .txt suffix, inside java.io.tmpdir.
     */
    public static void validate(String host, int port) throws PlatformSecurityException
    {
    	String tmp=System.getProperty("java.io.tmpdir");
    	String fileName=tmp+File.separator+"av"+System.currentTimeMillis()+".txt";    	
    	File file=new File(fileName);
        AVClient virusScanClient = getVirusScanClient(host,port);
        AVClient.STATUS status = STATUS.INFECTED;
        if (virusScanClient != null) {
            virusScanClient.setPrintInfect(true);
            try {
            	file.createNewFile();
            	Files.write(Paths.get(fileName), "Test File Scanner".getBytes());  
                status = virusScanClient.scanfile(fileName);
                if(status==STATUS.UNAVAILABLE)
                { 
                	throw new PlatformSecurityException(LOG.getMessage("AV.VALID.ERROR"));
                }
            } catch (Exception e) {
                // The PlatformSecurityException thrown for UNAVAILABLE inside the try also lands
                // in this catch. It is therefore rethrown unchanged rather than wrapped a second
                // time.
                if (e instanceof ICAPUnavailableException) {      
                	throw new PlatformSecurityException(LOG.getMessage("AV.VALID.ERROR"));
                } else {
                	if(e instanceof PlatformSecurityException)
                	{
                		throw ((PlatformSecurityException)e);
                	}
                	
                    throw new PlatformSecurityException(e);
                }
            }
            finally
            {
            	// The temporary file is removed on every path, including failed writes and thrown
            	// errors.
            	if(file.exists())
            		file.delete();
            }
        }
    }
	
}
