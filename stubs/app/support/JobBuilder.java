// Stand-in for the event transport context builder.
package app.support;

public class JobBuilder {
    public String backendName;
    public Priority priority = Priority.DEFAULT;
    public byte[] extras;

    public JobBuilder setBackendName(String backendName) {
        this.backendName = backendName;
        return this;
    }

    public JobBuilder setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public JobFactory build() {
        // Builds even without a backendName; the library builder throws IllegalStateException
        // then.
        return new JobFactory(backendName, extras, priority);
    }
}
