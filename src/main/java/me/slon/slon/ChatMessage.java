/*
 * Holds one chat message's text and the side that sent it.
 */
package me.slon.slon;

public class ChatMessage {

    private String text;
    private String side;

    public String getText() {
        return text;
    }

    public String getSide() {
        return side;
    }
}
