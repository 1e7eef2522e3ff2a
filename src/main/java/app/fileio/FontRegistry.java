/*
 * Lists installed font families by scanning the system fonts.xml with an XmlPullParser and
 * collecting the name attribute of every family and alias start tag. A LinkedHashSet keeps names
 * in file order and drops repeats, such as a name used by both a family and an alias. When the
 * file is unreadable, fails to parse or yields no names, three generic families are returned
 * instead. Each name becomes a FontEntry, whose getTitle builds a display title from it.
 */
package app.fileio;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The font families installed on the system, read from /system/etc/fonts.xml (named families and
 * their aliases). The generic families every system has are listed when that file can't be read.
 */
public class FontRegistry {

  private static final String FONTS_XML = "/system/etc/fonts.xml";

  public static List<FontEntry> getFonts() {
    Set<String> families = new LinkedHashSet<>();
    File config = new File(FONTS_XML);
    if (config.canRead()) {
      try (InputStream in = new FileInputStream(config)) {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
            event = parser.next()) {
          if (event == XmlPullParser.START_TAG
              && ("family".equals(parser.getName()) || "alias".equals(parser.getName()))) {
            String name = parser.getAttributeValue(null, "name");
            // Tags with no name attribute are skipped instead of adding null.
            if (name != null) {
              families.add(name);
            }
          }
        }
      } catch (Exception ignored) {
        // fall back to the generic families
      }
    }
    if (families.isEmpty()) {
      families.add("sans-serif");
      families.add("serif");
      families.add("monospace");
    }
    List<FontEntry> fonts = new ArrayList<>();
    for (String family : families) {
      fonts.add(new FontEntry(family));
    }
    return fonts;
  }

  public static final class FontEntry {

    public final String family;

    FontEntry(String family) {
      this.family = family;
    }

    /**
     * The family name as a title: "sans-serif-light" gives "Sans Serif Light".
     */
    public String getTitle() {
      StringBuilder title = new StringBuilder();
      for (String word : family.split("-")) {
        // Empty pieces from a leading or doubled hyphen are skipped, so "serif--x" gives "Serif X"
        // with a single space.
        if (word.isEmpty()) continue;
        if (title.length() > 0) title.append(' ');
        title.append(word.substring(0, 1).toUpperCase(Locale.ENGLISH)).append(word.substring(1));
      }
      return title.toString();
    }
  }
}
