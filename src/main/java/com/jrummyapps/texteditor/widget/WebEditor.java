/*
 * A WebView-based text editor that renders text through an HTML template asset, with JavaScript
 * enabled, and draws an EditorOverlay on top of the page. setText fills the template's format
 * slots with color, size, font and escaped text. Later color, size and font changes are pushed to
 * the loaded page through javascript: URLs, and size and font are also saved to EditorPreferences.
 * Touch, scroll, size and scrollbar-position changes are passed to the overlay so it tracks the
 * page.
 */
package com.jrummyapps.texteditor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valdaza.root.browserfree.R;

import overlay.EditorOverlay;
import editor.prefs.EditorPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class WebEditor extends WebView {

  private EditorOverlay overlay;
  private EditorPreferences editorSettings;
  private int textColor;
  private int textSize;
  private String fontFamily;

  public WebEditor(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context, attrs);
  }

  /**
   * Loaded on first use and shared by every WebEditor; later calls return the same string without
   * reading the asset again.
   */
  private static String templateCache;

  private static String loadTemplate(Context context) {
    if (templateCache == null) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      InputStream tplStream = null;
      try {
        tplStream = context.getAssets().open("html/texteditor_template.html");
        byte[] bytes = new byte[4096];
        // Copies the asset in 4 KB chunks until read returns -1 at the end of the stream.
        for (int read; (read = tplStream.read(bytes)) != -1; ) {
          baos.write(bytes, 0, read);
        }
      } catch (Exception e) {
        throw new RuntimeException(
            "Error reading asset file. Are you sure it is included in the APK?"
        );
      } finally {
        if (tplStream != null) {
          try {
            tplStream.close();
          } catch (IOException e) { /* ignore */ }
        }
      }
      // toString() decodes the bytes with the platform default charset.
      templateCache = baos.toString();
    }
    return templateCache;
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void initialize(Context context, AttributeSet attrs) {
    editorSettings = new EditorPreferences(context);
    overlay = new EditorOverlay(this);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WebEditor);
    fontFamily = a.getString(R.styleable.WebEditor_fontFamily);
    // The styled attribute wins, and the saved preference is only the fallback; font family below
    // falls back the same way when its attribute is missing or empty.
    textSize = a.getInt(R.styleable.WebEditor_textSize, editorSettings.getWebViewTextSize());
    a.recycle();

    if (TextUtils.isEmpty(fontFamily)) {
      fontFamily = editorSettings.getFontFamily();
    }

    this.requestFocus(FOCUS_DOWN);

    WebSettings settings = this.getSettings();
    settings.setSaveFormData(false);
    settings.setSupportZoom(false);
    settings.setBuiltInZoomControls(false);
    settings.setJavaScriptEnabled(true);
  }

  @Override public void draw(Canvas canvas) {
    super.draw(canvas);

    if (overlay != null) {
      int scrollY = getScrollY();
      // The canvas is shifted down by the scroll offset so the overlay is drawn at the same
      // on-screen place however far the page has scrolled; restoreToCount undoes the shift.
      if (scrollY != 0) {
        final int save = canvas.save();
        canvas.translate(0, scrollY);
        overlay.draw(canvas);
        canvas.restoreToCount(save);
      } else {
        overlay.draw(canvas);
      }
    }
  }

  public int getTextSize() {
    return textSize;
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    final InputConnection ic = super.onCreateInputConnection(outAttrs);
    // Replace the text variation with TYPE_TEXT_VARIATION_WEB_PASSWORD
    outAttrs.inputType = outAttrs.inputType & ~0xff0 | 0xe0;
    return ic;
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent event) {
    // The overlay gets the first claim on each event; the WebView sees the event only if the
    // overlay is null or returns false. onTouchEvent below works the same way.
    return overlay != null && overlay.interceptTouchEvent(event) || super.onInterceptTouchEvent(event);
  }

  @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);

    if (overlay != null) {
      overlay.onScrollChanged(t);
    }
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    if (overlay != null) {
      overlay.onSizeChanged(w, h, oldw, oldh);
    }
  }

  @Override public boolean onTouchEvent(MotionEvent ev) {
    return overlay != null && overlay.onTouchEvent(ev) || super.onTouchEvent(ev);
  }

  @SuppressLint("AddJavascriptInterface")
  public void setEditableInterface(EditableCallback editableInterface) {
    // The callback is reachable from page script as the global "editable"; only methods annotated
    // @JavascriptInterface, here onTextChanged, can be called.
    addJavascriptInterface(editableInterface, "editable");
  }

  public void setFontFamily(String fontFamily) {
    this.loadUrl(String.format("javascript:setFontFamily('%s');", fontFamily));
    editorSettings.setFontFamily(fontFamily);
    this.fontFamily = fontFamily;
  }

  public void setText(CharSequence text) {
    String html = loadTemplate(getContext());
    // Alpha is dropped: 0xFF336699 becomes "#336699".
    String fontColor = String.format("#%06X", (0xFFFFFF & textColor));
    String fontSize = String.valueOf(textSize);
    // "&" must be replaced first, or the "&" inside "&lt;" would become "&amp;lt;".
    String escapedText = text.toString()
        .replace("&", "&amp;")
        .replace("<", "&lt;");

    // The template's slots are filled in this order: color, size, font family, escaped text.
    final String data = String.format(html, fontColor, fontSize, fontFamily, escapedText);
    // With a null base URL the page loads as about:blank, and the data is declared as UTF-8.
    this.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
  }

  public void setTextColor(int textColor) {
    String fontColor = String.format("#%06X", (0xFFFFFF & textColor));
    this.loadUrl(String.format("javascript:setFontColor('%s');", fontColor));
    // Stored so the next setText fills the template with this color; unlike size and font, it is
    // not saved to preferences.
    this.textColor = textColor;
  }

  public void setTextSize(int textSize) {
    // Locale.ENGLISH keeps %d as ASCII digits whatever the device locale is.
    this.loadUrl(String.format(Locale.ENGLISH, "javascript:setTextSize(%d);", textSize));
    editorSettings.setWebViewTextSize(textSize);
    this.textSize = textSize;
  }

  @Override
  public void setVerticalScrollbarPosition(int position) {
    super.setVerticalScrollbarPosition(position);
    if (overlay != null) {
      overlay.setVerticalScrollbarPosition(position);
    }
  }

  public interface EditableCallback {
    @JavascriptInterface void onTextChanged();
  }
}
