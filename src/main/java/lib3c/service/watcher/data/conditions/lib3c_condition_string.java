/*
 * Keeps a condition's data as a string. fromData turns an empty string into null, and toData
 * writes null back as an empty string.
 */
package lib3c.service.watcher.data.conditions;

/**
 * Simple condition for string data
 */

public abstract class lib3c_condition_string extends lib3c_condition {
    public String data;

    @Override
    public void fromData(String data) {
        if (data == null || data.length() != 0)
            this.data = data;
        else this.data = null;
    }

    @Override
    public String toData() {
        if (data == null)
            return "";
        return data;
    }
}
