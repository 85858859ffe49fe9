package sytazo.whoscalling.model;

/**
 * Payload posted on the Otto bus: a code and an optional value.
 */
public class Event {

    private final String code;
    /**
     * Null until setValue; it can still change after the event is posted.
     */
    private Object value;

    public Event(String code) {
        this.code = code;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * A null argument gives false. A null code makes this throw NullPointerException.
     */
    public boolean isEventCode(String code) {
        return this.code.equals(code);
    }
}
