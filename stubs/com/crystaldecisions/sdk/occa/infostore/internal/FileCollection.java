/*
 * Lists the folder's files in name order as RemoteFile objects; remove and both addFile forms only
 * record the change, and commit deletes, then writes the added bytes, then lists the folder again.
 */
package com.crystaldecisions.sdk.occa.infostore.internal;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IFiles;
import com.crystaldecisions.sdk.occa.infostore.IRemoteFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform SDK: the files of a local folder. Adds and
 * removals are kept until commit, which applies them to the folder.
 *
 */
class FileCollection implements IFiles {

	private final File folder;
	private final List<IRemoteFile> files = new ArrayList<IRemoteFile>();
	private final List<String> removedNames = new ArrayList<String>();
	private final Map<String, byte[]> addedFiles = new LinkedHashMap<String, byte[]>();

	FileCollection(File folder) {
		this.folder = folder;
		listFolder();
	}

	private void listFolder() {
		files.clear();
		String[] names = folder.list();
		Arrays.sort(names);
		for (String name : names) {
			files.add(new RemoteFile(new File(folder, name)));
		}
	}

	public Iterator iterator() {
		return files.iterator();
	}

	public int size() {
		return files.size();
	}

	public Object get(int index) {
		return files.get(index);
	}

	public boolean remove(Object remoteFile) {
		if (!files.remove(remoteFile)) {
			return false;
		}
		removedNames.add(((IRemoteFile) remoteFile).getName());
		return true;
	}

	public void addFile(File file, Object unused1, String extension,
			String baseName, Object unused2, boolean unused3)
			throws IOException {
		addedFiles.put(baseName + "." + extension,
				Files.readAllBytes(file.toPath()));
	}

	public void addFile(File file, boolean unused) throws IOException {
		addedFiles.put(file.getName(), Files.readAllBytes(file.toPath()));
	}

	public void commit() throws SDKException {
		try {
			for (String name : removedNames) {
				Files.delete(new File(folder, name).toPath());
			}
			for (Map.Entry<String, byte[]> added : addedFiles.entrySet()) {
				Files.write(new File(folder, added.getKey()).toPath(),
						added.getValue());
			}
		} catch (IOException e) {
			throw new SDKException.ExceptionWrapper(e);
		}
		removedNames.clear();
		addedFiles.clear();
		listFolder();
	}
}
