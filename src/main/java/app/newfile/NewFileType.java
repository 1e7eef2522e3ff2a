/*
 * Lists the kinds of item that can be created, each tied to a string resource that getLabel
 * resolves through the application context.
 */
package app.newfile;

import com.valdaza.root.browserfree.R;

import app.core.AppContext;

public enum NewFileType {
  FOLDER(R.string.new_folder),
  FILE(R.string.new_file),
  WORD(R.string.ms_word_document),
  EXCEL(R.string.ms_excel_spreadsheet),
  POWERPOINT(R.string.powerpoint_presentation);

  int labelRes;

  NewFileType(int labelRes) {
    this.labelRes = labelRes;
  }

  public String getLabel() {
    return AppContext.getContext().getString(labelRes);
  }
}
