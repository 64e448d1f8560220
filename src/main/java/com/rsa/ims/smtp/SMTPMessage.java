/*
 * Holds one outgoing email's addressing, body, attachments and audit flags. String addresses are
 * parsed into InternetAddress objects in the setters, and a parse failure or a missing required
 * value becomes InvalidArgumentException with code INVALID_ARGUMENT. The public constructors chain
 * these setters, so a message built through them has at least one recipient, a non-null subject
 * and non-null content. Optional values such as the sender, cc list and headers stay null when
 * given null or empty input.
 */
package com.rsa.ims.smtp;

import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;

import java.io.Serializable;
import java.util.Date;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class SMTPMessage implements Serializable
{
    private static final long serialVersionUID = -6026806440757699354L;

    private InternetAddress from;
    private InternetAddress[] to;
    private Date date;
    private InternetAddress[] cc;
    private NameValuePair[] headers; // custom headers
    private String subject;
    private Serializable content;
    /**
     * Used whenever setContentType is never called, as with the two shorter constructors.
     */
    private String contentType = "text/plain; charset=UTF-8";
    private Attachment[] attachments; // file attachments
    
    /**
     * Both audit flags start as true; only the full constructor or the setters change them.
     */
    private boolean auditSuccess = true;
    private boolean auditFailure = true;

    /**
     * Leaves recipients, subject and content null, so none of the required checks have run.
     */
    SMTPMessage()
    {
    }

    public SMTPMessage(String to, String subject, Serializable content)
            throws InvalidArgumentException
    {
        // Wraps the single address in a one-element array so it gets the same checks as the array
        // form.
        setTo(new String[] { to });
        setDate(new Date());
        setSubject(subject);
        setContent(content);
    }

    public SMTPMessage(String[] to, String subject, Serializable content)
            throws InvalidArgumentException
    {
        setTo(to);
        setDate(new Date());
        setSubject(subject);
        setContent(content);
    }

    /**
     * Setters run in this order, so the first bad argument decides which exception is thrown; null
     * from, cc, headers and attachments are accepted, but a null or empty content type is not.
     */
    public SMTPMessage(String from, String[] to, String[] cc, NameValuePair[] headers,
            String subject, Serializable content, String contentType, Attachment[] attachments,
            boolean auditSuccess, boolean auditFailire) throws InvalidArgumentException
    {
        setFrom(from);
        setTo(to);
        setDate(new Date());
        setCc(cc);
        setHeaders(headers);
        setSubject(subject);
        setContent(content);
        setContentType(contentType);
        setAttachments(attachments);
        setAuditSuccess(auditSuccess);
        setAuditFailure(auditFailire);
    }

    public Attachment[] getAttachments()
    {
        return this.attachments;
    }

    public void setAttachments(Attachment[] attachments)
    {
        this.attachments = attachments;
    }

    public boolean getAuditFailure()
    {
        return auditFailure;
    }

    public void setAuditFailure(boolean b)
    {
        auditFailure = b;
    }

    public boolean getAuditSuccess()
    {
        return auditSuccess;
    }

    public void setAuditSuccess(boolean b)
    {
        auditSuccess = b;
    }

    public InternetAddress[] getCc()
    {
        return this.cc;
    }

    public void setCc(String[] cc) throws InvalidArgumentException
    {
        // Null or empty input returns at once, leaving any cc list set earlier in place.
        if ((cc == null) || (cc.length < 1))
        {
            return;
        }
        // The new array is stored before parsing, so a bad entry leaves this.cc holding the
        // entries parsed before it followed by nulls.
        this.cc = new InternetAddress[cc.length];
        for (int i = 0; i < cc.length; i++)
        {
            try
            {
                this.cc[i] = new InternetAddress(cc[i]);
            }
            catch (AddressException e)
            {
                throw new InvalidArgumentException("Invalid 'cc' address: " + cc[i],
                        "INVALID_ARGUMENT");
            }
        }
    }

    public Serializable getContent()
    {
        return this.content;
    }

    public void setContent(Serializable content) throws InvalidArgumentException
    {
        if (content == null)
        {
            throw new InvalidArgumentException("Invalid message 'content'", "INVALID_ARGUMENT");
        }
        this.content = content;
    }

    public String getContentType()
    {
        return this.contentType;
    }

    public void setContentType(String contentType) throws InvalidArgumentException
    {
        if ((contentType == null) || ("".equals(contentType)))
        {
            throw new InvalidArgumentException("Invalid message 'content type'", "INVALID_ARGUMENT");
        }
        this.contentType = contentType;
    }

    public InternetAddress getFrom()
    {
        return this.from;
    }

    public void setFrom(String from) throws InvalidArgumentException
    {
        // Null leaves the sender unset, or unchanged if it was set earlier.
        if (from == null)
        {
            return;
        }
        try
        {
        	this.from = new InternetAddress(from);
        }
        catch (AddressException e)
        {
            throw new InvalidArgumentException("Invalid 'from' address: " + from, "INVALID_ARGUMENT");
        }
    }

    public NameValuePair[] getHeaders()
    {
        return this.headers;
    }

    public void setHeaders(NameValuePair[] headers) throws InvalidArgumentException
    {
        // Null or empty arrays are ignored; otherwise every entry must have a non-null name, and
        // all are checked before the array is stored, so a failure leaves the earlier headers in
        // place.
        if ((headers == null) || (headers.length <= 0))
        {
            return;
        }
        for (NameValuePair element : headers)
        {
            if (element.getName() == null)
            {
                throw new InvalidArgumentException("Invalid message headers", "INVALID_ARGUMENT");
            }
        }
        this.headers = headers;
    }

    public String getSubject()
    {
        return this.subject;
    }

    public void setSubject(String subject) throws InvalidArgumentException
    {
        // Only null is rejected; an empty subject is accepted.
        if (subject == null)
        {
            throw new InvalidArgumentException("Invalid message 'subject'", "INVALID_ARGUMENT");
        }
        this.subject = subject;
    }

    public InternetAddress[] getTo()
    {
        return this.to;
    }

    public void setTo(String[] to) throws InvalidArgumentException
    {
        // At least one recipient is required, unlike cc, where empty input is simply ignored.
        if ((to == null) || (to.length < 1))
        {
            throw new InvalidArgumentException("Invalid 'to' addresses", "INVALID_ARGUMENT");
        }

        // As with cc, a bad entry leaves this.to partly filled with the entries parsed before it.
        this.to = new InternetAddress[to.length];
        for (int i = 0; i < to.length; i++)
        {
            try
            {
                this.to[i] = new InternetAddress(to[i]);
            }
            catch (AddressException e)
            {
                throw new InvalidArgumentException("Invalid 'to' address: " + to[i], "INVALID_ARGUMENT");
            }
        }

    }

    public void setDate(Date date) throws InvalidArgumentException
    {
        // Null leaves the date unchanged; any non-null argument causes the date to be set to a new
        // Date holding the current moment.
        if (date == null)
        {
            return;
        }
        this.date = new Date();
    }


}
