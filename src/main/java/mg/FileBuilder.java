/*
 * Picks a file name that does not exist yet. It starts from the wanted file and numbers copies
 * next to it in the same folder.
 */
package mg;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.Locale;

import app.util.FileHasher;

/**
 * Finds a free name for a new file: the file itself when nothing is there, else "name (n).ext"
 * with the smallest free n.
 */
public class FileBuilder {

  private final File file;

  private FileBuilder(File file) {
    this.file = file;
  }

  public static FileBuilder of(@NonNull File file) {
    return new FileBuilder(file);
  }

  @NonNull
  public File build() {
    String base = FileHasher.fileName(file);
    // When fileName returns the whole name there is no extension, so none is appended. Otherwise
    // the dot is put back between base and extension.
    String extension = base.equals(file.getName()) ? "" : "." + FileHasher.getExtension(file);
    File free = file;
    // Tries n = 1, 2 and so on until a name is free. With "a.txt" and "a (1).txt" present, it
    // returns "a (2).txt".
    for (int n = 1; free.exists(); n++) {
      free = new File(file.getParentFile(), String.format(Locale.US, "%s (%d)%s", base, n, extension));
    }
    return free;
  }
}
