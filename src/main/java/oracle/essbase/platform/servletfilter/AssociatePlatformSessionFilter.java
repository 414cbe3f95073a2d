package oracle.essbase.platform.servletfilter;

import com.essbase.api.base.EssException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.essbase.platform.security.session.Session;
import oracle.essbase.platform.util.CommonLogger;
import oracle.essbase.platform.util.PlatformSecurityException;

import org.apache.commons.lang.StringUtils;

/**
 * Platform Session Associate Filter extends Filter class.<br>
 * Associates the sessionId stored in the HTTP session with the
 * current request.
 */
public class AssociatePlatformSessionFilter implements Filter
{

    private FilterConfig                _filterConfig    = null;
    private final static int            RES_ERR_CODE     = 1200448;
    private final static String         CONTENT_TYPE_JSON = "application/json";
    private final static String         CONTENT_TYPE_XML = "application/xml";
    private final static String         LOGIN_AS_HEADER1  = "X-Essbase-LoginAs";
    private final static String         LOGIN_AS_HEADER2  = "X_RUN_AS";
    private final static CommonLogger   LOGGER            = CommonLogger
            .createLogger(AssociatePlatformSessionFilter.class);
        
    /**
     * Constructor for Platform Session Associator
     */
    public AssociatePlatformSessionFilter() {
        //Constructor is intentionally left blank
    }

    /**
     * Initials the filter with filter configuration
     * 
     * @param filterConfig filter configuration
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException
    {
        _filterConfig = filterConfig;
    }

    /**
     * Releases the filter configuration.
     */
    @Override
    public void destroy()
    {
        _filterConfig = null;
    }
    
    /**
     * Associate the incoming session ID/header
     * with the runAs user  
     * @param request the servlet request
     * @param response the servlet response
     * @param filterChain the filter chain
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response,
                         FilterChain filterChain) throws IOException, ServletException
    {   
        HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        HttpServletResponse httpServletResponse = (HttpServletResponse) response;
        final HttpSession session = httpServletRequest.getSession(false); 
        Session essbaseSession;

        if (session != null) 
        {
            final Integer sessionId = (Integer)session.getAttribute("sessionID");
            
            // If session ID is present then ensure that it is valid
            if (sessionId != null)
            {
                try
                {
                    // retrieve the header values for x-essbase-loginas and x_run_as
                    final String loginAsHeader1 = httpServletRequest.
                            getHeader(LOGIN_AS_HEADER1);
                    final String loginAsHeader2 = httpServletRequest.
                            getHeader(LOGIN_AS_HEADER2);

                    // assume x-essbase-loginas first then fall back on x_run_as
                    final String runAsUser = (!StringUtils.isEmpty(loginAsHeader1)) ? loginAsHeader1
                            : loginAsHeader2;
                    
                    //Associate request with platform session
                    Session.associate(sessionId, runAsUser);
                    
                    essbaseSession = Session.getSession();      
                    
                    // redirect the swagger document request
                    if(httpServletRequest.getRequestURI().contains("essbase/rest/doc/swagger.json"))
                    {
                        httpServletResponse.sendRedirect(httpServletRequest.getContextPath()+"/v1/swagger.json");
                        return;
                    }    
                    // non-admin users need an Essbase connection;
                    // report when the resource limit is reached
                    if (!Session.getSession().getUser().hasAdminRole()) {
                        try {                          
                            essbaseSession.getEssbaseConnection();
                        } catch (EssException ess) {

                            LOGGER.error(ess);

                            if (ess.getNativeCode() == RES_ERR_CODE) {
                                String message = LOGGER.
                                            getMessage("RESOURCE_LIMIT_REACHED_ERROR");
                                if (httpServletRequest.getRequestURI().contains(
                                        "essbase/rest")) {
                                    ErrorResponse errRes = new ErrorResponse(
                                            RES_ERR_CODE, message);
                                    String requestContentType = httpServletRequest
                                            .getHeader("ACCEPT");
                                    String result = null;
                                    result = _getRestOutput(errRes, requestContentType,httpServletResponse);
                                    httpServletResponse
                                            .setStatus(503);
                                    httpServletResponse
                                            .getOutputStream()
                                            .write(result.getBytes());
                                    httpServletResponse
                                            .getOutputStream()
                                            .close();
                                } 
                                else {
                                    httpServletResponse
                                            .sendError(
                                                    503,
                                                    message);
                                }
                                return;
                            }
                        }
                    }
                }
                catch (PlatformSecurityException pe) 
                {   
                    LOGGER.error(pe);                   
                }
            } 
        }

        Cookie myCookie = Session.getSessionExpiryCookie(System
                .currentTimeMillis() + (httpServletRequest.getSession()
                .getMaxInactiveInterval() * 1000));
        // Add the cookie to the response header
        httpServletResponse.addCookie(myCookie);
        filterChain.doFilter(request, response);
    }

    /**
     * Checks for the supported content type for the rest response
     * @param errRes instance of Error Response
     * @param requestContentType supported content type
     * @param httpServletResponse http Response

     * @return Returns the RestOutput
     * @throws JsonProcessingException
     */
    private String _getRestOutput(ErrorResponse errRes ,String requestContentType,HttpServletResponse httpServletResponse)
                    throws JsonProcessingException
    {
        String restOutput;   
         // A missing header or an XML request gets an XML response,
         // anything else gets JSON
        if(requestContentType == null || requestContentType.toLowerCase().equals(CONTENT_TYPE_XML))
        {               
            httpServletResponse.setContentType(CONTENT_TYPE_XML);               
            XmlMapper mapper = new XmlMapper();  
            restOutput = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(errRes);
        }
        else
        {               
            httpServletResponse.setContentType(CONTENT_TYPE_JSON);              
            ObjectMapper mapper = new ObjectMapper();
            restOutput = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(errRes);
        }
        return restOutput;
    }

}
