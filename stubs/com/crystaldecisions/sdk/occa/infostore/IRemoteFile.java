package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the platform SDK: one file in the File Repository Server
 * (FRS). An overwrite takes effect on commit.
 *
 */
public interface IRemoteFile {

	String getName();

	void download(OutputStream outputStream) throws IOException;

	void overwrite(String localPath) throws IOException;

	void commit() throws SDKException;
}
