/*
 * Maps file-name extensions to MIME type strings from a built-in table, asking Android's
 * MimeTypeMap only for extensions the table lacks and otherwise returning a caller-supplied
 * default. One shared instance is created when the class initializes; its instance initializer
 * fills the map once, and since addMapping is private and called only there, later use only reads
 * the map. Lookups lowercase the extension before checking the table, so only lowercase keys can
 * match. The File-based helpers get the extension from FileHasher.getExtension, and the
 * directory-aware ones report folders as resource/folder instead of consulting the table.
 */
package app.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class MimeTypes {

	/**
	 * Map of extensions to MIME types
	 */
	private final HashMap<String, String> extensionMap = new HashMap<>();

	/*
	 * Registers the MIME type for one extension
	 */
	private void addMapping(String ext, String type) {
		// HashMap.put replaces any earlier type for the same key, so if an extension were
		// registered twice the later line would win.
		extensionMap.put(ext, type);
	}

	/*
	 * Setup complete map of extensions to MIME types
	 */
	{
		// This initializer runs for each new instance after extensionMap is assigned, because the
		// field is declared above the block; moving the block above the field would make
		// addMapping write to a null map. The empty key maps to text/plain, though
		// getMimeTypeFromExtension already answers text/plain for an empty extension before
		// reaching the map.
		addMapping("", "text/plain");
		addMapping("323", "text/h323");
		// Several extensions share one type here, as 3g2, 3gp and 3gpp all give video/3gpp, so the
		// table cannot be inverted into a type-to-extension map without losing entries.
		addMapping("3g2", "video/3gpp");
		addMapping("3gp", "video/3gpp");
		addMapping("3gpp", "video/3gpp");
		addMapping("3gpp2", "video/3gpp2");
		addMapping("7z", "application/x-7z-compressed");
		// aac and m4a both resolve to audio/aac; the table keys on extension only and never
		// inspects file contents.
		addMapping("aac", "audio/aac");
		addMapping("abw", "application/x-abiword");
		addMapping("acgi", "text/html");
		addMapping("aif", "audio/aiff");
		addMapping("aifc", "audio/aiff");
		addMapping("aiff", "audio/aiff");
		addMapping("amr", "audio/amr");
		addMapping("apk", "application/vnd.android.package-archive");
		addMapping("art", "image/x-jg");
		addMapping("arw", "image/*");
		addMapping("asc", "text/plain");
		addMapping("asf", "video/x-ms-asf");
		addMapping("asm", "text/x-asm");
		addMapping("asx", "video/x-ms-asf");
		addMapping("avi", "video/x-msvideo");
		addMapping("avs", "video/avs-video");
		addMapping("awb", "audio/amr-wb");
		addMapping("azw", "application/vnd.amazonebook");
		addMapping("bcpio", "application/x-bcpio");
		addMapping("bib", "text/x-bibtex");
		// bin, db, exe, kdb, kdbx and wtv all map to the generic application/octet-stream.
		addMapping("bin", "application/octet-stream");
		addMapping("bmp", "image/bmp");
		addMapping("boo", "application/book");
		addMapping("book", "application/book");
		addMapping("boz", "application/x-bzip2");
		addMapping("bsh", "application/x-bsh");
		addMapping("bz", "application/x-bzip");
		addMapping("bz2", "application/x-bzip2");
		// Many source and config extensions, such as c, cc, cpp, h, py and sql, map to text/plain,
		// while others such as java, hs or tcl get their own text/x- type.
		addMapping("c", "text/plain");
		addMapping("c++", "text/plain");
		addMapping("cbr", "application/rar");
		addMapping("cc", "text/plain");
		addMapping("cdf", "application/x-cdf");
		addMapping("cdr", "image/x-coreldraw");
		addMapping("cdt", "image/x-coreldrawtemplate");
		addMapping("cdy", "application/vnd.cinderella");
		addMapping("cer", "application/x-x509-ca-cert");
		addMapping("chrt", "application/x-kchart");
		addMapping("class", "application/java");
		addMapping("cls", "text/x-tex");
		addMapping("cod", "application/vnd.rim.cod");
		addMapping("conf", "text/plain");
		addMapping("cpio", "application/x-cpio");
		addMapping("cpp", "text/plain");
		addMapping("cpt", "image/x-corelphotopaint");
		addMapping("cr2", "image/x-canon-cr2");
		addMapping("crl", "application/x-pkcs7-crl");
		addMapping("crt", "application/x-x509-user-cert");
		addMapping("csh", "text/x-scriptcsh");
		addMapping("css", "text/css");
		addMapping("csv", "text/csv");
		// cur gives image/ico while ico gives image/x-icon; type strings are returned exactly as
		// stored, so callers comparing types should not assume one spelling per format.
		addMapping("cur", "image/ico");
		addMapping("cxx", "text/plain");
		addMapping("d", "text/x-dsrc");
		addMapping("db", "application/octet-stream");
		addMapping("dcr", "application/x-director");
		addMapping("deb", "application/x-debian-package");
		addMapping("def", "text/plain");
		addMapping("dif", "video/dv");
		addMapping("diff", "text/plain");
		addMapping("dir", "application/x-director");
		addMapping("djv", "image/vnd.djvu");
		addMapping("djvu", "image/vnd.djvu");
		addMapping("dl", "video/dl");
		addMapping("dmg", "application/x-apple-diskimage");
		addMapping("dms", "application/x-dms");
		addMapping("dng", "image/*");
		// doc and dot both give application/msword, while docx and dotx get separate openxml
		// document and template types.
		addMapping("doc", "application/msword");
		addMapping("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		addMapping("dot", "application/msword");
		addMapping("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
		addMapping("dv", "video/dv");
		addMapping("dvi", "application/x-dvi");
		addMapping("dxr", "application/x-director");
		addMapping("epub", "application/epub+zip");
		addMapping("etx", "text/x-setext");
		addMapping("exe", "application/octet-stream");
		addMapping("ez", "application/andrew-inset");
		addMapping("f", "text/plain");
		addMapping("f77", "text/x-fortran");
		addMapping("f90", "text/plain");
		addMapping("fb", "application/x-maker");
		addMapping("fbdoc", "application/x-maker");
		addMapping("fig", "application/x-xfig");
		addMapping("flac", "audio/flac");
		addMapping("fli", "video/fli");
		addMapping("flv", "video/x-flv");
		addMapping("for", "text/plain");
		addMapping("frame", "application/x-maker");
		addMapping("frm", "application/x-maker");
		addMapping("g", "text/plain");
		addMapping("gcd", "text/x-pcs-gcd");
		addMapping("gcf", "application/x-graphing-calculator");
		addMapping("gif", "image/gif");
		addMapping("gnumeric", "application/x-gnumeric");
		addMapping("gsf", "application/x-font");
		addMapping("gsm", "audio/x-gsm");
		addMapping("gss", "application/x-gss");
		addMapping("gtar", "application/x-gtar");
		addMapping("gz", "application/x-gzip");
		addMapping("gzip", "application/x-gzip");
		addMapping("h", "text/plain");
		// h++, hpp and hxx give text/x-c++hdr, but plain h and hh fall under text/plain.
		addMapping("h++", "text/x-c++hdr");
		addMapping("hdf", "application/x-hdf");
		addMapping("hh", "text/plain");
		addMapping("hpp", "text/x-c++hdr");
		addMapping("hqx", "application/mac-binhex40");
		addMapping("hs", "text/x-haskell");
		addMapping("hta", "application/hta");
		addMapping("htc", "text/x-component");
		// htm, html, htmls and htx share text/html, as do acgi and shtml elsewhere in the table.
		addMapping("htm", "text/html");
		addMapping("html", "text/html");
		addMapping("htmls", "text/html");
		addMapping("htx", "text/html");
		addMapping("hwp", "application/x-hwp");
		addMapping("hxx", "text/x-c++hdr");
		addMapping("ica", "application/x-ica");
		addMapping("ice", "x-conference/x-cooltalk");
		addMapping("ico", "image/x-icon");
		addMapping("ics", "text/calendar");
		addMapping("icz", "text/calendar");
		addMapping("idc", "text/plain");
		addMapping("ief", "image/ief");
		addMapping("iges", "model/iges");
		addMapping("igs", "model/iges");
		addMapping("iii", "application/x-iphone");
		addMapping("imy", "audio/imelody");
		addMapping("ini", "text/plain");
		addMapping("ins", "application/x-internet-signup");
		addMapping("iso", "application/x-iso9660-image");
		addMapping("isp", "application/x-internet-signup");
		addMapping("jav", "text/x-java-source");
		addMapping("java", "text/x-java-source");
		addMapping("jcm", "application/x-java-commerce");
		// Keys may contain characters other than letters and digits, as jfif-tbnl does; lookups
		// only lowercase the input, so such a key matches when the caller passes it exactly.
		addMapping("jfif", "image/pjpeg");
		addMapping("jfif-tbnl", "image/jpeg");
		addMapping("jmz", "application/x-jmol");
		addMapping("jng", "image/x-jng");
		addMapping("jpe", "image/jpeg");
		addMapping("jpeg", "image/jpeg");
		addMapping("jpg", "image/jpeg");
		addMapping("js", "text/javascript");
		addMapping("kar", "audio/midi");
		addMapping("kdb", "application/octet-stream");
		addMapping("kdbx", "application/octet-stream");
		addMapping("key", "application/pgp-keys");
		addMapping("kil", "application/x-killustrator");
		addMapping("kml", "application/vnd.google-earth.kml+xml");
		addMapping("kmz", "application/vnd.google-earth.kmz");
		addMapping("kpr", "application/x-kpresenter");
		addMapping("kpt", "application/x-kpresenter");
		addMapping("ksp", "application/x-kspread");
		addMapping("kwd", "application/x-kword");
		addMapping("kwt", "application/x-kword");
		addMapping("latex", "application/x-latex");
		addMapping("lha", "application/x-lha");
		addMapping("lhs", "text/x-literate-haskell");
		addMapping("list", "text/plain");
		addMapping("log", "text/plain");
		addMapping("lsf", "video/x-la-asf");
		addMapping("lst", "text/plain");
		addMapping("lsx", "video/x-la-asf");
		addMapping("ltx", "application/x-latex");
		addMapping("lzh", "application/x-lzh");
		addMapping("lzx", "application/x-lzx");
		addMapping("m", "text/plain");
		addMapping("m3u", "audio/x-mpegurl");
		// Key order does not matter for correctness, since entries go into a HashMap; alphabetical
		// order only keeps the list readable.
		addMapping("m4a", "audio/aac");
		addMapping("m4v", "video/m4v");
		addMapping("maker", "application/x-maker");
		addMapping("man", "application/x-troff-man");
		addMapping("mdb", "application/msaccess");
		addMapping("mesh", "model/mesh");
		addMapping("mht", "multipart/related");
		addMapping("mhtml", "multipart/related");
		addMapping("mid", "audio/midi");
		addMapping("midi", "audio/midi");
		addMapping("mif", "application/x-mif");
		addMapping("mk3d", "video/x-matroska-3d");
		addMapping("mka", "audio/x-matroska");
		addMapping("mkv", "video/x-matroska");
		addMapping("mm", "application/x-freemind");
		addMapping("mmf", "application/vnd.smaf");
		addMapping("mml", "text/mathml");
		addMapping("mng", "video/x-mng");
		addMapping("mobi", "application/x-mobipocket-ebook");
		addMapping("moc", "text/x-moc");
		addMapping("moov", "video/quicktime");
		addMapping("mov", "video/quicktime");
		addMapping("movie", "video/x-sgi-movie");
		addMapping("mp2", "audio/mpeg");
		addMapping("mp3", "audio/mpeg");
		addMapping("mp4", "video/mp4");
		addMapping("mpa", "audio/mpeg");
		addMapping("mpe", "video/mpeg");
		addMapping("mpeg", "video/mpeg");
		addMapping("mpega", "audio/mpeg");
		addMapping("mpg", "video/mpeg");
		addMapping("mpga", "audio/mpeg");
		addMapping("msh", "model/mesh");
		addMapping("msi", "application/x-msi");
		addMapping("mts", "model/vnd.mts");
		addMapping("mxmf", "audio/mobile-xmf");
		addMapping("mxu", "video/vnd.mpegurl");
		addMapping("nb", "application/mathematica");
		addMapping("nef", "image/x-nikon-nef");
		addMapping("nrw", "image/x-nikon-nrw");
		addMapping("nwc", "application/x-nwc");
		addMapping("o", "application/x-object");
		addMapping("oda", "application/oda");
		addMapping("odb", "application/vnd.oasis.opendocument.database");
		addMapping("odf", "application/vnd.oasis.opendocument.formula");
		addMapping("odg", "application/vnd.oasis.opendocument.graphics");
		addMapping("odi", "application/vnd.oasis.opendocument.image");
		addMapping("odm", "application/vnd.oasis.opendocument.text-master");
		addMapping("odp", "application/vnd.oasis.opendocument.presentation");
		addMapping("ods", "application/vnd.oasis.opendocument.spreadsheet");
		addMapping("odt", "application/vnd.oasis.opendocument.text");
		addMapping("ogg", "audio/ogg");
		addMapping("one", "application/onenote");
		addMapping("onetoc", "application/onenote");
		addMapping("orf", "image/x-olympus-orf");
		addMapping("otg", "application/vnd.oasis.opendocument.graphics-template");
		addMapping("oth", "application/vnd.oasis.opendocument.text-web");
		addMapping("otp", "application/vnd.oasis.opendocument.presentation-template");
		addMapping("ots", "application/vnd.oasis.opendocument.spreadsheet-template");
		addMapping("ott", "application/vnd.oasis.opendocument.text-template");
		addMapping("oza", "application/x-oz-application");
		addMapping("p", "text/x-pascal");
		addMapping("p12", "application/x-pkcs12");
		addMapping("p7r", "application/x-pkcs7-certreqresp");
		addMapping("pac", "application/x-ns-proxy-autoconfig");
		addMapping("pas", "text/x-pascal");
		addMapping("pat", "image/x-coreldrawpattern");
		addMapping("pbm", "image/x-portable-bitmap");
		addMapping("pcf", "application/x-font");
		addMapping("pcf.Z", "application/x-font");
		addMapping("pcx", "image/pcx");
		addMapping("pdf", "application/pdf");
		addMapping("pef", "image/x-pentax-pef");
		addMapping("pem", "application/x-pem-file");
		addMapping("pfa", "application/x-font");
		addMapping("pfb", "application/x-font");
		addMapping("pfx", "application/x-pkcs12");
		addMapping("pgm", "image/x-portable-graymap");
		addMapping("pgn", "application/x-chess-pgn");
		addMapping("pgp", "application/pgp-signature");
		addMapping("php", "text/php");
		addMapping("phps", "text/text");
		addMapping("pl", "text/plain");
		addMapping("pls", "audio/x-scpls");
		addMapping("png", "image/png");
		addMapping("pnm", "image/x-portable-anymap");
		addMapping("po", "text/plain");
		addMapping("pot", "application/vnd.ms-powerpoint");
		addMapping("potx", "application/vnd.openxmlformats-officedocument.presentationml.template");
		addMapping("ppm", "image/x-portable-pixmap");
		addMapping("pps", "application/vnd.ms-powerpoint");
		addMapping("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
		addMapping("ppt", "application/vnd.ms-powerpoint");
		addMapping("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		addMapping("prf", "application/pics-rules");
		addMapping("prop", "text/plain");
		addMapping("ps", "application/postscript");
		addMapping("psd", "application/photoshop");
		addMapping("py", "text/plain");
		addMapping("qt", "video/quicktime");
		addMapping("qtl", "application/x-quicktimeplayer");
		addMapping("ra", "audio/x-pn-realaudio");
		addMapping("raf", "image/x-fuji-raf");
		addMapping("ram", "audio/x-pn-realaudio");
		addMapping("rar", "application/rar");
		addMapping("ras", "image/x-cmu-raster");
		addMapping("raw", "image/*");
		addMapping("rc", "text/plain");
		addMapping("rdf", "application/rdf+xml");
		addMapping("rgb", "image/x-rgb");
		addMapping("rm", "application/vnd.rn-realmedia");
		addMapping("rmvb", "video/vnd.rn-realmedia-vbr");
		addMapping("roff", "application/x-troff");
		addMapping("rss", "application/rss+xml");
		addMapping("rtf", "application/rtf");
		addMapping("rtx", "text/richtext");
		addMapping("rw2", "image/*");
		addMapping("sd2", "audio/x-sd2");
		addMapping("sda", "application/vnd.stardivision.draw");
		addMapping("sdc", "application/vnd.stardivision.calc");
		addMapping("sdd", "application/vnd.stardivision.impress");
		addMapping("sdp", "application/vnd.stardivision.impress");
		addMapping("sdw", "application/vnd.stardivision.writer");
		addMapping("sgf", "application/x-go-sgf");
		addMapping("sgl", "application/vnd.stardivision.writer-global");
		addMapping("sh", "text/x-scriptsh");
		addMapping("shar", "application/x-shar");
		addMapping("shtml", "text/html");
		addMapping("sid", "audio/prs.sid");
		addMapping("silo", "model/mesh");
		addMapping("sisx", "x-epoc/x-sisx-app");
		addMapping("sit", "application/x-stuffit");
		addMapping("skd", "application/x-koan");
		addMapping("skm", "application/x-koan");
		addMapping("skp", "application/x-koan");
		addMapping("skt", "application/x-koan");
		addMapping("smf", "application/vnd.stardivision.math");
		addMapping("snd", "audio/basic");
		addMapping("spl", "application/x-futuresplash");
		addMapping("sql", "text/plain");
		addMapping("src", "application/x-wais-source");
		addMapping("srw", "image/*");
		addMapping("stc", "application/vnd.sun.xml.calc.template");
		addMapping("std", "application/vnd.sun.xml.draw.template");
		addMapping("sti", "application/vnd.sun.xml.impress.template");
		addMapping("stl", "application/vnd.ms-pki.stl");
		addMapping("stw", "application/vnd.sun.xml.writer.template");
		addMapping("sty", "text/x-tex");
		addMapping("sv4cpio", "application/x-sv4cpio");
		addMapping("sv4crc", "application/x-sv4crc");
		addMapping("svg", "image/svg+xml");
		addMapping("svgz", "image/svg+xml");
		addMapping("swf", "application/x-shockwave-flash");
		addMapping("sxc", "application/vnd.sun.xml.calc");
		addMapping("sxd", "application/vnd.sun.xml.draw");
		addMapping("sxg", "application/vnd.sun.xml.writer.global");
		addMapping("sxi", "application/vnd.sun.xml.impress");
		addMapping("sxm", "application/vnd.sun.xml.math");
		addMapping("sxw", "application/vnd.sun.xml.writer");
		addMapping("t", "application/x-troff");
		addMapping("tar", "application/x-tar");
		addMapping("taz", "application/x-gtar");
		addMapping("tcl", "text/x-tcl");
		addMapping("tcsh", "text/x-scripttcsh");
		addMapping("tex", "application/x-tex");
		addMapping("texi", "application/x-texinfo");
		addMapping("texinfo", "application/x-texinfo");
		addMapping("text", "text/plain");
		addMapping("tgz", "application/x-gzip");
		addMapping("tif", "image/tiff");
		addMapping("tiff", "image/tiff");
		addMapping("torrent", "application/x-bittorrent");
		// The stored value keeps its capitals, so ts returns video/MP2T verbatim; only keys, not
		// values, are affected by lowercasing.
		addMapping("ts", "video/MP2T");
		addMapping("tsp", "application/dsptype");
		addMapping("tsv", "text/tab-separated-values");
		addMapping("txt", "text/plain");
		addMapping("udeb", "application/x-debian-package");
		addMapping("uls", "text/iuls");
		addMapping("ustar", "application/x-ustar");
		addMapping("vcd", "application/x-cdlink");
		addMapping("vcf", "text/x-vcard");
		addMapping("vcs", "text/x-vcalendar");
		addMapping("vob", "video/mpeg");
		addMapping("vor", "application/vnd.stardivision.writer");
		addMapping("vsd", "application/vnd.visio");
		addMapping("wad", "application/x-doom");
		addMapping("wav", "audio/wav");
		addMapping("wax", "audio/x-ms-wax");
		addMapping("wbmp", "image/vnd.wap.wbmp");
		addMapping("webarchive", "application/x-webarchive");
		addMapping("webarchivexml", "application/x-webarchive-xml");
		addMapping("webm", "video/webm");
		addMapping("webmp", "image/webp");
		addMapping("webp", "image/webp");
		addMapping("wm", "video/x-ms-wm");
		addMapping("wma", "audio/x-ms-wma");
		addMapping("wmd", "application/x-ms-wmd");
		addMapping("wmv", "video/x-ms-wmv");
		addMapping("wmx", "video/x-ms-wmx");
		addMapping("wmz", "application/x-ms-wmz");
		addMapping("wrf", "video/x-webex");
		addMapping("wtv", "application/octet-stream");
		addMapping("wvx", "video/x-ms-wvx");
		addMapping("wz", "application/x-wingz");
		addMapping("xbm", "image/x-xbitmap");
		addMapping("xcf", "application/x-xcf");
		addMapping("xhtml", "application/xhtml+xml");
		addMapping("xl", "application/vnd.ms-excel");
		addMapping("xls", "application/vnd.ms-excel");
		// xlsm shares application/vnd.ms-excel with xl, xls and xlt, while xlsx and xltx get
		// openxml types.
		addMapping("xlsm", "application/vnd.ms-excel");
		addMapping("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		addMapping("xlt", "application/vnd.ms-excel");
		addMapping("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template");
		addMapping("xmf", "audio/midi");
		addMapping("xml", "text/xml");
		addMapping("xpm", "image/x-xpixmap");
		addMapping("xwd", "image/x-xwindowdump");
		// Lookup of Z reaches this entry, because the extension is lowercased to z before the
		// table is checked.
		addMapping("z", "application/x-compressed");
		addMapping("zip", "application/zip");
		addMapping("zsh", "text/x-scriptzsh");
	}

	/**
	 * Built during class initialization, so the table is already full before getInstance can
	 * return it.
	 */
	private static final MimeTypes INSTANCE = new MimeTypes();

	/**
	 * Private, so INSTANCE is the only table and callers reach it through getInstance.
	 */
	private MimeTypes() {
	}

	public static MimeTypes getInstance() {
		return INSTANCE;
	}
	
	public String getMimeTypeFromExtension(String ext) {
		return getMimeTypeFromExtension(ext, "*/*");
	}
	
	/**
	 * Trace for JPG: not empty, lowercased to jpg, table gives image/jpeg. For null or an empty
	 * string the answer is text/plain whatever def is, because TextUtils.isEmpty treats both as
	 * empty.
	 */
	public String getMimeTypeFromExtension(String ext, String def) {
		if (TextUtils.isEmpty(ext)) {
			return "text/plain";
		}
		String type = extensionMap.get(ext.toLowerCase(Locale.US));
		if (type == null) {
			// The platform map gets the original extension, not the lowercased one; only a null
			// from it leads to def.
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			if (type == null) {
				return def;
			}
		}
		return type;
	}

	public String getMimeType(File file) {
		return getMimeType(FileHasher.getExtension(file), file.isDirectory());
	}

	/**
	 * Unlike the one-argument overload, there is no directory check: a folder is classified by
	 * whatever FileHasher.getExtension returns for it, or by def.
	 */
	public String getMimeType(File file, String def) {
		return getMimeTypeFromExtension(FileHasher.getExtension(file), def);
	}

	/**
	 * name goes straight to getMimeTypeFromExtension and is treated as the extension itself, so a
	 * full file name such as photo.jpg would be looked up as that whole string.
	 */
	public String getMimeType(String name, boolean isDirectory) {
		if (isDirectory) {
			// The directory check comes first, so a folder gets resource/folder even when name
			// matches a table key.
			return "resource/folder";
		}

		return getMimeTypeFromExtension(name);
	}

}
