// Stand-in for kotlin's IntProgression: the first and last values of an integer progression.
package app.support;

public class Progression {
    public final int first;
    public final int last;

    public Progression(int first, int last) {
        this.first = first;
        this.last = last;
    }
}
