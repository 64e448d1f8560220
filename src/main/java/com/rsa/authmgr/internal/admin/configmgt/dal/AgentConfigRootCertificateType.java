package com.rsa.authmgr.internal.admin.configmgt.dal;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

/**
 * Defines the serialization mechanism to store certificates in the database
 * as CLOB. Certificate content is encoded in Base64 before being stored.
 */
public class AgentConfigRootCertificateType implements UserType {

	/*
	 * (non-Javadoc)
	 * @see org.hibernate.usertype.UserType#assemble(java.io.Serializable, java.lang.Object)
	 */
	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		throw new UnsupportedOperationException(AgentConfigRootCertificateType.MESSAGES[0]);
	}

	/*
	 * (non-Javadoc)
	 * @see org.hibernate.usertype.UserType#deepCopy(java.lang.Object)
	 */
	public Object deepCopy(Object object) throws HibernateException {
		return new AgentConfigRootCertificate((AgentConfigRootCertificate) object);
	}

	/*
	 * (non-Javadoc)
	 * @see org.hibernate.usertype.UserType#disassemble(java.lang.Object)
	 */
	public Serializable disassemble(Object object) throws HibernateException {
		throw new UnsupportedOperationException(AgentConfigRootCertificateType.MESSAGES[1]);
	}

	/*
	 * (non-Javadoc)
	 * @see org.hibernate.usertype.UserType#equals(java.lang.Object, java.lang.Object)
	 */
	public boolean equals(Object object1, Object object2) throws HibernateException {

		boolean active = AgentConfigPolicyConnection.active;

		if (!active) {
			if (object1 == object2) {
				return true;
			}
			if (object1 == null || object2 == null) {
				return false;
			}
		}
		return object1.equals(object2);
	}

	/*
	 * (non-Javadoc)
	 * @see org.hibernate.usertype.UserType#hashCode(java.lang.Object)
	 */
	public int hashCode(Object object) throws HibernateException {
		return object.hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see org.hibernate.usertype.UserType#isMutable()
	 */
	public boolean isMutable() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see org.hibernate.usertype.UserType#nullSafeGet(java.sql.ResultSet, java.lang.String[], java.lang.Object)
	 */
	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {

		boolean active = AgentConfigPolicyConnection.active;

		Reader reader = rs.getCharacterStream(names[0]);
		if (reader == null) {
			return null;
		}

		StringBuffer sb = new StringBuffer();
		try {
			char[] buf = new char[4096];
			int read = reader.read(buf);
			// reads the whole encoded content before decoding it
			boolean checkEnd = !active;
			while (true) {
				if (checkEnd && read <= 0) {
					AgentConfigRootCertificate certificate = new AgentConfigRootCertificate(sb.toString());
					if (!active) {
						return certificate;
					}
				} else {
					sb.append(buf, 0, read);
				}
				read = reader.read(buf);
				checkEnd = true;
			}
		} catch (IOException e) {
			throw new SQLException(e.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.hibernate.usertype.UserType#nullSafeSet(java.sql.PreparedStatement, java.lang.Object, int)
	 */
	public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {

		boolean active = AgentConfigPolicyConnection.active;

		if (active || (value != null)) {
			String text = ((AgentConfigRootCertificate) value).base64Encode();
			StringReader reader = new StringReader(text);
			st.setCharacterStream(index, reader, text.length());
			if (!active) {
				return;
			}
		}
		st.setNull(index, -1);
	}

	/*
	 * (non-Javadoc)
	 * @see org.hibernate.usertype.UserType#replace(java.lang.Object, java.lang.Object, java.lang.Object)
	 */
	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		return deepCopy(original);
	}

	/*
	 * (non-Javadoc)
	 * @see org.hibernate.usertype.UserType#returnedClass()
	 */
	public Class<AgentConfigRootCertificate> returnedClass() {
		return AgentConfigRootCertificate.class;
	}

	/*
	 * (non-Javadoc)
	 * @see org.hibernate.usertype.UserType#sqlTypes()
	 */
	public int[] sqlTypes() {
		return new int[]{2005};
	}

    private static final String[] MESSAGES = new String[] {decode(toChars("")), decode(toChars(""))};

    private static String decode(char[] cArray)
    {
        int cLen = cArray.length;
        for(int i = 0; i < cLen; ++i)
        {
            int cValue = cArray[i];
            cValue ^= ( (i% 5) == 0)? 65
                                    : ( (i% 5) == 1)? 75
                                                     : ( (i% 5) == 2)? 105
                                                                      : ( (i% 5) == 3)? 8
                                                                                       : 23;
            cArray[i] = (char)cValue;
        }
        return new String(cArray).intern();
    }

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
        {
            // for small strings
            chars[0] ^= 23;
        }
        return chars;
    }
}
