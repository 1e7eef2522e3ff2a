/*
 * Fixes the content-URI authority for the androidx FileProvider base, which must match the
 * provider's manifest entry.
 */
package com.jrummyapps.android.files;

/**
 * Serves files to other apps through content URIs (see {@link LocalFile#getShareUri()}).
 */
public class FileProvider extends androidx.core.content.FileProvider {

  public static final String authority = "com.valdaza.root.browserfree.fileprovider";
}
