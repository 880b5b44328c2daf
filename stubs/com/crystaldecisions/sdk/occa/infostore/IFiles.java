package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

/**
 * Stand-in for the platform SDK: the collection of the files (IRemoteFile)
 * of an object in the File Repository Server (FRS). Adds and removals take
 * effect on commit.
 *
 */
public interface IFiles {

	Iterator iterator();

	int size();

	Object get(int index);

	boolean remove(Object remoteFile);

	/**
	 * Add a copy of the local file, stored as baseName + "." + extension
	 */
	void addFile(File file, Object unused1, String extension,
			String baseName, Object unused2, boolean unused3)
			throws IOException;

	/**
	 * Add a copy of the local file under its own name
	 */
	void addFile(File file, boolean unused) throws IOException;

	void commit() throws SDKException;
}
