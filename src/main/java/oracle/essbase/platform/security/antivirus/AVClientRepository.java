/*
 * Stores and loads the anti-virus client settings as one JSON document in a BLOB column of a
 * shared platform table, keyed by the fixed USER_ID 'NA' and the type AVCLIENT_CONFIG. get runs a
 * select through a DBQuery subclass and maps the stored JSON back to AVClientInfo with Jackson.
 * set turns the settings into pretty-printed JSON first, then deletes the existing row and inserts
 * a new one inside a DBTransaction. Both methods use the instance's ObjectMapper.
 */
package oracle.essbase.platform.security.antivirus;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringWriter;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.essbase.platform.db.DBQuery;
import oracle.essbase.platform.db.DBTransaction;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.EssDBException;

/**
 * Provides implementation to store and retrieve the anti-virus configuration information from database
 */
public class AVClientRepository 
{   
    /**
     * Logger instance
     */
    private static final CommonLogger LOG = CommonLogger.createLogger(AVClientRepository.class);
    
    /**
     * Mapper instance for converting the configuration to and from JSON
     */
    private ObjectMapper mapper = new ObjectMapper();
    
    /**
     * Represents the database table name to get the av config settings
     */
    private static final String PLATFORM_COMMON_TABLE = "ESSBASE_PLATFORM_OBJECTS";
    
    /**
     * Query to insert the av configuration settings 
     */
    private static final String INSERT = 	
    		"INSERT INTO " + PLATFORM_COMMON_TABLE + " (USER_ID,TYPE,VALUE) " +
            "VALUES ('NA', ?, ? )";

    /**
     * Query to get the av configuration settings
     */
    private static final String SELECT = 	
    		"SELECT VALUE FROM " + PLATFORM_COMMON_TABLE +
            " WHERE USER_ID='NA' AND TYPE = ? ";
    
    /**
     * Query to remove the av configuration settings
     */
    private static final String DELETE = 	
            "DELETE FROM " + PLATFORM_COMMON_TABLE +
            " WHERE USER_ID='NA' AND TYPE = ? ";
    
	/**
	 * Returns a new default AVClientInfo when no row exists. When several rows match, each one is
	 * parsed in turn and the last one read is returned. A BLOB that cannot be parsed is wrapped in
	 * EssDBException.
	 */
	public AVClientInfo get() throws EssDBException
    {
    	LOG.debug("AVClientRepository -> get -> start ");
    	
    	AVClientInfo avClientInfo = new DBQuery<AVClientInfo>() 
    	{
    		@Override
    		protected AVClientInfo process()throws SQLException, EssDBException 
    		{
    			// This default instance becomes the result when the query returns zero rows.
    			AVClientInfo avClientInfo=new AVClientInfo();
    			PreparedStatement selectStmt = getConnection().prepareStatement(SELECT);	                                                
    			selectStmt.setString(1,"AVCLIENT_CONFIG");
    			
    			ResultSet resultSet = selectStmt.executeQuery();
    			while (resultSet.next()) 
    			{    				
    				// Blob positions start at 1, so getBytes(1, length) reads the whole value. The
    				// bytes are decoded with the platform default charset, the same one set
    				// encodes with.
    				Blob blob = resultSet.getBlob(1);
    				try {
    					avClientInfo=mapper.readValue(new String(blob.getBytes(1, (int) blob.length())), AVClientInfo.class);
    				} catch (Exception e) {
    					throw new EssDBException(e);
    				}
    			}    			
    			return avClientInfo;
    		}
    	}.execute();
    	
    	LOG.debug("AVClientRepository -> get -> end ");
    	return avClientInfo;
    }
    
	/**
	 * The JSON is written before the transaction starts. A value Jackson cannot write therefore
	 * fails with EssDBException without touching the table.
	 */
	public void set(final AVClientInfo avClientInfo)throws EssDBException
	{
		LOG.debug("AVClientInfo.get - start with "+avClientInfo.toString());
		
	    final StringWriter  writer=new StringWriter();  

	    try {
	    	mapper.writerWithDefaultPrettyPrinter().writeValue(writer,avClientInfo);
		} catch (Exception e) {
			throw new EssDBException(e);
		}

	    
	    new DBTransaction() 
		{
	        @Override
	        protected void process() throws SQLException 
	        {	        	
	        	Connection conn=getConnection();
	            // Deleting before inserting keeps one row for this type, so get then reads only
	            // the value just inserted.
	            PreparedStatement pstmtDelete = conn.prepareStatement(DELETE);
                pstmtDelete.setString(1,"AVCLIENT_CONFIG");
                pstmtDelete.executeUpdate();

	        	
	            PreparedStatement pstmtInsert = conn.prepareStatement(INSERT);
	            pstmtInsert.setString(1,"AVCLIENT_CONFIG");
	            // The JSON goes in through a Blob created by the connection. String.getBytes uses
	            // the default charset, the same one get decodes with.
	            Blob blob=conn.createBlob();
	            blob.setBytes(1,writer.toString().getBytes());
                pstmtInsert.setObject(2,blob);
                pstmtInsert.executeUpdate();
	        }
		}.execute();

	    LOG.debug("AVClientInfo.get - end");
	}
	
}
