package com.renrirex.vfj.email.bo;

import java.io.InputStream;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Sends mail over SMTP with the JavaMail settings (mail.smtp.host, mail.smtp.port) of
 * mail.properties on the classpath.
 */
public class EmailDbAPI {
	private static Logger logger = Logger.getLogger(EmailDbAPI.class);

	/**
	 * @return true once the SMTP server has taken the mail
	 */
	public boolean sendMail(String fromName, String toMail, String fromMail, String subject,
			String content) {
		try (InputStream in = EmailDbAPI.class.getResourceAsStream("/mail.properties")) {
			Properties settings = new Properties();
			settings.load(in);
			MimeMessage message = new MimeMessage(Session.getInstance(settings));
			message.setFrom(new InternetAddress(fromMail, fromName, "UTF-8"));
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(toMail));
			message.setSubject(subject, "UTF-8");
			message.setText(content, "UTF-8");
			Transport.send(message);
			return true;
		} catch (Exception e) {
			logger.warn("mail to " + toMail + " not sent: " + e);
			return false;
		}
	}
}
