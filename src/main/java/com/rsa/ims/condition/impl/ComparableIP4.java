package com.rsa.ims.condition.impl;

import java.net.InetAddress;

class ComparableIP4 implements Comparable<ComparableIP4> {
    private byte[] ip4;

    public ComparableIP4(InetAddress ipaddr){
        ip4 =  ipaddr.getAddress();
    }  
    
    public int compareTo(ComparableIP4 other){
        ComparableIP4 o = other;

        for (int i = 0; i < ip4.length; i++){
            // & 0xFF reads each signed byte as 0-255; otherwise 192 would turn negative.
            if ((ip4[i] & 0xFF) > (o.ip4[i] & 0xFF))
                return 1;
            else if ((ip4[i] & 0xFF) < (o.ip4[i] & 0xFF))
                return -1;
        }
        return 0;
    }
}
