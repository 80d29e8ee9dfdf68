package koal.common.jni.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Loads a native library shipped as a class-path resource: the file is copied to a temporary
 * directory under its own name and loaded from there with System.load.
 */
public class NativeUtils {

	/**
	 * path is the absolute resource name, e.g. "/koal/common/emengine/jni/sjk1219/SJK1219JniNativeImpl.so".
	 * A resource that is not on the class path throws FileNotFoundException; a file that is not a
	 * loadable library throws UnsatisfiedLinkError from System.load.
	 */
	public static void loadLibraryFromJar(String path) throws IOException {
		InputStream is = NativeUtils.class.getResourceAsStream(path);
		if (is == null) {
			throw new FileNotFoundException("Native library " + path + " was not found on the class path");
		}
		try {
			File dir = Files.createTempDirectory("nativeutils").toFile();
			dir.deleteOnExit();
			File lib = new File(dir, path.substring(path.lastIndexOf('/') + 1));
			lib.deleteOnExit();
			Files.copy(is, lib.toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.load(lib.getAbsolutePath());
		} finally {
			is.close();
		}
	}
}
