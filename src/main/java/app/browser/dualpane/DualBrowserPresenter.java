/*
 * Holds the dual pane's pending clipboard operation in a plain field that the fragment reads and
 * replaces.
 */
package app.browser.dualpane;

import com.jrummyapps.rootbrowser.operations.OperationClipboard;

import presenter.Presenter;

/**
 * Keeps the pending clipboard operation of the dual pane while its view is rebuilt.
 */
public class DualBrowserPresenter extends Presenter<DualPaneFragment> {

  /**
   * Null means no operation is pending, and the fragment then hides the actions menu on collapse.
   */
  private OperationClipboard clipboard;

  public OperationClipboard getClipboard() {
    return clipboard;
  }

  public void setClipboard(OperationClipboard clipboard) {
    this.clipboard = clipboard;
  }
}
