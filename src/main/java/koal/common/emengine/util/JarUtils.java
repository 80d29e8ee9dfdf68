/*
 * Lists the classes of one package by turning the package name into a resource path, finding it
 * through a class loader, and reading the entry names beneath it from a directory or a jar.
 * enumAllFiles does the directory-or-jar listing and returns bare names. enumAllClassFiles strips
 * ".class", skips some names, and loads each remaining one with Class.forName, printing and
 * skipping any that fail. A package that no loader can find raises a RuntimeException.
 */
package koal.common.emengine.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang3.StringUtils;

public class JarUtils {
    public static List<Class<?>> enumAllClassFiles (String packageName) {
	String resourcePath = packageName.replace ('.', '/');
	// The system class loader is tried first, and the thread's context loader is the fallback.
	URL urlPackage = ClassLoader.getSystemResource(resourcePath);
	if (urlPackage == null) {
	    urlPackage = Thread.currentThread().getContextClassLoader().getResource(resourcePath);
	}
	if (urlPackage == null) {
	    throw new RuntimeException ("无法获取资源路径 '" + resourcePath + "'");
	}
	    
	List<Class<?>> classList = new ArrayList<Class<?>>();
	List<String> allClassName = enumAllFiles (urlPackage);
	for (int n=0; n<allClassName.size (); n++) {
	    String fileName = allClassName.get(n);
	    // A sub-directory name such as "sub" passes through unchanged; loading "pkg.sub" then
	    // fails and is printed.
	    fileName = fileName.replace(".class", "");
	    // Blank names are skipped, and so are nested or anonymous classes, which have a "$" after
	    // the first character.
	    if (StringUtils.isBlank(fileName) || (fileName.indexOf("$") > 0)) {
		continue;
	    }
	    try {
		Class<?> cls = Class.forName (packageName + "." + fileName);
		classList.add (cls);
	    } catch (Exception e) {
		System.out.println("Failed to load '" + fileName + "': " + e.getMessage());
	    }
	}
	return classList;
    }

    /**
     * Returns the names directly under a file: or jar: URL. Any other protocol gives an empty
     * list, and a failure part-way gives a partial one, because exceptions are swallowed.
     */
    public static List<String> enumAllFiles(URL parentUrl) {
	String szUrl = parentUrl.toString();
	
	try {
	    szUrl = URLDecoder.decode(szUrl, "UTF-8");
	} catch (UnsupportedEncodingException e1) {
	}
	
	List<String> lstAllFile = new ArrayList<String>();
	String szProtocol = parentUrl.getProtocol(); 
	if (szProtocol.equalsIgnoreCase("file")) {
	    try {
		File fl = new File(parentUrl.toURI());
		File files[] = fl.listFiles();
		for (int n = 0; n < files.length; n++) {
		    lstAllFile.add(files[n].getName());
		}
	    } catch (Exception e) {
	    }
	} else if (szProtocol.equalsIgnoreCase("jar")) {
	    // For example, "jar:file:/lib/a.jar!/x/y/" gives jarPath "/lib/a.jar", and packName "x/y"
	    // once the slashes are trimmed. The decoded string is used, so "%20" has already become a
	    // space.
	    int nSepIndex1 = szUrl.indexOf("jar:file:/");
	    int nSepIndex2 = szUrl.indexOf("!", nSepIndex1);
	    assert((nSepIndex1 != -1) && (nSepIndex2 != -1));
	    String jarPath = szUrl.substring(nSepIndex1+"jar:file:".length(), nSepIndex2);
	    String packName = szUrl.substring(nSepIndex2+1);
	    while (packName.startsWith("/")) {
		packName = packName.substring(1);
	    }
	    while (packName.endsWith("/")) {
		packName = packName.substring(0, packName.length()-1);
	    }
	    try {
		ZipFile zipFile = new ZipFile (jarPath);
		Enumeration<?> entries = zipFile.entries ();
		while (entries.hasMoreElements ()) {
		    Object obj = entries.nextElement ();
		    if (obj instanceof ZipEntry) {
			ZipEntry entry = (ZipEntry) obj;
			String szEntry = entry.getName ();
			// Every entry whose name contains packName anywhere matches, including sub-package
			// entries, so a result can carry a sub-path such as "z/C.class". The package's own
			// directory entry "x/y/" leaves an empty name, which enumAllClassFiles drops as blank.
			int sepIndex = szEntry.indexOf (packName);
			if (sepIndex != -1) {
			    String className = szEntry.substring(sepIndex+packName.length ());
			    while (className.startsWith ("/")) {
				className = className.substring (1);
			    }
			    lstAllFile.add (className);
			}
		    }
		}
		zipFile.close ();
	    } catch (Exception e) {
	    }
	}
	
	return lstAllFile;
    }
}
