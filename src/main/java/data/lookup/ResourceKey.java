/*
 * An immutable triple linking a resource class and its transcode target class to the
 * ResourceConverter between them.
 */
package data.lookup;

import app.codec.ResourceConverter;

public final class ResourceKey {
  public final ResourceConverter transcoder;
  public final Class resourceClass;
  public final Class transcodeClass;

  public ResourceKey(
      Class resourceClass, Class transcodeClass, ResourceConverter transcoder) {
    this.resourceClass = resourceClass;
    this.transcodeClass = transcodeClass;
    this.transcoder = transcoder;
  }
}
