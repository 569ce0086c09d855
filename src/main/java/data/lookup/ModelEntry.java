/*
 * An immutable pair linking a model class to the ModelFactory stored for it.
 */
package data.lookup;

import app.codec.ModelFactory;

public final class ModelEntry {
  public final ModelFactory factory;
  public final Class modelClass;

  public ModelEntry(
      Class modelClass, ModelFactory factory) {
    this.modelClass = modelClass;
    this.factory = factory;
  }
}
