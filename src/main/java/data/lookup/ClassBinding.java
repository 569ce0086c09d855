/*
 * An immutable pair linking a data class to the DataDecoder stored for it.
 */
package data.lookup;

import app.codec.DataDecoder;

public final class ClassBinding {
  public final DataDecoder decoder;
  public final Class dataClass;

  public ClassBinding(Class dataClass, DataDecoder decoder) {
    this.dataClass = dataClass;
    this.decoder = decoder;
  }
}
