/*
 * Prepares the platform when the servlet initializes. It first runs the CLEAN_JOBS update, then
 * makes sure the analyzer output folder exists, and finally starts the analyzer's MainExecutor
 * entry point by reflection with input path, output path and interval arguments. A database
 * failure aborts initialization with ServletException, while a failure to start the executor is
 * only logged.
 */
package oracle.essbase.platform.servlet;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import oracle.essbase.platform.config.hpa.HPAConfig;
import oracle.essbase.platform.config.hpa.HPAService;
import oracle.essbase.platform.db.DBQuery;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.EssDBException;

/**
 * Startup servlet. Marks unfinished jobs as failed and starts the analyzer
 * executor on initialization.
 */
public class PlatformServlet extends HttpServlet
{

    private static final long serialVersionUID = 1L;
    /**
     * creates a logger instance
     */
    private static final CommonLogger LOGGER = CommonLogger.createLogger(PlatformServlet.class);

    /**
     * Initializes servlet
     * @exception ServletException the servlet exception
     */
    @Override
    public void init() throws ServletException
    {
        super.init();
        // Runs first; an EssDBException here stops init before any folder or executor work.
        cleanJobs();

        // Six entries as flag/value pairs; args[5] is filled inside the try below, so an error
        // reading the interval is logged rather than thrown.
        String args[] = new String[6];
        args[0] = "-dir";
        args[1] = HPAService.getInputPath();
        args[2] = "-output";
        args[3] = HPAService.getOutputPath();
        args[4] = "-interval";

        /**
        * Create the output folder
        */
        File f = new File(args[3]);
        if (!f.exists())
        {
          f.mkdirs();
        }
        else if (f.isDirectory() == false)
        {
          // A plain file at the output path is deleted and replaced by a directory; mkdir suffices
          // because the parent already held that file.
          f.delete();
          new File(args[3]).mkdir();
        }

        /* start the analyzer's Executor.MainExecutor class */
        try
        {
          args[5] = "" + HPAConfig.get().getInterval();
          // The class is loaded by name and its static main is invoked with a null receiver; args
          // is wrapped in an Object array so it is passed as the single String[] parameter rather
          // than spread out as separate arguments.
          Method mainMethod =
            Class.forName("oracle.essbase.analyzer.Executor.MainExecutor").
            getMethod("main", new Class[] { String[].class});
          mainMethod.invoke(null, new Object[] { args});
        }
        catch (Exception e)
        {
          // Any failure, including a missing class, is only logged, and init goes on to set the
          // headless property.
          LOGGER.error(e);
        }

        System.setProperty("java.awt.headless", "true");
    }
    
    private void cleanJobs() throws ServletException
    {
        LOGGER.info("JOBS.CLEAN.STARTUP");
        // Anonymous DBQuery whose process runs the update on the connection DBQuery supplies; the
        // returned Boolean is not used.
        DBQuery<Boolean> query = new DBQuery<Boolean>()
        {          
          @Override
          protected Boolean process() throws SQLException
          {
            Statement stmt = getConnection().createStatement();
            stmt.executeUpdate(Constants.CLEAN_JOBS);
            return true;
          }
        };
        
        try
        {
          query.execute();
        }
        catch (EssDBException e)
        {
            LOGGER.error(e);
            throw new ServletException(e);
        }        
    }
}
