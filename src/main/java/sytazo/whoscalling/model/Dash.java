/*
 * Immutable holder for one wallpaper band: its type, colour, label, count text and three call
 * counters. Every field is final and set only by the constructor, and there are no setters.
 */
package sytazo.whoscalling.model;

/**
 * One band of the live wallpaper: "task" for the open tasks, "call" for unprocessed calls.
 */
public class Dash {

    private final String type;
    private final int color;
    private final String text;
    /**
     * countString is stored as given; nothing here derives it from the three counters.
     */
    private final String countString;
    private final long outgoing;
    private final long missed;
    private final long incoming;

    /**
     * The three longs are taken in the order outgoing, missed, incoming. Swapping two of them
     * still compiles, so callers must keep that order.
     */
    public Dash(String type, int color, String text, String countString, long outgoing, long missed, long incoming) {
        this.type = type;
        this.color = color;
        this.text = text;
        this.countString = countString;
        this.outgoing = outgoing;
        this.missed = missed;
        this.incoming = incoming;
    }

    public String getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    public String getText() {
        return text;
    }

    public String getCountString() {
        return countString;
    }

    public long getOutgoing() {
        return outgoing;
    }

    public long getMissed() {
        return missed;
    }

    public long getIncoming() {
        return incoming;
    }
}
