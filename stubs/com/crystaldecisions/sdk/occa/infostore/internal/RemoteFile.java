package com.crystaldecisions.sdk.occa.infostore.internal;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IRemoteFile;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the platform SDK: one file of a local folder. An overwrite
 * is kept until commit, which writes it to the file.
 *
 */
class RemoteFile implements IRemoteFile {

	private final File file;
	private byte[] newContent;

	RemoteFile(File file) {
		this.file = file;
	}

	public String getName() {
		return file.getName();
	}

	public void download(OutputStream outputStream) throws IOException {
		Files.copy(file.toPath(), outputStream);
	}

	public void overwrite(String localPath) throws IOException {
		newContent = Files.readAllBytes(Paths.get(localPath));
	}

	public void commit() throws SDKException {
		if (newContent != null) {
			try {
				Files.write(file.toPath(), newContent);
			} catch (IOException e) {
				throw new SDKException.ExceptionWrapper(e);
			}
			newContent = null;
		}
	}
}
