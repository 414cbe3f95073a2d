/*
 * Carries the parts of one outgoing email: sender address and display name, subject, body, the to,
 * cc and bcc recipient strings and an optional attachment file. Every field starts as null. Each
 * field is set and read through plain accessors that neither check nor convert the value. The body
 * has two accessor pairs, getMailContent/setMailContent and getText/setText, and both read and
 * write the same field. toString prints all eight fields.
 */
package oracle.essbase.platform.email.objects;

import java.io.File;

public class MailPayLoad {

	private String fromAddress = null;
	private String fromAddressPersonalName = null;
	private String subject = null;
	private String mailContent = null;
	/**
	 * Held as one string; MailUtility.getRecipients splits this form on commas into separate
	 * addresses.
	 */
	private String toEmailAddress = null;
	private String ccEmailAddress = null;
	private String bccEmailAddress = null;
	private File attachmentFile = null;

	public String getMailContent() {
		return mailContent;
	}

	public void setMailContent(String mailContent) {
		this.mailContent = mailContent;
	}	

	public String getToEmailAddress() {
		return toEmailAddress;
	}

	public void setToEmailAddress(String toEmailAddress) {
		this.toEmailAddress = toEmailAddress;
	}

	public String getCcEmailAddress() {
		return ccEmailAddress;
	}

	public void setCcEmailAddress(String ccEmailAddress) {
		this.ccEmailAddress = ccEmailAddress;
	}

	public String getBccEmailAddress() {
		return bccEmailAddress;
	}

	public void setBccEmailAddress(String bccEmailAddress) {
		this.bccEmailAddress = bccEmailAddress;
	}

	public File getAttachmentFile() {
		return attachmentFile;
	}

	public void setAttachmentFile(File attachmentFile) {
		this.attachmentFile = attachmentFile;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getFromAddressPersonalName() {
		return fromAddressPersonalName;
	}

	public void setFromAddressPersonalName(String fromAddressPersonalName) {
		this.fromAddressPersonalName = fromAddressPersonalName;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getText() {
		return mailContent;
	}

	/**
	 * Writes the same field as setMailContent, so whichever of the two is called last sets the
	 * body.
	 */
	public void setText(String mailContent) {
		this.mailContent = mailContent;
	}

	@Override
	public String toString() {
		// The output includes the whole body and every address, so its length grows with the
		// message content.
		return "MailPayLoad [fromAddress=" + fromAddress + ", fromAddressPersonalName=" + fromAddressPersonalName
				+ ", subject=" + subject + ", mailContent=" + mailContent + ", toEmailAddress=" + toEmailAddress
				+ ", ccEmailAddress=" + ccEmailAddress + ", bccEmailAddress=" + bccEmailAddress + ", attachmentFile="
				+ attachmentFile + "]";
	}

	
}
