package oracle.essbase.platform.email;

import java.io.File;

import javax.mail.Message;

/**
 * Sends mail and fetches unread mail. Each recipient argument is a comma-separated list; at least
 * one of to, cc or bcc must have content for send to go ahead.
 */
public interface EmailCommunicator {

   /**
    * sending methods
    * @param ToMailAddress email address to whom to send which are separated by comma
    * @param ccEmailAddress cc email addresses
    * @param bccEmailAddress bcc email address
    * @param SubjectText subject of an email
    * @param EmailText email itself
    * @param attachFile file which need to attached
    * @return boolean, if mail send success return true false otherwise
    */
   public boolean send
   ( String ToMailAddress,String ccEmailAddress,String bccEmailAddress,	String SubjectText,   String EmailText, File attachFile);
   
   /**
    * receive the mail which unread
    * @return Message[] unread email to process
    */
   public Message[] receive();
}
