// Stand-in for kotlin.Unit as the copied constraintlayout code names it: the one "no value"
// result.
package app.support;

public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
