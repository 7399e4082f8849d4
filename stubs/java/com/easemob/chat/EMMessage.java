package com.easemob.chat;

/**
 * Stand-in for the Easemob chat SDK (not served): one text message of a conversation.
 */
public class EMMessage {
    final String from;
    final String to;
    private final String text;

    EMMessage(String from, String to, String text) {
        this.from = from;
        this.to = to;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
