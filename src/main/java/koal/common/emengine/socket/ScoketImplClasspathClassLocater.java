/*
 * Gives the class scanner file URIs for the jars and directories it should search. It puts the
 * jars found beside the jar that holds this class together with the JVM class path and, under
 * Maven Surefire, the test class path. It then drops any path that contains a skip keyword and
 * removes duplicates by canonical path. Each remaining path is percent-encoded into a file URI,
 * and paths that fail to resolve or encode are logged and left out.
 */
package koal.common.emengine.socket;

import com.beltador.utils.scanner.locater.IClassLocater;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScoketImplClasspathClassLocater implements IClassLocater {
	 private final static Logger log = LoggerFactory .getLogger(ScoketImplClasspathClassLocater.class);
	 /**
	  * tobeFind matches these substrings case-sensitively anywhere in a path, and a match excludes
	  * the entry. So a directory name that holds one of them excludes everything under it, e.g.
	  * /opt/oracle/app/x.jar.
	  */
	 private static final String[] keywordsToSkip = {
         "catalina-",  
         "commons-",  
         "jasper-",  
         "tomcat-",  
         "db2jcc-", 
         "koal_common",
         "koal_security",
         "wicket-",
         "xercesImpl-",
         "xml-apis-",
         "koal_wcl",
         "koal_wfshare",
         "slf4j-",
         "jdbc",
         "log4j-",
         "oracle",
         "netty-",
         "ldapjdk",
         "koal_serverBase-",
         "firebird",
         "DAtechCryptoProvider-",
         "derby-",
         "jconn3-",
         "jss32_stub-",
         "db2policy-",
         "httpclient-",
         "httpcore-"
     };  

	@Override
	public List<URI> getClassLocations() {
		// This property is set when tests run under Maven Surefire; when it is blank, only
		// java.class.path is used.
		String surefireClassPath = System.getProperty("surefire.test.class.path");  
		   
		String classPath = System.getProperty("java.class.path");  
		String pathSeparator = System.getProperty("path.separator");  
		if (StringUtils.isNotBlank(surefireClassPath)) {  
		classPath += pathSeparator + surefireClassPath;  
		}  
		String[] classPathElements = classPath.split(pathSeparator);  
		   
		List<String> neighborJars = findNeighborJars();  
		// Neighbor jars come first, then class path entries; a jar reached both ways is merged
		// later by its canonical path.
		Collections.addAll(neighborJars, classPathElements);  
		classPathElements = neighborJars.toArray(new String[0]);  
		 
		// 使用HashSet过滤重复的路径  
		Set<String> pathTobeFindList = new HashSet<String>();  
		for (String path : classPathElements) {  
		    if (tobeFind(path)) {  
		        try {  
		            // The canonical form makes different spellings of one file, such as
		            // ./lib/a.jar and lib/a.jar, fall into one set entry; the set does not keep
		            // their order.
		            pathTobeFindList.add(new File(path).getCanonicalPath());  
		        } catch (IOException e) {  
		            log.warn("get classpath jar failed. file: " + path, e);  
		        }  
		    }  
		}  
		List<URI> locations = new ArrayList<URI>();  
		for (String path : pathTobeFindList) {  
		    try {  
		        // encodeAll percent-encodes the path, so characters such as spaces do not make
		        // URI.create fail.
		        locations.add(URI.create("file:///" + URIUtil.encodeAll(path)));  
		    } catch (URIException e) {  
		        log.warn("Classpath element not added to class locations.", e);  
		    }  
		} 
		return locations;
	}

	/** 
     * 在启动jar所在目录中寻找其它jar包 
     */  
    private List<String> findNeighborJars()   
    {  
        final List<String> neighborJars = new LinkedList<String>();  
          
        // This is where the jar or class directory that loaded this class lives; when it is a
        // directory, there are no neighbor jars to look for.
        File thisJar = new File(getClass().getProtectionDomain().getCodeSource().getLocation().getFile());  
        if (thisJar.isDirectory()) {  
            return neighborJars;  
        }  
          
        File libDir = thisJar.getParentFile();  
        try  {  
            libDir = new File(URLDecoder.decode(libDir.getAbsolutePath(), "UTF-8")); // 去掉其中的%20，否则winows下面会有问题  
        } catch (UnsupportedEncodingException e) {}  
          
        FilenameFilter filenameFilter = new FilenameFilter() {  
            @Override  
            public boolean accept(File dir, String name)  {  
                // The suffix test ignores case, so a.JAR matches, and so does any name that merely
                // ends in jar.
                return name != null && name.toLowerCase().endsWith("jar");  
            }  
        };  
          
        File[] jars = libDir.listFiles(filenameFilter);  
        // listFiles gives null when libDir is not a readable directory.
        if (jars == null) {  
            return neighborJars;  
        }  
          
        for (File jar : jars) {  
            neighborJars.add(jar.getAbsolutePath());  
        }  
          
        return neighborJars;  
    }  
	
    private boolean tobeFind(String path) {  
        for (String keyword : keywordsToSkip) {  
            if (path.contains(keyword)) {  
                return false;  
            }  
        }  
        return true;  
    }
}
