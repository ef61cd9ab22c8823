/*
 * Abstract holder pairing an int code with a string value, both fixed at construction.
 */
package app.support;

import java.io.Serializable;

public abstract class TaggedValue {
   public final int code;
   public final Serializable value;

   public TaggedValue(int code, String value) {
      this.code = code;
      this.value = value;
   }
}
