package com.rsa.ims.authn;

import com.rsa.authn.data.MessageDTO;
import com.rsa.ims.authn.data.Message;

/**
 * Utility class to handle converting Messages
 * 
 * 
 */
public final class MessageConverter {

    /**
     * Private constructor to guarantee uninstantiability.
     */
    private MessageConverter()
    {

    }

    /**
     * Convert a business message to its UI counterpart.
     * 
     * @param bizMsg
     *            The business message.
     * @return The converted UI version of the business object.
     */
    public static MessageDTO convertToCmdDTO(Message bizMsg)
    {
        // A null bizMsg throws NullPointerException. Key, arguments and reason code are passed
        // through and nothing else is carried.
        return new MessageDTO(bizMsg.getKey(), bizMsg.getArguments(), bizMsg.getReasonCode());
    }
    
    /**
     * Convert a message coming from the UI/command layer to the business version.
     * 
     * @param cmdMsg
     *            The command message.
     * @return The converted business message.
     */
    public static Message convertToBizMessage(MessageDTO cmdMsg)
    {
        // Inverse of convertToCmdDTO, covering the same three fields.
        return new Message(cmdMsg.getKey(), cmdMsg.getArguments(), cmdMsg.getReasonCode());
    }
    
}
