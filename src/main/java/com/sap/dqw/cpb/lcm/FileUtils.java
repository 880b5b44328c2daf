package com.sap.dqw.cpb.lcm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Utility class for package update
 *
 */
public class FileUtils {

	/**
	 * This is used with lastIndexOf, so it is a plain string rather than a regex.
	 */
	private static String EXTENSION_SEPARATOR = ".";

	public static final String ZIPFILE_EXT = ".zip";
	public static final String BDB_FILE_EXT = ".db";
	public static final String PCP_FILE_EXT = ".cp";
	public static final String SQLITE_FILE_EXT = ".udc";
	public static final String DERBY_LOCK_FILE_NAME = "db.lck";

	public static final int DEFAULT_BUFFER_SIZE = 8192;


	/**
	 * Get temp directory
	 *
	 * @param tmpSubDir
	 *            optional sub directory below the temp root
	 *
	 * @return the temp directory
	 */
	public static File getTempDirectory(String tmpSubDir) {
		// For example, a sub directory of "12345" gives "<java.io.tmpdir>/DQW.CPB/12345".
		String installTempDir = System.getProperty("java.io.tmpdir")
				+ File.separator + "DQW.CPB";
		if (tmpSubDir != null && tmpSubDir != "") {
			installTempDir += File.separator + tmpSubDir;
		}
		return new File(installTempDir);
	}

	/**
	 * Get File extension
	 *
	 * @param f
	 *            the file
	 * @return the extension including the separator, or an empty string
	 */
	public static String getFileExtension(File f) {
		String ext = "";
		String s = f.getName();
		// The last dot is used, so "a.b.db" gives ".db" and a name with no dot gives "".
		int i = s.lastIndexOf(EXTENSION_SEPARATOR);

		if (i > -1) {
			ext = s.substring(i);
		}
		return ext;
	}

	/**
	 * Get performance file(s) for PCP file name rename, currently support .db
	 * or .cp extension
	 *
	 * @param dir
	 * @return the performance files, or null if the directory is empty
	 * @throws IOException
	 */
	public static List<File> getPerformanceFiles(File dir) throws IOException {
		// listFiles returns null when dir is not a readable directory. Only top-level files are
		// checked, and the extension match ignores case.
		File[] files = dir.listFiles();
		if (files == null || files.length == 0) {
			return null;
		}

		List<File> writePerfFiles = new ArrayList<File>();
		for (File file : files) {
			if (file.isFile()) {
				if (BDB_FILE_EXT.compareToIgnoreCase(getFileExtension(file)) == 0
						|| PCP_FILE_EXT.compareToIgnoreCase(getFileExtension(file)) == 0) {
					writePerfFiles.add(file);
				}
			}
		}
		return writePerfFiles;
	}

	/**
	 * Rename Performance file names such as .db and .cp
	 *
	 */
	public static void renamePerformanceFile(File dir, String targetSQLFileName,
			int fileNameLength) throws IOException {
		List<File> perfFiles = getPerformanceFiles(dir);

		String outputFileName = "";
		for (File perfFile : perfFiles) {
			if (perfFile == null) {
				continue;
			}
			String ext = getFileExtension(perfFile);
			if (ext.equalsIgnoreCase(FileUtils.BDB_FILE_EXT)
					|| ext.equalsIgnoreCase(FileUtils.PCP_FILE_EXT)) {
				String inputFileName = perfFile.getName(); // RESOURCE_NAME_2151116005494940.db
				// fileNameLength is the length of the old base name, so the extension and any
				// suffix are kept. For example, "RESOURCE_NAME_2151116005494940.db" with length 30
				// and target "12345" becomes "12345.db".
				outputFileName = targetSQLFileName
						+ inputFileName.substring(fileNameLength);
				// replace the old base name of the file with the target name
				File f = new File(dir.getPath() + File.separator
						+ outputFileName);
				perfFile.renameTo(f);
			}
		}
	}

	/**
	 * Only the first .udc file found is handled. The method returns null if it already has the
	 * target name, the old base name after renaming, or "" if there is no .udc.
	 */
	public static String renameSQLiteFile(File tempDir, String targetSQLFileName) {
		String sourceSQLFileName = "";
		File[] AryList = tempDir.listFiles();
		// The order of listFiles is unspecified, so with several .udc files the one picked can
		// vary.
		for (File f : AryList) {
			if (f.isFile() && f.exists() && f.getName().endsWith(FileUtils.SQLITE_FILE_EXT)) {
				// File name RESOURCE_NAME_2151116005494940.udc
				int intDotPos = f.getName().lastIndexOf(EXTENSION_SEPARATOR);
				sourceSQLFileName = f.getName().substring(0, intDotPos);

				if (sourceSQLFileName.compareTo(targetSQLFileName) == 0) {
					// file name already renamed
					return null;
				} else {
					File newFile = new File(tempDir + File.separator
							+ targetSQLFileName + FileUtils.SQLITE_FILE_EXT);
					if (f.canWrite()) {
						f.renameTo(newFile);
					}
					break;
				}
			}
		}

		return sourceSQLFileName;
	}

	/**
	 * Unzip files to a folder
	 *
	 * @param outputFolder
	 *            Sets the Zip Out location path
	 *
	 * @throws IOException
	 */
	public static List<File> unzipFiles(File outputFolder) throws IOException {

		List<File> lstZipFiles = new ArrayList<File>();
		if (outputFolder == null) {
			return lstZipFiles;
		}

		File[] fileList = null;
		if (outputFolder.exists()) {
			fileList = outputFolder.listFiles();
		}
		// Returns null when the folder is missing or unreadable, but an empty list when
		// outputFolder is null.
		if (fileList == null) {
			return null;
		}

		if (fileList.length > 0) {
			for (File file : fileList) {
				if (file.getName().endsWith(FileUtils.ZIPFILE_EXT)) {
					lstZipFiles.add(file);
				}
			}
		}

		// The trailing separator stops a sibling such as "12345x" from passing the prefix check
		// for "12345".
		String outputFolderPath = outputFolder.getCanonicalPath() + File.separator;
		for (File f : lstZipFiles) {
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(f)));
			try {
				ZipEntry ze = zis.getNextEntry();
				byte[] buffer = new byte[256];
				int size = 0;
				while (ze != null) {
					File file = new File(outputFolder, ze.getName());
					// skip entries that would be written outside the output folder
					if (!file.getCanonicalPath().startsWith(outputFolderPath)) {
						zis.closeEntry();
						ze = zis.getNextEntry();
						continue;
					}
					// A directory entry only makes its folder.
					if (ze.isDirectory()) {
						file.mkdirs();
						zis.closeEntry();
						ze = zis.getNextEntry();
						continue;
					}
					// Entries in sub folders get their folders created.
					File dir = file.getParentFile();
					if (!dir.exists()) {
						dir.mkdirs();
					}

					OutputStream out = new BufferedOutputStream(
							new FileOutputStream(file));
					try {
						// read returns -1 at the end of the current entry, and then the stream
						// moves on to the next entry.
						while ((size = zis.read(buffer)) >= 0) {
							out.write(buffer, 0, size);
						}
						zis.closeEntry();
						ze = zis.getNextEntry();
					} finally {
						out.close();
					}
				}
			} finally {
				zis.close();
			}
		}
		return lstZipFiles;
	}

	/**
	 * Collect all files below the directory except performance files and the
	 * Derby lock file
	 *
	 * @param dir
	 * @return the non performance files
	 */
	private static List<File> getNonPerformanceFiles(File dir) {
		List<File> nonPerfFiles = new ArrayList<File>();
		// This recurses into sub folders. The .db, .cp and Derby lock files are excluded at every
		// level.
		for (File file : dir.listFiles()) {
			if (file.isFile()) {
				if (BDB_FILE_EXT.compareToIgnoreCase(getFileExtension(file)) != 0
						&& PCP_FILE_EXT.compareToIgnoreCase(getFileExtension(file)) != 0
						&& file.getName().compareToIgnoreCase(
								FileUtils.DERBY_LOCK_FILE_NAME) != 0) {
					nonPerfFiles.add(file);
				}
			} else if (file.isDirectory()) {
				nonPerfFiles.addAll(getNonPerformanceFiles(file));
			}
		}
		return nonPerfFiles;
	}

	/**
	 * Zip all non performance files of a directory into baseName.zip inside
	 * that directory
	 *
	 * @param dir
	 *            the directory to zip
	 * @param baseName
	 *            base name of the zip file
	 * @return the zip file
	 * @throws IOException
	 */
	public static File zipFiles(File dir, String baseName) throws IOException {
		// The list is built before the zip file is created, so the zip never contains itself.
		List<File> filesToZip = getNonPerformanceFiles(dir);
		File zipFile = new File(dir, baseName + FileUtils.ZIPFILE_EXT);
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zipFile)));
		try {
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
			for (File file : filesToZip) {
				if (file == null) {
					continue;
				}
				// entry name is the path relative to the zipped directory
				String entryName = file.getAbsolutePath().replace(
						dir.getAbsolutePath(), "");
				// For example, "<dir>/sub/a.txt" gives "/sub/a.txt" and then "sub/a.txt".
				if (entryName.charAt(0) == '\\' || entryName.charAt(0) == '/') {
					entryName = entryName.substring(1);
				}
				zos.putNextEntry(new ZipEntry(entryName));
				BufferedInputStream in = new BufferedInputStream(
						new FileInputStream(file), DEFAULT_BUFFER_SIZE);
				try {
					int size;
					while ((size = in.read(buffer, 0, DEFAULT_BUFFER_SIZE)) != -1) {
						zos.write(buffer, 0, size);
					}
				} finally {
					// A failed close is ignored, so the remaining files are still zipped.
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		} finally {
			zos.close();
		}
		return zipFile;
	}

	/**
	 * Delete the content of a directory
	 *
	 * @param dir
	 *            the directory to clean
	 * @param deleteDir
	 *            whether the directory itself is deleted too
	 */
	public static void NukeDir(File dir, boolean deleteDir) {
		// A null or missing directory is left untouched.
		if (dir != null && dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				for (File file : files) {
					if (file.isDirectory()) {
						// deleteDir is passed down. With false, sub folders are emptied but kept.
						// With true, each sub folder is removed after its contents.
						NukeDir(file, deleteDir);
					} else {
						file.delete();
					}
				}
			}
			if (deleteDir) {
				dir.delete();
			}
		}
	}
}
