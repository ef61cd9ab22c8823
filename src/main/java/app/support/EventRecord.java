/*
 * Immutable value that pairs an event type with a timestamp; equality, hashing and text all use
 * both fields.
 */
package app.support;

public final class EventRecord {

    public final int eventType;

    public final long eventTimestamp;

    @Override
    public boolean equals(final Object o) {
        boolean b = true;
        if (o != this) {
            if (!(o instanceof EventRecord)) {
                return false;
            }
            final EventRecord eventRecord = (EventRecord)o;
            if (this.eventType != eventRecord.eventType || this.eventTimestamp != eventRecord.eventTimestamp) {
                b = false;
            }
        }
        return b;
    }

    @Override
    public int hashCode() {
        // Mixes the type with fixed constants, then XORs in the timestamp folded from its high and
        // low 32-bit halves, so equal records hash alike.
        return (this.eventType ^ 0xF4243) * 1000003 ^ (int)(this.eventTimestamp >>> 32 ^ this.eventTimestamp);
    }

    @Override
    public String toString() {
        return "EventRecord{eventType=" + this.eventType + ", eventTimestamp=" + this.eventTimestamp + "}";
    }

    public EventRecord(final int eventType, final long eventTimestamp) {
        this.eventType = eventType;
        this.eventTimestamp = eventTimestamp;
    }
}
