/*
 * Immutable event holding one file operation step's type, source and target, posted on EventBus by
 * the operations. fromOperationInfo takes the source and target at one index, using null when the
 * operation has no such array.
 */
package com.jrummyapps.rootbrowser.operations;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.rootbrowser.operations.OperationInfo.OperationType;

public class FileOperationResult {

  public final OperationType type;
  public final FileProxy source;
  public final FileProxy target;

  public FileOperationResult(OperationType type, FileProxy source, FileProxy target) {
    this.type = type;
    this.source = source;
    this.target = target;
  }

  static FileOperationResult fromOperationInfo(OperationInfo info, int index) {
    final OperationType type = info.type;
    final FileProxy source = info.sources == null ? null : info.sources[index];
    final FileProxy target = info.targets == null ? null : info.targets[index];

    return new FileOperationResult(type, source, target);
  }
}
