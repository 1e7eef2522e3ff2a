/*
 * Writes FileProxy objects to a Parcel and reads them back. Each object is prefixed with its index
 * in PROXY_CLASSES, so the reader can pass that class's loader to readParcelable. Arrays and lists
 * share one layout: a byte that is 0 for null and 1 otherwise, then an int count, then each
 * element as index plus parcelable. Each write method must be paired with its matching read
 * method, in the same order.
 */
package app.files;

import android.os.Parcel;

import com.jrummyapps.android.compress.entries.SevenZipEntry;
import com.jrummyapps.android.compress.entries.TarArchiveEntry;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.cloud.CloudFile;

import errors.NavigationException;

import java.util.ArrayList;
import java.util.List;

public class FileProxyParcels {
  /**
   * Writer and reader both index into this array, so its order is the encoding. A new FileProxy
   * class must be added here, or writing it throws NavigationException.
   */
  private static final Class<?>[] PROXY_CLASSES = {
      LocalFile.class,
      CloudFile.class,
      SevenZipEntry.class,
      TarArchiveEntry.class,
  };

  private static ClassLoader readClassLoader(Parcel in) {
    int proxyIndex = in.readInt();
    // -1 marks a null proxy written by getProxyIndex. A null loader is returned, and the
    // parcelable read that follows comes back null.
    if (proxyIndex == -1) return null;
    Class<?> proxyClass = PROXY_CLASSES[proxyIndex];
    return proxyClass.getClassLoader();
  }

  private static <T extends FileProxy> int getProxyIndex(T proxy) {
    if (proxy == null) return -1;
    Class<?> proxyClass = proxy.getClass();
    for (int i = 0; i < PROXY_CLASSES.length; i++) {
      Class<?> clazz = PROXY_CLASSES[i];
      // Matches the exact runtime class only, so a subclass of a listed class is not found and
      // reaches the exception.
      if (proxyClass.equals(clazz)) {
        return i;
      }
    }
    throw new NavigationException("Class " + proxyClass + " is not added to proxies array");
  }

  public static FileProxy[] readProxies(Parcel in) {
    if (in.readByte() == 0) return null;
    int length = in.readInt();
    FileProxy[] proxies = new FileProxy[length];
    for (int i = 0; i < length; i++) {
      proxies[i] = readProxy(in);
    }
    return proxies;
  }

  public static FileProxy readProxy(Parcel in) {
    return in.readParcelable(readClassLoader(in));
  }

  public static List<FileProxy> readProxyList(Parcel in) {
    if (in.readByte() == 0) return null;
    List<FileProxy> proxies = new ArrayList<>();
    int count = in.readInt();
    for (int i = 0; i < count; i++) {
      proxies.add(readProxy(in));
    }
    return proxies;
  }

  public static void writeProxies(FileProxy[] proxies, Parcel out, int flags) {
    if (proxies == null) {
      out.writeByte((byte) 0);
    } else {
      out.writeByte((byte) 1);
      out.writeInt(proxies.length);
      for (FileProxy proxy : proxies) {
        writeProxy(proxy, out, flags);
      }
    }
  }

  public static void writeProxy(FileProxy proxy, Parcel out, int flag) {
    out.writeInt(getProxyIndex(proxy));
    out.writeParcelable(proxy, flag);
  }

  public static void writeProxyList(List<FileProxy> proxies, Parcel out, int flags) {
    if (proxies == null) {
      out.writeByte((byte) 0);
    } else {
      out.writeByte((byte) 1);
      out.writeInt(proxies.size());
      for (FileProxy proxy : proxies) {
        writeProxy(proxy, out, flags);
      }
    }
  }
}
