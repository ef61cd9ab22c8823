// Stand-in for the firebase-encoders field descriptor: a field's name and its protobuf tag.
package app.support;

public final class EncodeTarget {
    public final String name;
    public final int tag;

    public EncodeTarget(String name, int tag) {
        this.name = name;
        this.tag = tag;
    }
}
