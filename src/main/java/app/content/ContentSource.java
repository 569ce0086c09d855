package app.content;

import okio.BufferedSource;
import okio.Buffer;
import kotlin.io.CloseableKt;
import okhttp3.internal.Util;
import okhttp3.MediaType;
import kotlin.text.Charsets;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Holds a body with its media type, length and data source. Kind 0 means source is a parsed
 * MediaType and resource a MemoryBuffer. Any other kind means source is a String or null and
 * resource a StreamSource.
 */
public final class ContentSource implements Closeable {

   public final int kind;

   public final long length;

   // Either a MediaType or its unparsed string form, depending on kind.
   public final Object source;

   public final BufferedSource resource;

   public final long getLength() {
      switch (this.kind) {
         case 0:
            return this.length;
         default:
            return this.length;
      }
   }

   public final MediaType getMediaType() {
      switch (this.kind) {
         case 0:
            return (MediaType) this.source;
         default: {
            String value = (String) this.source;
            MediaType mediaType;
            if (value != null) {
               mediaType = MediaType.parse(value);
            } else {
               mediaType = null;
            }
            return mediaType;
         }
      }
   }

   public final BufferedSource getResource() {
      switch (this.kind) {
         case 0:
            return (Buffer) this.resource;
         default:
            return this.resource;
      }
   }

   @Override
   public final void close() {
      // Failures while closing are not reported to the caller.
      Util.closeQuietly(this.getResource());
   }

   // Reads the whole body as text and closes the resource afterwards, passing on any failure.
   public final String readText() throws IOException {
      BufferedSource resource = this.getResource();
      String text;
      try {
         MediaType mediaType = this.getMediaType();
         Charset charset;
         // charsetOrDefault can itself return null, so the default is applied in that case too.
         if (mediaType == null || (charset = mediaType.charset(Charsets.UTF_8)) == null) {
            charset = Charsets.UTF_8;
         }

         text = resource.readString(Util.readBomAsCharset(resource, charset));
      } catch (Throwable t) {
         // Rethrowing inside try/finally closes the resource with the original failure passed
         // along, and still propagates that failure.
         try {
            throw t;
         } finally {
            CloseableKt.closeFinally(resource, t);
         }
      }

      // On success the resource is closed with no failure to attach.
      CloseableKt.closeFinally(resource, null);
      return text;
   }

   public ContentSource(Object source, long length, BufferedSource resource, int kind) {
      this.kind = kind;
      this.source = source;
      this.length = length;
      this.resource = resource;
   }
}
