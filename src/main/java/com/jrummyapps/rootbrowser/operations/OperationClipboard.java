/*
 * Immutable pair of an operation type and the files it applies to. The list reference is kept as
 * given, so later changes to that list show through.
 */
package com.jrummyapps.rootbrowser.operations;

import com.jrummyapps.android.files.FileProxy;

import java.util.List;

/**
 * Files picked for an operation (copy, cut, symlink, extract) that the paste button then runs in
 * the folder being shown.
 */
public class OperationClipboard {

  public final OperationInfo.OperationType type;
  public final List<FileProxy> files;

  public OperationClipboard(OperationInfo.OperationType type, List<FileProxy> files) {
    this.type = type;
    this.files = files;
  }
}
