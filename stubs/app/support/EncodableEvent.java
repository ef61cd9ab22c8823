// Stand-in for an event transport destination that takes every supported encoding.
package app.support;

public class EncodableEvent extends Event {
    public EncodableEvent(String endPoint, String apiKey) {
        super(endPoint, apiKey);
    }
}
