/*
 * Bundles an operation's OperationInfo with an integer type code and an overwrite flag as one
 * immutable value; all three fields are final and set only by the constructor.
 */
package app.files2;

import com.jrummyapps.rootbrowser.operations.OperationInfo;

/**
 * Holds information about a file operation.
 */
public class OperationEntry {

  public final OperationInfo info;
  public final int type;
  public final boolean overwrite;

  public OperationEntry(OperationInfo info, int type, boolean overwrite) {
    this.info = info;
    this.type = type;
    this.overwrite = overwrite;
  }
}
