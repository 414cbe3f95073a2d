/*
 * Maps each scenario email event to an HTML template resource on the classpath and returns that
 * template's text. Each resource is read at most once while its cached text is non-null, with
 * later requests served from a static map keyed by resource path. getTemplateValue hands the
 * constant's path to loadFile. loadFile checks the shared map, or else reads the resource line by
 * line and stores the result before returning it.
 */
package oracle.essbase.platform.email.objects;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import oracle.essbase.platform.util.CommonLogger;

public enum EmailTemplates {
	SCENARIO_CREATE("/emailTemplates/EmailCreateScenarioTemplate.html"),
	SCENARIO_UPDATE("/emailTemplates/EmailUpdateScenarioTemplate.html"),
	SCENARIO_SUBMIT("/emailTemplates/EmailSubmitStatusScenarioTemplate.html"),
	SCENARIO_APPROVED("/emailTemplates/EmailApprovedStatusScenarioTemplate.html"),
	SCENARIO_REJECTED("/emailTemplates/EmailRejectStatusScenarioTemplate.html"),
	SCENARIO_APPLIED("/emailTemplates/EmailAppliedStatusScenarioTemplate.html"),
	SCENARIO_DELETE("/emailTemplates/EmailDeleteStatusScenarioTemplate.html");
	
	private String emailTemplate = null;
	private final static CommonLogger LOG = CommonLogger.createLogger(EmailTemplates.class);
	
	/**
	 * Shared by all constants and keyed by resource path rather than by constant, so two constants
	 * with the same path would share one entry.
	 */
	private static HashMap<String, String> cachedHTMLTemplates = new HashMap<String,String>();
	EmailTemplates(String emailTemplate) {
		this.emailTemplate = emailTemplate;
	}

	public String getTemplateValue() {
		return loadFile(this.emailTemplate);
	}
	
	private static String loadFile(String templatePath) {
		LOG.debug("METHOD.ENTERING", new String[] { "loadFile" });
		// Any non-null entry counts as a hit, so a template read once is never read from the
		// classpath again while the JVM runs.
		if(cachedHTMLTemplates.get(templatePath) != null) {
			LOG.debug("METHOD.EXITING", new String[] { "loadFile" });
			return cachedHTMLTemplates.get(templatePath);
		}
        StringBuilder htmlEmail = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        try {
            inputStream = EmailTemplates.class.getResourceAsStream(templatePath);
            htmlEmail = new StringBuilder();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            // this is the  html content or text from the  input file
            String lineRead;
            // readLine drops each line terminator and nothing is appended in its place, so the
            // cached template is every line of the file joined into one string.
            while ((lineRead = bufferedReader.readLine()) != null) {
                htmlEmail.append(lineRead);
            }

        } catch (IOException e) {
        	// The error is only logged; any text read before it is still cached and returned
        	// below.
        	LOG.error(e);
        } finally {
        	if(bufferedReader != null) {
        		try {
					bufferedReader.close();
				} catch (IOException e) {
					LOG.error(e); 
				}
        	}        	
        	if(inputStream != null) {
        		try {
					inputStream.close();
				} catch (IOException e) {
		        	LOG.error(e);
				}
        	}        	        	
        }
        cachedHTMLTemplates.put(templatePath, htmlEmail.toString());
        LOG.debug("METHOD.EXITING", new String[] { "loadFile" });
        return cachedHTMLTemplates.get(templatePath);
	}
}
