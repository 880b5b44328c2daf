package com.sap.dqw.cpb.lcm;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IFiles;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IRemoteFile;
import com.crystaldecisions.sdk.occa.infostore.internal.InfoObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Renames the reference data files of a Cleansing Package after the package
 * ID and clears SI_CP_PUBLISH_NAME.
 *
 */
public class CleansingPackageUpdater {

	/**
	 * Rename the reference data files of a Cleansing Package so that they are
	 * prefixed with the package ID, then clear SI_CP_PUBLISH_NAME.
	 *
	 * @param pkgObject
	 *            CPB Package Object
	 * @return 1 if the files were renamed and uploaded, 0 otherwise
	 * @throws SDKException
	 */
	public int updateReferenceDataFileNames(IInfoObject pkgObject)
			throws SDKException {
		// Rejecting null here means no temp directory is created for a missing package.
		if (pkgObject == null) {
			throw new IllegalArgumentException("Does not accept NULL parameter");
		}

		int isFileRenamed = 0;

		// Renamed files in FRS are prefixed with the package ID, so files
		// without that prefix still need to be renamed.
		String publishFileName = String.valueOf(pkgObject.getID());

		String targetSQLFileName = ""; // SQLiteFile base name

		// The temp directory is keyed by package ID, so each package has its own. Leftover files
		// from an earlier run are cleared so they are not zipped and uploaded again.
		File tempDir = FileUtils.getTempDirectory(publishFileName);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		} else {
			FileUtils.NukeDir(tempDir, false);
		}

		IFiles fileColleaction = pkgObject.getFiles();
		boolean foundLegacyFile = false;
		// A single file without the ID prefix triggers the rewrite of the whole set. An empty
		// collection, or one where every name already has the prefix, returns 0 without
		// downloading.
		for (Iterator iter = fileColleaction.iterator(); iter.hasNext();) {
			IRemoteFile remoteFile = (IRemoteFile) iter.next();
			if (!remoteFile.getName().startsWith(publishFileName)) {
				foundLegacyFile = true;
				break;
			}
		}

		if (foundLegacyFile == false) {
			return 0;
		}

		// download data file, unzip files in temp directory
		String deletedReferenceDataFileName = "";
		// These names later pick which remote files to remove. A downloaded zip is recorded under
		// its own name, not the names of its entries.
		List<String> downloadedFileNames = downloadDataFile(tempDir,
				fileColleaction);

		// rename the .udc file in temp directory
		targetSQLFileName = FileUtils.renameSQLiteFile(tempDir, publishFileName);
		// The returned value is the old .udc base name. It is null when the file already has the
		// ID name and empty when no .udc exists, and in both cases nothing is uploaded.
		if (targetSQLFileName != null && targetSQLFileName.length() > 0) {
			// Upload renamed files into FRS here
			isFileRenamed = 1;

			try {
				// The performance files must be renamed before upload, because uploadDataFile
				// finds the .db and .cp files by listing the directory.
				FileUtils.renamePerformanceFile(tempDir, publishFileName,
						targetSQLFileName.length());
				// upload .db, .udc and .cp files in temp directory to the
				// server
				uploadDataFile(tempDir, fileColleaction, publishFileName);

				// Remove all old package files as they are renamed
				List<IRemoteFile> removeList = new ArrayList<IRemoteFile>();
				// The old files are collected first and removed afterwards, so the collection is
				// not changed while it is being iterated. Uploaded files are kept unless their
				// names match a downloaded name.
				for (Iterator iterator = fileColleaction.iterator(); iterator
						.hasNext();) {
					IRemoteFile remoteFile = (IRemoteFile) iterator.next();
					if (downloadedFileNames.contains(remoteFile.getName())) {
						removeList.add(remoteFile);
					}
				}
				for (Object remotefile : removeList) {
					fileColleaction.remove(remotefile);
				}
				// One commit applies all the removals.
				fileColleaction.commit();
			} catch (IOException e) {
				e.printStackTrace();
				// On failure the publish name is left unchanged and the package is not saved.
				throw new SDKException.ExceptionWrapper(e);
			}

			// clear the publish name of the package and save it
			((InfoObject) pkgObject).setProperty(
					"SI_CP_PUBLISH_NAME",
					deletedReferenceDataFileName);

			// This saves the cleared property. The file changes were already committed through the
			// collection.
			pkgObject.save();
		}

		// Clean up temp directory
		FileUtils.NukeDir(tempDir, true);
		return isFileRenamed;
	}

	/**
	 * Download data file including .db, .udc and .cp from the server to the
	 * temp directory
	 *
	 * @param tempDir
	 *            absolute path of temp directory
	 * @param fileColleaction
	 *            is a collection of data files for a resource object, that is
	 *            associated with a physical file in the FileRepository Server
	 *            (FRS). A FileCollection object provides methods for
	 *            manipulating the collection of physical files.
	 * @return names of the downloaded files
	 */
	private List<String> downloadDataFile(File tempDir, IFiles fileColleaction)
			throws SDKException {
		List<String> downloadedFileNames = new ArrayList<String>();
		if (tempDir == null) {
			throw new IllegalArgumentException(
					"Does not accept empty parameter directory");
		}

		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}

		OutputStream outputStream = null;
		try {
			String remoteFileName = "";
			IRemoteFile remoteFile = null;
			// Entries are read by index, and null entries are skipped.
			for (int i = 0; i < fileColleaction.size(); i++) {
				remoteFile = (IRemoteFile) fileColleaction.get(i);
				if (remoteFile != null) {
					remoteFileName = remoteFile.getName();
					File destFile = new File(tempDir, remoteFileName);
					outputStream = new BufferedOutputStream(
							new FileOutputStream(destFile));
					// The stream is closed even if the download throws.
					try {
						remoteFile.download(outputStream);
						remoteFile.commit();
					} finally {
						outputStream.close();
					}

					// Every zip in tempDir is extracted, and then the zip files themselves are
					// deleted locally, so only their contents are left to rename and re-zip.
					if (remoteFileName.endsWith(FileUtils.ZIPFILE_EXT)) {
						List<File> unzipFileList = FileUtils
								.unzipFiles(tempDir);
						for (File unzippedFile : unzipFileList) {
							unzippedFile.delete();
						}
					}
					downloadedFileNames.add(remoteFileName);
				}
			}
		} catch (IOException ex) {
			// A failed download or unzip stops the update before anything is renamed or removed.
			throw new SDKException.ExceptionWrapper(ex);
		}
		return downloadedFileNames;
	}

	/**
	 * Upload data file including .db, .udc and .cp from the temp directory to
	 * the server
	 *
	 * @param tempDir
	 *            the directory holding the files to upload
	 * @param fileColleaction
	 *            is a collection of data files for a resource object, that is
	 *            associated with a physical file in the FileRepository Server
	 *            (FRS). A FileCollection object provides methods for
	 *            manipulating the collection of physical files.
	 * @param baseName
	 *            base name of the zip file to create
	 * @return the number of files that are uploaded
	 */
	public int uploadDataFile(File tempDir, IFiles fileColleaction,
			String baseName) throws SDKException, IOException {

		int countFiles = 0;

		// The zip goes first and the performance files follow. The .db and .cp files are uploaded
		// on their own, not inside the zip.
		List<File> fileList = new ArrayList<File>();
		fileList.add(FileUtils.zipFiles(tempDir, baseName));
		fileList.addAll(FileUtils.getPerformanceFiles(tempDir));
		for (File file : fileList) {

			// Null entries are skipped and not counted.
			if (file == null) {
				System.out.println("Invalid file argument, upload failed");
				continue;
			}
			String inputFileName = file.getName();

			if (file.isFile() && file.exists()) {

				// This counts every existing file that is handled, whether it was overwritten,
				// added, or both.
				++countFiles;

				// get the file path of the file being uploaded
				String strAbsPath = file.getAbsolutePath();
				IRemoteFile remoteFile = null;

				// Part 1: Check to see if the file has been already in the file
				// collection
				for (int i = 0; i < fileColleaction.size(); i++) {
					// A remote file with the same name is overwritten in place. The loop keeps
					// going, so every match is overwritten.
					remoteFile = (IRemoteFile) fileColleaction.get(i);

					if (remoteFile != null
							&& remoteFile.getName().equals(inputFileName)) {
						remoteFile.overwrite(strAbsPath);
						System.out.println("FRS Overwrite existing file: "
								+ strAbsPath + File.separator + inputFileName);
						remoteFile.commit();
					}
				}

				// Part 2: add the file to the file collection, passing its
				// base name and extension
				String[] arrayStr = inputFileName.split("\\.");
				// For example, "12345.zip" splits into ["12345", "zip"], which are passed as the
				// base name and the extension.
				if (arrayStr.length > 0) {
					fileColleaction.addFile(file, null, arrayStr[1],
							arrayStr[0], null, false);
				} else {
					fileColleaction.addFile(file, false);
				}

				// Each file is committed on its own.
				fileColleaction.commit();
			} else {
				System.out.println("Input file does not exist: "
						+ inputFileName);
			}
		}

		return countFiles;
	}
}
