/*
 * File-chooser filter that accepts directories and files whose extension, as
 * FileDialogs.getLowerCaseExtension gives it, is in the list. The description shows the list as
 * "*.ext" patterns separated by commas.
 */
package com.solvalio.pdf.ui;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter {
 Vector extensions;
 
 public ExtensionFileFilter(Vector extensions) {
  // Keeps the caller's Vector itself, so later changes to it change what is accepted.
  this.extensions = extensions;
 }
 
 public ExtensionFileFilter(String[] extensions) {
  this.extensions = new Vector();
  // A null array leaves the list empty, which then accepts directories only.
  if (extensions != null) {
   for (int ctr = 0; ctr < extensions.length; ctr++) {
    this.extensions.add(extensions[ctr]);
   }
  }
 }
 
 public boolean accept(File file) {
  // Directories are always accepted so the user can browse into them.
  if (file.isDirectory()) {
   return true;
  }
  
  if (file != null) {
   return extensions.contains(FileDialogs.getLowerCaseExtension(file));
  }
  
  return true;
 }
 
 public String getDescription() {
  StringBuffer str = new StringBuffer();
  if (extensions != null) {
   for (int ctr = 0; ctr < extensions.size(); ctr++) {
    str.append("*."); //$NON-NLS-1$
    str.append(extensions.get(ctr));
    if (ctr != (extensions.size() - 1)) {
     str.append(", "); //$NON-NLS-1$
    }
   }
  }
  
  return str.toString();
 }
}
