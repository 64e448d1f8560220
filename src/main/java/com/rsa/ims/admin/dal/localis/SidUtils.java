package com.rsa.ims.admin.dal.localis;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Converts string SIDs to byte array SIDs and escaped string SIDs
 * (string SID -> byte array SID -> escaped string SID). The byte array SID
 * to string SID direction is also provided.
 */
public class SidUtils
{
    private SidUtils() {}
    
    /**
     * Each byte becomes a backslash and two upper-case hex digits, e.g. {0x01, 0xF4} gives
     * "\01\F4".
     */
    public static String convertBytesToEscapedString(byte[] bytes)
    {
        // Three characters per byte, so the builder never has to grow.
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) // each byte as a backslash followed by two upper-case hex digits
        {
            sb.append(String.format("\\%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Expects "S-revision-authority-sub1-...-subN"; for "S-1-5-32-544" parts has 5 entries, count
     * is 2 and the array is 8 + 2*4 = 16 bytes.
     */
    public static byte[] convertStringSidToSidBytes(String sid)
    {
        String[] parts = sid.split("-");
        // parts[0] is "S", parts[1] the revision and parts[2] the authority; every part after that
        // is a sub-authority.
        int count = parts.length - 3; // number of auths determined by parts we have

        ByteBuffer bb = ByteBuffer.allocate(8 + count * 4);
        bb.order(ByteOrder.BIG_ENDIAN);

        // The authority is written as a big-endian long so that its low 6 bytes land in bytes 2 to
        // 7; bytes 0 and 1 are then overwritten.
        bb.putLong(0, Long.parseLong(parts[2]));
        bb.put(0, Byte.parseByte(parts[1]));
        bb.put(1, (byte)count);
        // Sub-authorities start at byte 8 and are little endian, unlike the header.
        bb.position(8);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        for (int i=0; i<count; i++)
        {
            // Parsed as a long and narrowed, so values above Integer.MAX_VALUE keep their 32 bits,
            // e.g. 4294967295 is stored as FF FF FF FF.
            bb.putInt((int) Long.parseLong(parts[3+i]));
        }
        return bb.array();
    }

    public static String convertSidToStringSid(byte[] sidBytes)
    {
        ByteBuffer bb = ByteBuffer.wrap(sidBytes);
        // bb.order is big endian by default
        
        StringBuilder sb = new StringBuilder("S-");
        // The revision byte is read signed, so it prints correctly only for values up to 127.
        sb.append(bb.get()).append("-"); // aprioriByte
        // Must be read before the authority, because the count sits in byte 1, ahead of the 6
        // authority bytes.
        int count = bb.get(); // subAuthCount
        sb.append(extractAuthority(bb));
        for (int i=0; i<count; i++)
        {
            sb.append("-").append(extractSubAuthority(bb));
        }
        return sb.toString();
    }

    private static long extractAuthority(ByteBuffer bb)
    {
        long authority = 0L;
        // Big endian: each byte shifts the previous ones up, e.g. 00 00 00 00 00 05 gives 5.
        for (int i=0; i<6; i++) // authority is 6 bytes
            authority = (authority << 8) + (bb.get() & 0xFF);
        return authority;
    }

    private static long extractSubAuthority(ByteBuffer bb)
    {
        long subauthority = 0L;
        // Sub-authorities are stored little endian: shift each byte into place
        // and add them to a long, which holds the unsigned 32 bit value.
        for (long j=0L; j<32L; j+=8L)
            subauthority += ((long)(bb.get() & 0xFF)) << (int)j;
        return subauthority;
    }
}
