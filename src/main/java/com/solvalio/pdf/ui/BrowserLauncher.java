/*
 * Static helpers that detect the platform and Java version, and pass files and URLs to the
 * operating system or a browser. The version is parsed once, when the class loads. openUrl trims
 * the URL, encodes its spaces and adds a scheme if none is known. It then dispatches by platform:
 * on Windows to cmd.exe start, on Mac to open, and elsewhere to the first browser that which can
 * find. Also prints memory use and sleeps without throwing.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.PDFException;

import java.io.File;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

public class BrowserLauncher {
 /**
  * Each part stays 0 when java.version has fewer parts. Only three tokens are read, so "1.8.0_292"
  * yields 1, 8 and 0, and "17.0.2" yields 17, 0 and 2.
  */
 private static int javaMajorVersion;
 private static int javaMinorVersion;
 private static int javaPatchVersion;
 
 /**
  * Two-decimal format shared by formatMemory.
  */
 private static DecimalFormat decimalFormat = new DecimalFormat("0.00"); //$NON-NLS-1$;
 
 static {
  StringTokenizer tokenizer = new StringTokenizer(System.getProperty("java.version"), ".,_"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  if (tokenizer.hasMoreTokens()) {
   javaMajorVersion = PdfUtils.toInt(tokenizer.nextToken());
  }
  
  if (tokenizer.hasMoreTokens()) {
   javaMinorVersion = PdfUtils.toInt(tokenizer.nextToken());
  }
  
  if (tokenizer.hasMoreTokens()) {
   javaPatchVersion = PdfUtils.toInt(tokenizer.nextToken());
  }
 }
 
 public static int getJavaMajorVersion() {
  return javaMajorVersion;
 }
 
 public static int getJavaMinorVersion() {
  return javaMinorVersion;
 }
 
 public static int getJavaPatchVersion() {
  return javaPatchVersion;
 }
 
 public static String getOsName() {
  return System.getProperty("os.name"); //$NON-NLS-1$
 }
 
 /**
  * Case-insensitive substring test on os.name; isMac below works the same way with "mac".
  */
 public static boolean isWindows() {
  if (System.getProperty("os.name").toLowerCase().indexOf("windows") == -1) { //$NON-NLS-1$ //$NON-NLS-2$
   return false;
  }
  return true;
 }
 
 public static boolean isMac() {
  if (System.getProperty("os.name").toLowerCase().indexOf("mac") == -1) { //$NON-NLS-1$ //$NON-NLS-2$
   return false;
  }

  return true;
 }

 public static String getJavaVersion() {
  return System.getProperty("java.version"); //$NON-NLS-1$
  
 }

 /**
  * Throws PDFException for a missing file. On Windows the path goes into one command string for
  * rundll32; everywhere else, not only on Mac, "open" gets the path as a separate argument. Only
  * the non-Windows branch wraps launch failures.
  */
 public static void openFile(File file) throws Exception {
  
  if(!file.exists()) {
   throw new PDFException("Could not find file: " + file.getPath());//$NON-NLS-1$
  }
  
  if(BrowserLauncher.isWindows()) {
   StringBuffer command = new StringBuffer();
   command.append("rundll32 url.dll,FileProtocolHandler ").append(file.getAbsolutePath()); //$NON-NLS-1$
   Runtime.getRuntime().exec(command.toString()); 
  } else {
   try {
    Runtime.getRuntime().exec(new String[] {"open", file.getAbsolutePath()}); //$NON-NLS-1$
   } catch (Throwable e) {
    throw new Exception("Unable to open browser: " + e.getMessage());//$NON-NLS-1$
   }
  }
 }
 
 public static void openUrl(String url) throws Exception {
  if(url == null) {
   return;
  }
  
  String encodedURL = withHttpPrefix(encodeUrl(url));
  if(BrowserLauncher.isWindows()) {
   openInWindowsBrowser(encodedURL);
  } else if (BrowserLauncher.isMac()) {
   openInMacBrowser(encodedURL);
  } else {
   openInUnixBrowser(encodedURL);
  }
 }
 
 private static void openInWindowsBrowser(String url) throws Exception {
  // Carets escape the cmd.exe operators | < > & ^ so they are passed on literally; "a&b" becomes
  // "a^&b".
  StringBuffer command = new StringBuffer("cmd.exe /c start "); //$NON-NLS-1$
  // escape the cmd.exe operators
  for (int i = 0; i < url.length(); i++) {
   char c = url.charAt(i);
   if (c == '|' || c == '<' || c == '>' || c == '&' || c == '^') {
    command.append('^');
   }
   command.append(c);
  }
  // Any launch failure is replaced by a generic message.
  try {
   Runtime.getRuntime().exec(command.toString());
  } catch (Throwable e) {
   throw new Exception("Error launching browser");//$NON-NLS-1$
  }
 }
 
 private static void openInUnixBrowser(String url) throws Exception {
  // Names are tried in order, and each which call is waited for; the first exit status of 0 picks
  // that browser.
  String[] browsers = {"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" }; //$NON-NLS-1$
  String browser = null;
  for (int i=0; i<browsers.length && browser == null; i++) {
   if (Runtime.getRuntime().exec( new String[] {"which", browsers[i]}).waitFor() == 0) //$NON-NLS-1$
     browser = browsers[i];
  }
  if (browser == null) {
   throw new Exception("Could not find web browser"); //$NON-NLS-1$
  } else {
   Runtime.getRuntime().exec(new String[] {browser, url});
  }
 }
 
 private static void openInMacBrowser(String url) throws Exception {
  String command = "open";
  try {
   // Runs open with the URL as a separate argument, wrapping any failure with its message.
   Runtime.getRuntime().exec(new String[] {command, encodeUrl(url)});
  } catch (Throwable e) {
   throw new Exception("Unable to open browser: " + e.getMessage());//$NON-NLS-1$
  }
 }
 
 private static String withHttpPrefix(String url) {
  if ( (!url.toLowerCase().startsWith("http:")) && (!url.toLowerCase().startsWith("https:")) && (!url.toLowerCase().startsWith("ftp:")) && (!url.toLowerCase().startsWith("file:") ))
   return "http://" + url;
  return url;
 }

 private static String encodeUrl(String url) {
  // Only the two ends are trimmed, and only spaces are encoded, each as %20.
  url = url.trim();
  StringBuffer buf = new StringBuffer();
  for (int i=0; i<url.length(); i++) {
   if(url.charAt(i)==' ') {
    //If space then encode
    buf.append("%20"); //$NON-NLS-1$
   }
   else {
    buf.append(url.charAt(i));
   }
  }
  return buf.toString();
 }

 public static void printMemoryUsage() {
  // Used memory is the heap's total minus its free memory, printed as "used of total".
  long bytes = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
  System.out.println(formatMemory(bytes) + " of " + formatMemory(Runtime.getRuntime().totalMemory())); //$NON-NLS-1$
 }
 
 private static String formatMemory(long bytes) {
  // Below 1024 the raw byte count is shown, below 1048576 kilobytes, and above that megabytes;
  // 1536 gives "1.50kb".
  if (bytes < 1024l) {
   return bytes + "b"; //$NON-NLS-1$
  } else if (bytes < 1048576l) {
   return decimalFormat.format(bytes/1024.0) + "kb"; //$NON-NLS-1$
  } else {
   return decimalFormat.format(bytes/1048576.0) + "mb"; //$NON-NLS-1$
  }
 }

 public static void sleepQuietly(long msec) {
  try {
   // An interrupt ends the sleep early and returns normally, without rethrowing.
   Thread.sleep(msec);
  } catch (InterruptedException e) {
   //ignore
  }
 }
}
