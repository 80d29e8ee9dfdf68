package com.zentafen.common.file;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * File helpers for the backup and upgrade tools: path formatting, copying, closing streams and
 * unpacking archives. The untar methods read tar and zip archives alike (the format is sniffed),
 * since backups are written as zip and upgrade packages come as tar.
 */
public class FileTools {

	private static Log log = LogFactory.getLog(FileTools.class);

	/**
	 * Turns every '/' and '\' into this platform's separator and folds repeated separators, except
	 * a doubled one at the start (a UNC path). A trailing separator is kept; null gives null.
	 */
	public static String formatFilePath(String path) {
		if (path == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(path.length());
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '/' || c == '\\') {
				c = File.separatorChar;
				if (sb.length() > 1 && sb.charAt(sb.length() - 1) == File.separatorChar) {
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Unpacks every entry of the archive below dir.
	 */
	public static boolean untar(String archive, String dir) {
		return untar(archive, dir, null);
	}

	/**
	 * Unpacks the archive below dir, or only the entry named onlyEntry when that is not null. False
	 * when the archive cannot be read, the entry is missing, or an entry would land outside dir.
	 */
	public static boolean untar(String archive, String dir, String onlyEntry) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(archive));
			ArchiveInputStream<?> ais = new ArchiveStreamFactory().createArchiveInputStream(in);
			File base = new File(dir).getCanonicalFile();
			base.mkdirs();
			boolean found = false;
			ArchiveEntry entry;
			while ((entry = ais.getNextEntry()) != null) {
				String name = entryName(entry);
				if (onlyEntry != null && !onlyEntry.equals(name)) {
					continue;
				}
				File target = new File(base, name).getCanonicalFile();
				if (!(entry.isDirectory() && target.equals(base))
						&& !target.getPath().startsWith(base.getPath() + File.separator)) {
					throw new IOException("archive entry outside the target directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					Files.copy(ais, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				found = true;
				if (onlyEntry != null) {
					break;
				}
			}
			if (onlyEntry != null && !found) {
				log.error("entry '" + onlyEntry + "' not found in " + archive);
			}
			return onlyEntry == null || found;
		} catch (Exception e) {
			log.error("untar " + archive + " failed: " + e.toString());
			return false;
		} finally {
			iStreamClose(in);
		}
	}

	/**
	 * Writes the archive entry named entryName to the file dstPath, creating its directories.
	 */
	public static void untarItem(String archive, String dstPath, String entryName) throws IOException {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(archive));
			ArchiveInputStream<?> ais = new ArchiveStreamFactory().createArchiveInputStream(in);
			ArchiveEntry entry;
			while ((entry = ais.getNextEntry()) != null) {
				if (!entry.isDirectory() && entryName.equals(entryName(entry))) {
					File target = new File(dstPath);
					if (target.getParentFile() != null) {
						target.getParentFile().mkdirs();
					}
					Files.copy(ais, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
					return;
				}
			}
			throw new IOException("entry '" + entryName + "' not found in " + archive);
		} catch (ArchiveException e) {
			throw new IOException("cannot read archive " + archive + ": " + e.getMessage(), e);
		} finally {
			iStreamClose(in);
		}
	}

	/**
	 * Copies src over dst, creating dst's directories.
	 */
	public static void copyFile(String src, String dst) throws IOException {
		File target = new File(dst);
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		Files.copy(new File(src).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * True when the file is gone afterwards.
	 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.delete() || !file.exists();
	}

	public static void iStreamClose(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public static void oStreamClose(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}

	/** Entry names as stored, less a leading "./" that tar tools often write. */
	private static String entryName(ArchiveEntry entry) {
		String name = entry.getName();
		while (name.startsWith("./")) {
			name = name.substring(2);
		}
		return name;
	}
}
