package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;

/**
 * Stand-in for the platform SDK: an object of the repository.
 *
 */
public interface IInfoObject {

	int getID();

	/**
	 * @return the files of the object, as they are now in the repository
	 */
	IFiles getFiles();

	/**
	 * Save the properties of the object
	 */
	void save() throws SDKException;
}
