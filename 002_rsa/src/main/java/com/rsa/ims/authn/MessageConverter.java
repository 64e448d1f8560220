package com.rsa.ims.authn;

import com.rsa.authn.data.MessageDTO;
import com.rsa.ims.authn.data.Message;

/**
 * Helper class to convert from Business->Command and vice versa Messages.
 */
public final class MessageConverter
{
    /**
     * Private so this static helper class is never instantiated.
     */
    private MessageConverter()
    {
        // intentionally left blank
    }



    /**
     * Copies the key, arguments and reason code one to one; a null message throws
     * NullPointerException.
     */
    public static MessageDTO convertToCmdDTO(Message bizMessage)
    {
        return new MessageDTO(bizMessage.getKey(), bizMessage.getArguments(), bizMessage.getReasonCode());
    }



    /**
     * Inverse of convertToCmdDTO, carrying the same three fields back.
     */
    public static Message convertToBizMessage(MessageDTO cmdDto)
    {
        return new Message(cmdDto.getKey(), cmdDto.getArguments(), cmdDto.getReasonCode());
    }
}
