package app.content;

import buffer.DataSource;
import buffer.MemoryBuffer;
import buffer.StreamSource;
import closeables.CloseableUtils;
import ioutil.Streams;
import parsing.ContentTypeParser;
import text.CharsetDefaults;

import java.io.Closeable;
import java.io.EOFException;
import java.nio.charset.Charset;

/**
 * Holds a body with its media type, length and data source. Kind 0 means source is a parsed
 * ContentType and resource a MemoryBuffer. Any other kind means source is a String or null and
 * resource a StreamSource.
 */
public final class ContentSource implements Closeable {

   public final int kind;

   public final long length;

   // Either a ContentType or its unparsed string form, depending on kind.
   public final Object source;

   public final DataSource resource;

   public final long getLength() {
      switch (this.kind) {
         case 0:
            return this.length;
         default:
            return this.length;
      }
   }

   public final ContentType getMediaType() {
      switch (this.kind) {
         case 0:
            return (ContentType) this.source;
         default: {
            String value = (String) this.source;
            ContentType mediaType;
            if (value != null) {
               mediaType = ContentTypeParser.parseOrNull(value);
            } else {
               mediaType = null;
            }
            return mediaType;
         }
      }
   }

   public final DataSource getResource() {
      switch (this.kind) {
         case 0:
            return (MemoryBuffer) this.resource;
         default:
            return (StreamSource) this.resource;
      }
   }

   @Override
   public final void close() {
      // Failures while closing are not reported to the caller.
      Streams.closeQuietly(this.getResource());
   }

   // Reads the whole body as text and closes the resource afterwards, passing on any failure.
   public final String readText() throws EOFException {
      DataSource resource = this.getResource();
      String text;
      try {
         ContentType mediaType = this.getMediaType();
         Charset charset;
         // charsetOrDefault can itself return null, so the default is applied in that case too.
         if (mediaType == null || (charset = mediaType.charsetOrDefault(CharsetDefaults.DEFAULT)) == null) {
            charset = CharsetDefaults.DEFAULT;
         }

         text = resource.readString(Streams.readBomCharset(resource, charset));
      } catch (Throwable t) {
         // Rethrowing inside try/finally closes the resource with the original failure passed
         // along, and still propagates that failure.
         try {
            throw t;
         } finally {
            CloseableUtils.closeAfter(resource, t);
         }
      }

      // On success the resource is closed with no failure to attach.
      CloseableUtils.closeAfter(resource, null);
      return text;
   }

   public ContentSource(Object source, long length, DataSource resource, int kind) {
      this.kind = kind;
      this.source = source;
      this.length = length;
      this.resource = resource;
   }
}
