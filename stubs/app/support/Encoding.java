// Stand-in for the event transport payload encoding, by name ("proto", "json").
package app.support;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Encoding && name.equals(((Encoding) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "Encoding{name=\"" + name + "\"}";
    }
}
