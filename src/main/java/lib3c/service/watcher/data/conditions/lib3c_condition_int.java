package lib3c.service.watcher.data.conditions;

/**
 * Simple condition for integer data
 */

public abstract class lib3c_condition_int extends lib3c_condition {
    public int data;

    /**
     * @return whether this condition depends on the running app
     */
    @Override
    public boolean onApp() {
        return false;
    }

    @Override
    public void fromData(String data) {
        // parseInt throws on empty or non-numeric data. fromString catches this and returns null.
        this.data = Integer.parseInt(data);
    }

    @Override
    public String toData() {
        return String.valueOf(data);
    }
}
