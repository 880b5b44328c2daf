package com.crystaldecisions.sdk.occa.infostore.internal;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IFiles;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stand-in for the platform SDK: an object of the repository whose files
 * are held in a local folder, one file of the folder for each file of the
 * object. save() writes the properties to "<folder>.properties", beside the
 * folder.
 *
 */
public class InfoObject implements IInfoObject {

	private final int id;
	private final File folder;
	private final Properties properties = new Properties();

	public InfoObject(int id, File folder) {
		this.id = id;
		this.folder = folder;
	}

	public int getID() {
		return id;
	}

	public IFiles getFiles() {
		return new FileCollection(folder);
	}

	public void setProperty(String name, Object value) {
		properties.setProperty(name, String.valueOf(value));
	}

	public void save() throws SDKException {
		try (OutputStream out = new FileOutputStream(folder.getPath()
				+ ".properties")) {
			properties.store(out, null);
		} catch (IOException e) {
			throw new SDKException.ExceptionWrapper(e);
		}
	}
}
