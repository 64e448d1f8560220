/*
 * Hibernate UserType that stores a FileContent in one CLOB column as Base64 text. On load,
 * nullSafeGet reads the column's character stream into a buffer and hands the text to the
 * FileContent constructor, which decodes it. On save, nullSafeSet encodes the bytes and streams
 * the text into the statement. A SQL NULL maps to a null value in both directions. deepCopy and
 * replace return a fresh FileContent, while disassemble and assemble throw
 * UnsupportedOperationException.
 */
package com.rsa.authmgr.internal.admin.filemgt.dal;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.usertype.UserType;

/**
 * This data type implements the logic to persist a file to the database and load it back into
 * standard java types.
 * 
 * 
 */
public class FileContentType implements UserType {
    
    public int[] sqlTypes() {
        return new int[] { Types.CLOB };
    }
    
	public Class<FileContent> returnedClass() {
    	return FileContent.class; 
    }
    
    public boolean equals(Object x, Object y) throws org.hibernate.HibernateException {
        // Two values are equal when they are the same reference, or when both are non-null and
        // FileContent.equals says so.
        return x == y || 
        		(x != null && y != null && x.equals(y));
    }
    public Object nullSafeGet(ResultSet resultSet, String[] names, Object owner)
    throws org.hibernate.HibernateException, java.sql.SQLException {
    	// Only the first column name is used, which matches the single CLOB type declared in
    	// sqlTypes.
    	Reader reader = resultSet.getCharacterStream(names[0]);
        if (reader == null) {
            return null;
        }
        StringBuffer fileContentText = new StringBuffer();
		try {            
            char[] buf = new char[4096];
    		// Reads in 4096-char chunks until read returns -1. For example, 10000 chars of text
    		// arrive as 4096, 4096 and 1808, after which the loop stops.
    		int bytesRead = reader.read(buf);

    		while (bytesRead > 0) {  
                fileContentText.append(buf, 0, bytesRead);
                bytesRead = reader.read(buf);
    		}
			// Base64 decoding happens here, inside the FileContent constructor, so malformed text
			// surfaces as the IOException caught below.
			return new FileContent(fileContentText.toString());
		} catch (IOException e) {
			// Only the message of the IOException is carried into the SQLException.
			throw new SQLException(e.getMessage());
		}
    }
    public void nullSafeSet(java.sql.PreparedStatement statement, Object value, int index)
    throws org.hibernate.HibernateException, java.sql.SQLException {
        if (value == null) {
            statement.setNull(index, Types.LONGVARCHAR);
        } else {
            String base64EncodedContent = ((FileContent) value).base64Encode();
            StringReader reader = new StringReader(base64EncodedContent);
            // The declared length is the number of Base64 characters, not the number of original
            // bytes.
            statement.setCharacterStream(index, 
            	reader, base64EncodedContent.length());
        }
    }   
    public Object deepCopy(Object original)
    throws org.hibernate.HibernateException {
        // A null original yields a new FileContent whose content is null, because the copy
        // constructor skips a null source.
        return new FileContent((FileContent)original);
    }
    public boolean isMutable() {
        // Reporting the type as mutable makes Hibernate take copies through deepCopy rather than
        // share instances.
        return true;
    }
    public int hashCode(Object o) throws org.hibernate.HibernateException {
        return o.hashCode();
    }
    /**
     * Index 1 is used by disassemble and index 0 by assemble.
     */
    private static final String[] unsupportedOperationMessages = {
		decode(toMaskedChars("")),
		decode(toMaskedChars(""))
    };
    public Serializable disassemble(Object value)
    throws org.hibernate.HibernateException {
        throw new UnsupportedOperationException(unsupportedOperationMessages[1]);
    }    
    public Object assemble(java.io.Serializable cached, Object owner)
    throws org.hibernate.HibernateException {
        throw new UnsupportedOperationException(unsupportedOperationMessages[0]);
     }
    public Object replace(Object original, Object target, Object owner)
    throws org.hibernate.HibernateException {
        // The target is ignored, and a new copy of the original is returned.
        return deepCopy(original);
    }

    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x53;
        }
        return chars;
    }

    // XOR-decodes the stored text with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
