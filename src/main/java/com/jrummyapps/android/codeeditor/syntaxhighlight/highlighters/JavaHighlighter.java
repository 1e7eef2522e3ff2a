/*
 * Colors Java source in an Editable with regex rules built from a JavaGrammar, plus a type rule
 * that builds its pattern from the text itself. initHighlighters creates the rules. highlight runs
 * the base pass, then types, annotations, numbers, keywords, constants, strings, and comments
 * last. The type rule joins a built-in list of class names with the simple names found in import
 * lines and class declarations, and it skips matches that lie inside the import block. Every
 * highlight call rebuilds that pattern, so new imports or classes take effect on the next call.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.ThemeAttribute;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rules.PatternRule;

import grammars.JavaGrammar;

public class JavaHighlighter extends SyntaxHighlighter<JavaGrammar> {

  /**
   * Colors constant-pattern matches with the constant attribute.
   */
  private PatternRule stringRule;
  /**
   * Colors known type names; its pattern is built from the text on each call instead of coming
   * from the grammar.
   */
  private PatternRule importRule;
  /**
   * Colors comment-pattern matches with the comment attribute and defaultOption; highlight calls
   * it last.
   */
  private PatternRule keywordRule;
  /**
   * Colors keyword-pattern matches with the keyword attribute.
   */
  private PatternRule numberRule;
  /**
   * Colors number-pattern matches with the number attribute.
   */
  private PatternRule commentRule;
  private PatternRule annotationRule;
  /**
   * Colors string-pattern matches with the string attribute and defaultOption.
   */
  private PatternRule operatorRule;

  /**
   * Rebuilds a highlighter from a Parcel through the protected Parcel constructor.
   */
  public static final Parcelable.Creator<JavaHighlighter> CREATOR = new Parcelable.Creator<JavaHighlighter>() {
    @Override
    public JavaHighlighter createFromParcel(Parcel source) {
      return new JavaHighlighter(source);
    }

    @Override
    public JavaHighlighter[] newArray(int size) {
      return new JavaHighlighter[size];
    }
  };

  public JavaHighlighter(@NonNull SyntaxColorTheme colorTheme, @Nullable String typeface) {
    super(colorTheme, new JavaGrammar(), typeface);
  }

  @Override
  public Editable highlight(Editable editable) {
    // Types run first and comments last, so a type name inside a comment or string has the later
    // styles applied over it.
    super.highlight(editable);

    importRule.highlight(editable);
    annotationRule.highlight(editable);
    commentRule.highlight(editable);
    numberRule.highlight(editable);
    stringRule.highlight(editable);
    operatorRule.highlight(editable);
    keywordRule.highlight(editable);

    return editable;
  }

  @Override
  protected void initHighlighters(SyntaxColorTheme colorTheme, JavaGrammar grammar) {
    super.initHighlighters(colorTheme, grammar);
    stringRule = new PatternRule(colorTheme.constant, grammar.constantPattern());
    importRule = new KnownTypeHighlighter(colorTheme.type);
    keywordRule = new PatternRule(colorTheme.comment, grammar.commentPattern()).setOption(defaultOption);
    numberRule = new PatternRule(colorTheme.keyword, grammar.keywordPattern());
    commentRule = new PatternRule(colorTheme.number, grammar.numberPattern());
    annotationRule = new PatternRule(colorTheme.annotation, grammar.annotationPattern());
    operatorRule = new PatternRule(colorTheme.string, grammar.stringPattern()).setOption(defaultOption);
  }

  protected JavaHighlighter(Parcel in) {
    super(in);
  }

  /**
   * Is created with a null pattern and builds its own on each highlight call, so the inherited
   * pattern field is not used in its matching.
   */
  private static class KnownTypeHighlighter extends PatternRule {

    /**
     * Matches a single-type import made only of letters and dots, such as "import
     * java.util.List;". Digits, underscores and "*" stop a match.
     */
    private static final Pattern importPattern = Pattern.compile("import [A-Za-z\\.]*;");
    /**
     * Matches "class " followed by a run of letters, which may be empty.
     */
    private static final Pattern classPattern = Pattern.compile("class [A-Za-z]*");
    /**
     * End offset of the last import match found by buildPattern. highlight skips type matches that
     * end before it, so the names in import lines are not colored.
     */
    private int lastImportEnd;

    KnownTypeHighlighter(ThemeAttribute theme) {
      super(theme, null);
    }

    /**
     * Builds the regex \b(Name1|Name2|...)\b from the fixed list, the imported simple names and
     * the declared class names, and records lastImportEnd as a side effect. For text "import
     * java.util.List;\nclass Foo" the group ends with "...|ZipOutputStream|List|Foo".
     */
    private Pattern buildPattern(Editable editable) {
      // These names are inserted into the regex unescaped, so each entry is regex text. Duplicate
      // entries only repeat an alternative and do not change what matches.
      String[] knownClasses = {
          "AbsListView",
          "ActionBar",
          "Activity",
          "Adapter",
          "AdapterView",
          "AlarmManager",
          "AlertDialog",
          "Animation",
          "AnimationListener",
          "AnimationSet",
          "AnimationUtils",
          "Animator",
          "Application",
          "ApplicationInfo",
          "Array",
          "ArrayIndexOutOfBoundsException",
          "ArrayList",
          "Arrays",
          "ArrayStoreException",
          "ArrayType",
          "AssertionError",
          "AsyncHandler",
          "AtomicBoolean",
          "AtomicInteger",
          "AtomicIntegerArray",
          "AtomicIntegerFieldUpdater",
          "AtomicLong",
          "AtomicLongArray",
          "AtomicLongFieldUpdater",
          "AtomicMarkableReference",
          "AtomicMoveNotSupportedException",
          "AtomicReference",
          "AtomicReferenceArray",
          "AtomicReferenceFieldUpdater",
          "AtomicStampedReference",
          "Attr",
          "Attribute",
          "Attributes",
          "BackgroundColorSpan",
          "BackupAgent",
          "BackupManager",
          "Base64",
          "BaseAdapter",
          "BigDecimal",
          "BigInteger",
          "Bitmap",
          "BitmapDrawable",
          "BitmapFactory",
          "Boolean",
          "Buffer",
          "BufferedInputStream",
          "BufferedOutputStream",
          "BufferedReader",
          "BufferedWriter",
          "Byte",
          "ByteArrayInputStream",
          "ByteArrayOutputStream",
          "ByteBuffer",
          "Calendar",
          "Callable",
          "CallableStatement",
          "Callback",
          "CallbackHandler",
          "CallSite",
          "Canvas",
          "Certificate",
          "Character",
          "Characters",
          "Charset",
          "CharSequence",
          "CharsetDecoder",
          "CharsetEncoder",
          "CharsetProvider",
          "Cipher",
          "CipherInputStream",
          "CipherOutputStream",
          "Class",
          "ClassCastException",
          "ClassLoader",
          "Clipboard",
          "Cloneable",
          "Closeable",
          "Collection",
          "Collections",
          "Color",
          "Comparable",
          "Comparator",
          "Component",
          "Configuration",
          "ContentProvider",
          "Context",
          "Cursor",
          "Date",
          "DateFormat",
          "DateFormatter",
          "DateUtils",
          "DecimalFormat",
          "Dialog",
          "Double",
          "Drawable",
          "EditText",
          "Element",
          "Enum",
          "Enumeration",
          "EnumMap",
          "EnumSet",
          "Environment",
          "EOFException",
          "Exception",
          "Executor",
          "Field",
          "File",
          "FileReader",
          "Files",
          "FileWriter",
          "Float",
          "Format",
          "Formatter",
          "FragmentActivity",
          "GestureDetectory",
          "GridLayout",
          "GridView",
          "GZIPInputStream",
          "GZIPOutputStream",
          "Handler",
          "HandlerHorizontalScrollView",
          "HashMap",
          "HashSet",
          "Hashtable",
          "Html",
          "HttpRequest",
          "HttpURLException",
          "IBinder",
          "IllegalArgumentException",
          "InputMethod",
          "InputStream",
          "InputStreamReader",
          "Integer",
          "Intent",
          "IntentFilter",
          "IOException",
          "Iterable",
          "JarEntry",
          "JarException",
          "JarFile",
          "JarInputStream",
          "JarOutputStream",
          "JobInfo",
          "JSONArray",
          "JSONException",
          "JSONObject",
          "JsonReader",
          "JsonWriter",
          "Keyboard",
          "LayoutParams",
          "LayoutParams",
          "LinkedList",
          "Linkify",
          "ListView",
          "LoaderManager",
          "Locale",
          "Log",
          "Long",
          "Looper",
          "Map",
          "Matcher",
          "Matcher",
          "Math",
          "Media",
          "MediaPlayer",
          "Menu",
          "NumberFormat",
          "NumberFormatException",
          "Object",
          "Objects",
          "OnClickListener",
          "OnKeyListener",
          "OnTouchListener",
          "OutputStream",
          "OutputStreamWriter",
          "PackageInfo",
          "PackageManager",
          "PagerAdapter",
          "PagerTabStrip",
          "Paint",
          "Parcelable",
          "Point",
          "PointF",
          "Popup",
          "PopupMenu",
          "PopupMenu",
          "PopupWindow",
          "Preferences",
          "PreferenceScreen",
          "Process",
          "R.id",
          "R.layout",
          "R.menu",
          "R.mipmap",
          "R.string",
          "R.style",
          "R.styleable",
          "R.xml",
          "RadioButton",
          "RadioGroup",
          "RandomAccessFile",
          "RatingBar",
          "RectF",
          "RecyclerView",
          "RemoteView",
          "RSAKey",
          "Runnable",
          "RunTime",
          "RuntimeException",
          "Scanner",
          "ScrollView",
          "SearchBar",
          "SearchView",
          "SecurityException",
          "Service",
          "Set",
          "Settings",
          "Shader",
          "Short",
          "Signature",
          "SimpleAdapter",
          "Socket",
          "String",
          "StringBuffer",
          "StringBufferInputStream",
          "StringBuilder",
          "StringWriter",
          "Switch",
          "SwitchCompat",
          "System",
          "TabHost",
          "TextUtils",
          "TextView",
          "Thread",
          "Throwable",
          "Timer",
          "TimeUtils",
          "Toast",
          "ToggleButton",
          "Toolbar",
          "Uri",
          "URI",
          "URI",
          "URL",
          "Util",
          "UUID",
          "View",
          "Void",
          "WebViewZipEntry",
          "ZipError",
          "ZipException",
          "ZipFile",
          "ZipInputStream",
          "ZipOutputStream"
      };

      StringBuilder pattern = new StringBuilder();
      pattern.append("\\b(");

      // The first name goes in without a separator, so the group has no leading '|'. This needs
      // the list to be non-empty.
      int i = 0, len = knownClasses.length;
      pattern.append(knownClasses[i]);
      for (i = 1; i < len; i++) {
        pattern.append('|');
        pattern.append(knownClasses[i]);
      }

      String editableString = editable.toString();

      // Find all the imports and add them to the pattern
      Matcher matcher = importPattern.matcher(editable);
      while (matcher.find()) {
        try {
          String nestedClass =
              editableString.substring(matcher.start(), matcher.end());

          // Ignore static imports
          if (nestedClass.contains(" static ")) {
            continue;
          }

          // Keeps the text after the last dot and drops the trailing ';': "import java.util.List;"
          // yields "List".
          nestedClass = nestedClass.substring(nestedClass.lastIndexOf(".") + 1, nestedClass.length() - 1);
          pattern.append('|');
          pattern.append(nestedClass);
          // Import matches are found in text order, so this ends up as the end of the last import.
          lastImportEnd = matcher.end();
        } catch (Exception ignored) {
          // Carry on
        }
      }

      // Add declared class names to the pattern
      matcher = classPattern.matcher(editable);
      while (matcher.find()) {
        try {
          // Skips the six characters of "class ", so "class Foo" yields "Foo".
          String classType =
              editableString.substring(matcher.start() + 6, matcher.end());
          pattern.append('|');
          pattern.append(classType);
        } catch (IndexOutOfBoundsException ignored) {
          // Carry on
        }
      }

      // The \b on both sides makes the whole word win, whatever the order of the alternatives. In
      // "ArrayList", "Array" is tried first, fails the closing \b before 'L', and the matcher
      // backtracks to "ArrayList".
      pattern.append(")\\b");
      return Pattern.compile(pattern.toString());
    }

    @Override
    public void highlight(Editable editable) {
      Matcher matcher = buildPattern(editable).matcher(editable);
      while (matcher.find()) {
        // Example: with "import java.util.List;" at 0..22, lastImportEnd is 22. "List" at 17..21
        // ends before 22 and is skipped, while a later "List" in the code is styled.
        if (matcher.end() < lastImportEnd) {
          continue;
        }
        applyStyle(editable, matcher.start(), matcher.end());
      }
    }
  }
}
