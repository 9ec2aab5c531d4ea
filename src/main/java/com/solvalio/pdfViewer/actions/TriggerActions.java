package com.solvalio.pdfViewer.actions;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The additional actions (AA) of an annotation: each trigger name, such as E or Fo, maps to the
 * Vector of actions it runs.
 */
public class TriggerActions extends Hashtable<String, Vector> {
}
