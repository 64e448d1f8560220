/*
 * Builds a URL query string one name=value pair at a time, URL encoding every name and rendered
 * value and joining pairs with '&'. Values are rendered through an ObjectRenderer: Dates as GMT
 * timestamps, everything else by toString, and collections as their elements joined by encoded
 * spaces. The required variants throw EncodingException on null or empty input, while the optional
 * ones silently write nothing. appendSignature signs everything built so far, so it must be the
 * last call before toString.
 */
package com.rsa.ims.sso.liberty.encoding;

import com.rsa.common.uri.UriUtil;
import com.rsa.ims.common.Base64;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.SigningKey;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

public class QueryStringBuilder
{
    private static final String RSA_WITH_SHA1 = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
    /**
     * Encoded once at class load; it always carries its own leading '&' separator, unlike the
     * pairs written by encodeParameter.
     */
    private static final String RSA_WITH_SHA1_TEMPLATE = "&SigAlg=" + UriUtil.URLEncode(RSA_WITH_SHA1);
    private static final String CHARSET_NAME = "UTF-8";

    /**
     * Dates become yyyy-MM-dd'T'HH:mm:ss in GMT, with no milliseconds or zone suffix; for example
     * the epoch Date(0) renders as 1970-01-01T00:00:00.
     */
    private static final ObjectRenderer DEFAULT_OBJECT_RENDERER = new ObjectRenderer()
    {
        // SimpleDateFormat is not thread safe, so each thread keeps its own instance
        private ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>();
        
        // Callers must not pass null, since value.toString() would throw; the encodeParameter
        // methods check for null before calling.
        public String toString(Object value)
        {
            if (value instanceof Date)
            {
                DateFormat df = dateFormat.get();
                if (df == null)
                {
                    df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    df.setTimeZone(TimeZone.getTimeZone("GMT"));
                    dateFormat.set(df);
                }
                
                return df.format((Date)value);
            }
            else
            {
                return value.toString();
            }
        }
    };
    
    /**
     * Holds the query text built so far; a non-zero length is what tells each encode method that a
     * '&' separator is needed first.
     */
    private StringBuffer buffer;
    
    public QueryStringBuilder()
    {
        this(128);
    }
    
    public QueryStringBuilder(int capacity)
    {
        buffer = new StringBuffer(capacity);
    }
    
    /**
     * Like encodeParameter, but a null value throws EncodingException naming the parameter instead
     * of being skipped.
     */
    public QueryStringBuilder encodeRequiredParameter(String name, Object value) throws EncodingException
    {
        if (value == null)
        {
            throw new EncodingException("Missing value for parameter " + name);
        }
        
        return encodeParameter(name, value);
    }
    
    /**
     * A null or empty collection counts as missing and throws; otherwise the values go out through
     * the default renderer.
     */
    public QueryStringBuilder encodeRequiredParameter(String name, Collection value) throws EncodingException
    {
        if (value == null || value.isEmpty())
        {
            throw new EncodingException("Missing value for parameter " + name);
        }
        
        return encodeParameter(name, value);
    }
    
    public QueryStringBuilder encodeRequiredParameter(String name, Collection value, ObjectRenderer renderer) throws EncodingException
    {
        if (value == null || value.isEmpty())
        {
            throw new EncodingException("Missing value for parameter " + name);
        }
        
        return encodeParameter(name, value, renderer);
    }
    
    /**
     * A null value writes nothing at all, not even the name, so optional parameters simply
     * disappear from the query.
     */
    public QueryStringBuilder encodeParameter(String name, Object value)
    {
        if (value != null)
        {
            if (buffer.length() != 0)
            {
                buffer.append('&');
            }
            buffer.append(UriUtil.URLEncode(name));
            buffer.append('=');
            buffer.append(UriUtil.URLEncode(DEFAULT_OBJECT_RENDERER.toString(value)));
        }
        
        return this;
    }
    
    /**
     * An empty collection is treated like null and omitted.
     */
    public QueryStringBuilder encodeParameter(String name, Collection value)
    {
        if (value != null && !value.isEmpty())
        {
            if (buffer.length() != 0)
            {
                buffer.append('&');
            }
            buffer.append(UriUtil.URLEncode(name));
            buffer.append('=');
            encodeCollection(value, DEFAULT_OBJECT_RENDERER);
        }
        
        return this;
    }
    
    /**
     * Same as the collection overload above, but each element is rendered by the given renderer
     * instead of the default one.
     */
    public QueryStringBuilder encodeParameter(String name, Collection value, ObjectRenderer renderer)
    {
        if (value != null && !value.isEmpty())
        {
            if (buffer.length() != 0)
            {
                buffer.append('&');
            }
            buffer.append(UriUtil.URLEncode(name));
            buffer.append('=');
            encodeCollection(value, renderer);
        }
        
        return this;
    }
    
    /**
     * Appends the rendered, URL encoded values separated by encoded spaces.
     */
    public QueryStringBuilder encodeCollection(Collection value, ObjectRenderer renderer)
    {
        // Checked first because the loop below calls next() before hasNext().
        if (value.isEmpty())
        {
            return this;
        }
        
        Iterator iterator = value.iterator();
        // Each element is encoded on its own, and the separator "%20" is appended raw so it is not
        // encoded twice; [a, b, c] becomes a%20b%20c.
        while (true)
        {
            buffer.append(UriUtil.URLEncode(renderer.toString(iterator.next())));
            if (!iterator.hasNext())
            {
                break;
            }
            buffer.append("%20");
        }
        
        return this;
    }
    
    /**
     * Appends the SigAlg pair, signs the UTF-8 bytes of the whole buffer including that pair, then
     * appends the Base64 Signature pair. Anything appended afterwards is not covered by the
     * signature.
     */
    public QueryStringBuilder appendSignature(SigningKey key) throws CryptoException
    {
        try
        {
            buffer.append(RSA_WITH_SHA1_TEMPLATE);
            byte[] signature = key.sign(buffer.toString().getBytes(CHARSET_NAME));
            buffer.append("&Signature=");
            buffer.append(UriUtil.URLEncode(Base64.encode(signature)));
        }
        catch (UnsupportedEncodingException ex) 
        {
            // UTF-8 support is required of every Java platform, so this checked exception is only
            // rethrown unchecked.
            throw new RuntimeException("Unsupported encoding", ex);
        }
        
        return this;
    }
    
    public String toString()
    {
        return buffer.toString();
    }
}
