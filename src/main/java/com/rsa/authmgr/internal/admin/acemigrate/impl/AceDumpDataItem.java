package com.rsa.authmgr.internal.admin.acemigrate.impl;

import com.rsa.authmgr.admin.acemigrate.AceMigrationException;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stores a single data item read from an ACE dump. Contains accessor methods
 * to retrieve each type of data as well as data type ID and length information.
 */
public class AceDumpDataItem {

    private SimpleDateFormat dateFormat =
        new SimpleDateFormat( strings[6], Locale.US );

    /**
     * Constant value representing a character data type.
     */
    public static final int CHAR_TYPE = 1;

    /**
     * Constant value representing an integer data type.
     */
    public static final int INT_TYPE = 2;

    /**
     * Constant value representing a boolean data type.
     */
    public static final int BOOL_TYPE = 1;

    /**
     * Constant value representing a date data type.
     */
    public static final int DATE_TYPE = 4;

    /**
     * Internal constant data field ID.
     */
    private byte fieldId = 0;

    /**
     * Internal constant data type field.
     */
    private byte type = 0;

    /**
     * Internal data length value.
     */
    private short length = 0;

    /**
     * Internal actual data value.
     */
    private byte[] data = null;

    /**
     * Simple Constructor.
     */
    public AceDumpDataItem() {}

    /**
     * Constructor with actual data argument. Creates the internal data item by
     * calling the load() method of this class using the passed in buffer.
     * 
     * @param data A buffer from where the data is loaded during object creation.
     */
    public AceDumpDataItem( ByteBuffer data ) {
        load( data );
    }

    /**
     * Read in the actual data value and assigns it to internal data buffer.
     * Field ID, type and length value are also set in this method.
     * 
     * @param bb A <code>ByteBuffer</code> containing the actual data.
     */
    public void load( ByteBuffer bb ) {
        short previousLength = length;
        fieldId = bb.get();
        type = bb.get();
        length = bb.getShort();

        if ( length <= 0 ) {
            return;
        }

        // The existing buffer is reused unless the previous item was shorter.
        if ( previousLength < length ) {
            data = new byte[length];
        }

        bb.get( data, 0, length );
    }

    /**
     * Get the data's constant field ID.
     * 
     * @return The data's constant field ID value.
     */
    public int getFieldID() {
        return fieldId;
    }

    /**
     * Get the internal data type. This value can be set for this <code>AceDumpDataItem</code>
     * as either a <code>CHAR_TYPE</code>, a <code>BOOL_TYPE</code>, an <code>INT_TYPE</code>,
     * or a <code>DATE_TYPE</code>.
     * 
     * @return The data item's type value.
     */
    public int getType() {
        return type;
    }

    /**
     * Get the data length of this data item.
     * 
     * @return The data item's data length value.
     */
    public int getLength() {
        return length;
    }

    /**
     * Get the data item's byte array value.
     * 
     * @return The data item's byte array value.
     */
    public byte[] getData() {
        if ( length != 0 ) {
            byte[] ret = new byte[length];
            System.arraycopy( data, 0, ret, 0, length );
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Get the data item's String value.
     * 
     * @return The data item's String data value.
     * @throws AceMigrationException
     */
    public String getString() throws AceMigrationException {
        String strValue = null;
        if ( type == CHAR_TYPE ) {
            if ( length != 0 ) {
                if ( length > 1 ) {
                    Charset fallbackCharset = Charset.forName( strings[5] );
                    Charset primaryCharset = Charset.forName( strings[4] );
                    CharsetDecoder fallbackDecoder = fallbackCharset.newDecoder();
                    CharsetDecoder primaryDecoder = primaryCharset.newDecoder();

                    ByteBuffer bb = ByteBuffer.wrap( data, 0, length - 1 );

                    CharBuffer o = null;
                    try {
                        o = primaryDecoder.decode( bb );
                    } catch ( CharacterCodingException e ) {
                        try {
                            o = fallbackDecoder.decode( bb.rewind() );
                        } catch ( CharacterCodingException e1 ) {
                            throw new AceMigrationException( strings[1], strings[3] );
                        }
                    }
                    strValue = o.toString();
                }
            } else {
                throw new AceMigrationException( strings[2], strings[3] );
            }
        } else {
            throw new AceMigrationException( strings[0] + type, strings[3] );
        }
        return strValue;
    }

    /**
     * Get the data item's int value.
     * 
     * @return The data item's int value.
     * @throws AceMigrationException
     */
    public int getInt() throws AceMigrationException {
        int rc;
        if ( type == CHAR_TYPE && length == 1 ) {
            rc = data[0];
        } else if ( type == INT_TYPE && length == 4 ) {
            rc = ByteBuffer.wrap( data ).getInt();
        } else {
            throw new AceMigrationException( strings[7] + type + strings[8] + length + "", strings[3] );
        }
        return rc;
    }

    /**
     * Get the data item's Date value.
     * 
     * @return The data item's date value.
     * @throws AceMigrationException
     */
    public Date getDate() throws AceMigrationException {
        Date d = null;
        if ( type == DATE_TYPE ) {
            if ( length == 17 ) {
                try {
                    d = dateFormat.parse( new String( data, 0, 12, strings[4] ) );
                } catch ( Exception e ) {
                    throw new AceMigrationException( strings[12] + e.toString(), strings[3] );
                }
                int offsetInSeconds = ByteBuffer.wrap( data, 13, 4 ).getInt();
                d.setTime( d.getTime() + ( offsetInSeconds * 1000 ) );
            } else {
                throw new AceMigrationException( strings[10] + length + strings[9] + 17, strings[3] );
            }
        } else {
            throw new AceMigrationException( strings[11] + type, strings[3] );
        }
        return d;
    }

    /**
     * Get the data item's boolean value.
     * 
     * @return The data item's boolean value.
     * @throws AceMigrationException
     */
    public boolean getBool() throws AceMigrationException {
        int temp = -1;
        if ( type == BOOL_TYPE ) {
            if ( length == 1 ) {
                temp = data[0];
            } else {
                throw new AceMigrationException( strings[14] + length + strings[9] + 1, strings[3] );
            }
        } else {
            throw new AceMigrationException( strings[13] + type, strings[3] );
        }
        return temp == 1;
    }

    /**
     * Get the data item's long value.
     * 
     * @return The data item's long value.
     * @throws AceMigrationException
     */
    public long getLong() throws AceMigrationException {
        return getInt();
    }

    private static String decrypt( char[] string ) {
        for ( int i = 0, len = string.length; i < len; i++ ) {
            char keyChar;
            switch ( i % 5 ) {
                case 0:
                    keyChar = 0x55;
                    break;
                case 1:
                    keyChar = 0x40;
                    break;
                case 2:
                case 3:
                    keyChar = 0x13;
                    break;
                default:
                    keyChar = 0x41;
                    break;
            }
            string[i] = (char) ( string[i] ^ keyChar );
        }
        return new String( string ).intern();
        
    }

    private static char[] toXorChars( String string ) {
        char[] result = string.toCharArray();
        if ( result.length < 2 ) {
            result[0] ^= 0x41;
        }
        return result;
    }

    // BEGIN DATA

    private static final String[] strings = {
        decrypt( toXorChars( "" ) ),
        decrypt( toXorChars( "" ) ),
        decrypt( toXorChars( "" ) ),
        decrypt( toXorChars( "" ) ),
        decrypt( toXorChars( "" ) ),
        decrypt( toXorChars( "" ) ),
        decrypt( toXorChars( "" ) ),
        decrypt( toXorChars( "" ) ),
        decrypt( toXorChars( "" ) ),
        decrypt( toXorChars( "" ) ),
        decrypt( toXorChars( "" ) ),
        decrypt( toXorChars( "" ) ),
        decrypt( toXorChars( "" ) ),
        decrypt( toXorChars( "" ) ),
        decrypt( toXorChars( "" ) ),
        
    };
    // END DATA

}
