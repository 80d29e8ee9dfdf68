/*
 * Copies native library files, packaged as class-path resources, to a directory on disk, then
 * loads one library by name. load reads "<packPath>/NativeLib.props" and treats each key without
 * "_PATH" as a library file name. An optional "<key>_PATH" gives that library's target directory.
 * Each library is handed to extractLibrary before System.loadLibrary is called. Extraction
 * failures are only logged or printed and never stop the final load, which still throws if the
 * library cannot be found.
 */
package koal.common.emengine.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NativeLibLoader {
    private static final Logger mLog = LoggerFactory.getLogger (NativeLibLoader.class);

    public static void load (String packPath, String libraryName) {
	String javaHome = System.getProperty ("java.home"); 
	System.out.println ("java.home: " + javaHome);
	String javaLibPath = System.getProperty ("java.library.path");
	System.out.println ("java.library.path: " + javaLibPath);
	String windowsPath = System.getenv ("windir");
	System.out.println ("windows system path: " + windowsPath);
	
	// The path-list separator is ':' when the file separator is '/', and ';' otherwise.
	char split = (File.separatorChar=='/'? ':' : ';');
	String defaultSavePath = javaLibPath;
	// The default target is the first entry of java.library.path; for example, "/a:/b" gives "/a".
	// If the property is empty, a directory under java.home is used instead.
	if (defaultSavePath.length () > 0) {
	    if (javaLibPath.indexOf (split) > 0) {
		defaultSavePath = javaLibPath.substring (0, javaLibPath.indexOf(split));
	    }
	} else {
	    defaultSavePath = javaHome + "/lib/i386/client";
	}
	System.out.println ("nativeLibPath: " + defaultSavePath);
	
	InputStream is = null;
	try {
	    is = ClassLoader.getSystemResourceAsStream (packPath + "/NativeLib.props");
	    Properties libProps = new Properties ();
	    libProps.load (is);
	    Enumeration<?> keys = libProps.keys ();
	    while (keys.hasMoreElements ()) {
		String key = (String) keys.nextElement ();
		// Keys containing "_PATH" hold directories, not library names. They are skipped here and
		// read through their base key below.
		if (key.indexOf ("_PATH") != -1) {
		    continue;
		}
		String libName = libProps.getProperty (key);
		if (StringUtils.isEmpty (libName)) {
		    continue;
		}

		String savePath = defaultSavePath;
		String actulaSavePath = libProps.getProperty (key+"_PATH");
		if (StringUtils.isEmpty (actulaSavePath) == false) {
		    // A "%windows%" token is replaced with the windir environment value, and in that case
		    // the whole path is lower-cased. Without windir, the configured path is used as
		    // written.
		    if ((actulaSavePath.toLowerCase ().indexOf ("%windows%") != -1) && (!StringUtils.isEmpty (windowsPath))) {
			savePath = StringUtils.replace (actulaSavePath.toLowerCase (), "%windows%", windowsPath); 
		    } else {
			savePath = actulaSavePath;
		    }
		}
		
		NativeLibLoader.extractLibrary (packPath, libName, savePath);
	    }
	} catch (Exception e) {
	    if (mLog.isDebugEnabled ()) {
		e.printStackTrace ();
	    }
	    // A missing or unreadable properties resource ends up here, so no libraries are extracted.
	    mLog.warn ("Failed to extract library to '" + defaultSavePath + "': " + e.getMessage ());
	} finally {
	    IOStreamUtils.iStreamClose (is);
	}
	
	System.out.print ("Load native library '" + libraryName + "' ...");
	System.loadLibrary (libraryName);
	System.out.println (" End.");
    }
    
    /**
     * Reads the whole resource into memory first. It then deletes any existing file of the same
     * name and writes the bytes afresh. The absolute path is returned even when extraction failed.
     */
    private static String extractLibrary (String packPath, String libName, String savePath) {
	InputStream is = null;
	String savePathName = savePath + File.separator + libName;
	String loadPathName = packPath + "/" + libName;
	byte[] buffer = new byte[8192];
	ByteArrayOutputStream baos = new ByteArrayOutputStream ();
	FileOutputStream fos = null;
	File flNativeLib = new File (savePathName);
	try {
	    is = ClassLoader.getSystemResourceAsStream (loadPathName);
	    if (is == null) {
		throw new Exception ("file not exists.");
	    }
	    int len = 0;
	    while (true) {
		len = is.read (buffer);
		// A read returning 0 also ends the copy, as well as end of stream.
		if (len == 0 || len == -1) { break; }
		baos.write (buffer, 0, len);
	    }
	    if (new File (savePathName).exists ()) {
		Timestamp tsLastModified = new Timestamp (new File (savePathName).lastModified ());
		long length1 = new File (savePathName).length ();
		System.out.println ("'" + savePathName + "' has exists."
			+ "(Last Modified: " + tsLastModified.toString () + " Size: " + length1 + "bytes)");
		deleteFile (savePathName);
	    }
	    fos = new FileOutputStream (flNativeLib);
	    fos.write (baos.toByteArray ());
	    fos.flush ();
	    System.out.println ("Extract '" + loadPathName + "' to '" + savePath + "'");
	} catch (Exception e) {
	    System.out.println ("Failed to extract '" + loadPathName + "' to '" + savePath + "': " + e.getMessage ());
	} finally {
	    IOStreamUtils.oStreamClose (fos);
	    IOStreamUtils.iStreamClose (is);
	}
	return flNativeLib.getAbsolutePath ();
    }
    
    /**
     * Deletes the named file if it exists, ignoring whether the delete succeeded.
     */
    public static void deleteFile (String fileName) {
	File fl = new File (fileName);
	if (fl != null) {
	    fl.delete ();
	}
    }
}
