/*
 * Holds the fixed file viewer errors, each an ErrorInfo that pairs a code with a message, built
 * once when the class loads.
 */
package app.fileviewer;

import common.Concat;
import text.TextFormat;

public abstract class FileViewerError {
   public static final ErrorInfo fileNotFound;
   public static final ErrorInfo emptyPath;
   public static final ErrorInfo emptyUrl;
   public static final ErrorInfo openFailed;
   public static final ErrorInfo invalidParams;
   public static final ErrorInfo noViewerApp;

   public static String buildErrorCode(int code) {
      // The number goes through TextFormat.formatCode before it is joined after the OS-PLUG-FLVW-
      // prefix.
      return Concat.join("OS-PLUG-FLVW-", (TextFormat.formatCode(String.valueOf(code))));
   }

   static {
      // Codes 4 and 6 to 10 are used; no constant here takes 5.
      fileNotFound = new ErrorInfo(buildErrorCode(4), "The file you are trying to open does not exist.");
      emptyPath = new ErrorInfo(buildErrorCode(6), "Path of the file to open is either null or empty.");
      emptyUrl = new ErrorInfo(buildErrorCode(7), "URL to open is either null or empty.");
      openFailed = new ErrorInfo(buildErrorCode(8), "Could not open the document.");
      invalidParams = new ErrorInfo(buildErrorCode(9), "Invalid parameters.");
      noViewerApp = new ErrorInfo(buildErrorCode(10), "There is no app to open this document.");
   }
}
