package app.support;

import android.util.SparseArray;

import java.util.HashMap;

/**
 * Maps an {@link Priority} to an {@link Integer} and back.
 */
public abstract class PriorityMapping {
  public static final SparseArray<Priority> priorityByValue = new SparseArray<>();
  public static final HashMap<Priority, Integer> valueByPriority = new HashMap<>();

  static {
    valueByPriority.put(Priority.DEFAULT, 0);
    valueByPriority.put(Priority.VERY_LOW, 1);
    valueByPriority.put(Priority.HIGHEST, 2);

    // The reverse table is built from the forward one so both agree. Each int must be unique, or
    // one Priority could not be reached from fromValue.
    for (Priority p : valueByPriority.keySet()) {
      priorityByValue.append(valueByPriority.get(p), p);
    }
  }

  /**
   * @param priority The Priority to convert to an int.
   * @return An integer that corresponds to an Priority instance
   */
  public static int toValue(Priority priority) {
    Integer result = valueByPriority.get(priority);
    // Only DEFAULT, VERY_LOW and HIGHEST are mapped; any other Priority, or null, ends here.
    if (result == null) {
      throw new IllegalStateException(
          "PriorityMapping is missing known Priority value " + priority);
    }
    return result;
  }

  /**
   * @param value An integer that corresponds to an Priority instance
   * @return Converts an int to an Priority instance
   * @throws IllegalArgumentException thrown when the conversion cannot be made
   */
  public static Priority fromValue(int value) {
    Priority result = priorityByValue.get(value);
    // Any int other than 0, 1 or 2 throws.
    if (result == null) {
      throw new IllegalArgumentException(Strings.concat("Unknown Priority for value ", value));
    }
    return result;
  }

}
