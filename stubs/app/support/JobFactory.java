// Stand-in for the event transport context: backend name, extras and priority, named after its
// backend. builder() starts a new one at DEFAULT priority.
package app.support;

import java.util.Arrays;

public class JobFactory extends JobContext {
    public final byte[] extras;
    public final Priority priority;

    public JobFactory(String backendName, byte[] extras, Priority priority) {
        super(backendName);
        this.extras = extras;
        this.priority = priority;
    }

    public static JobBuilder builder() {
        return new JobBuilder();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof JobFactory)) {
            return false;
        }
        JobFactory other = (JobFactory) o;
        return String.valueOf(name).equals(String.valueOf(other.name)) && Arrays.equals(extras, other.extras) && priority == other.priority;
    }

    @Override
    public int hashCode() {
        return (String.valueOf(name).hashCode() * 31 + Arrays.hashCode(extras)) * 31 + priority.hashCode();
    }
}
