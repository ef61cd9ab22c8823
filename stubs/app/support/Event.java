// Stand-in for the event transport destination of the "cct" backend: its endpoint and API key,
// and the encodings the backend takes.
package app.support;

import java.util.HashSet;
import java.util.Set;

public class Event {
    public static final Set<Encoding> supportedEncodings = new HashSet<>();

    static {
        supportedEncodings.add(new Encoding("proto"));
        supportedEncodings.add(new Encoding("json"));
    }

    public final String endPoint;
    public final String apiKey;

    public Event(String endPoint, String apiKey) {
        this.endPoint = endPoint;
        this.apiKey = apiKey;
    }
}
