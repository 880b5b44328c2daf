/*
 * Drives CleansingPackageUpdater against package folders built in a JUnit temporary folder, with
 * the stubs' InfoObject giving the object's files from that folder and saving its properties to a
 * file beside it. The tests check the names and bytes of the folder's files after the call,
 * including the entries inside the rebuilt zip, and that a zip that fails to unzip leaves every
 * file as it was.
 */
package com.sap.dqw.cpb.lcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IFiles;
import com.crystaldecisions.sdk.occa.infostore.internal.InfoObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CleansingPackageUpdaterTest {

	/**
	 * Base name the package files start with; the first test expects the .zip, .db, .cp and the
	 * .udc entry carrying it to be named 12345 instead.
	 */
	private static final String OLD_NAME = "RESOURCE_NAME_2151116005494940";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void renamesThePackageFilesAfterItsID() throws Exception {
		File folder = tmp.newFolder("pkg");
		TestFiles.zip(new File(folder, OLD_NAME + ".zip"), OLD_NAME + ".udc",
				"sqlite", "notes.txt", "notes");
		TestFiles.write(new File(folder, OLD_NAME + ".db"), "bdb");
		TestFiles.write(new File(folder, OLD_NAME + ".cp"), "pcp");
		CleansingPackageUpdater updater = new CleansingPackageUpdater();

		// A first call on a package still under the old name is expected to return 1 and rename
		// the three files, while inside the zip the .udc is renamed and notes.txt keeps its name
		// and text.
		assertEquals(1, updater.updateReferenceDataFileNames(new InfoObject(
				12345, folder)));
		Map<String, String> files = TestFiles.contents(folder);
		assertEquals(Arrays.asList("12345.cp", "12345.db", "12345.zip"),
				TestFiles.names(files));
		assertEquals("bdb", files.get("12345.db"));
		assertEquals("pcp", files.get("12345.cp"));
		assertEquals(TestFiles.map("12345.udc", "sqlite", "notes.txt", "notes"),
				TestFiles.unzip(new File(folder, "12345.zip")));
		// InfoObject.save writes the properties to pkg.properties beside the folder, so the test
		// reads them back from there.
		Properties saved = new Properties();
		try (InputStream in = new FileInputStream(folder.getPath()
				+ ".properties")) {
			saved.load(in);
		}
		assertEquals("", saved.getProperty("SI_CP_PUBLISH_NAME"));

		// With the files already named after the ID, a second call is expected to return 0 and
		// leave the folder byte for byte unchanged.
		assertEquals(0, updater.updateReferenceDataFileNames(new InfoObject(
				12345, folder)));
		assertEquals(files, TestFiles.contents(folder));
	}

	@Test
	public void leavesThePackageAloneWhenAFileFailsToUnzip() throws Exception {
		File folder = tmp.newFolder("cut");
		File zip = new File(folder, OLD_NAME + ".zip");
		TestFiles.zip(zip, OLD_NAME + ".udc", "sqlite", "notes.txt", "notes");
		// cut the zip short in the header of its second entry
		String bytes = TestFiles.read(zip);
		// read and write use ISO-8859-1, so string offsets equal byte offsets; the TreeMap in
		// TestFiles.zip puts the uppercase RESOURCE name before notes.txt, so the first match lies
		// in the second entry's header and the cut keeps only "note" of its name.
		TestFiles.write(zip, bytes.substring(0, bytes.indexOf("notes.txt") + 4));
		TestFiles.write(new File(folder, OLD_NAME + ".db"), "bdb");
		// Snapshot taken after the cut, so the check below compares against the broken zip and the
		// .db as they were before the call.
		Map<String, String> files = TestFiles.contents(folder);

		try {
			new CleansingPackageUpdater().updateReferenceDataFileNames(
					new InfoObject(12345, folder));
			fail();
		} catch (SDKException e) {
		}
		assertEquals(files, TestFiles.contents(folder));
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesNull() throws Exception {
		// A null object is expected to be refused with IllegalArgumentException.
		new CleansingPackageUpdater().updateReferenceDataFileNames(null);
	}

	@Test
	public void uploadsTheZipAndThePerformanceFiles() throws Exception {
		File dir = tmp.newFolder("up");
		TestFiles.write(new File(dir, "a.udc"), "sqlite");
		TestFiles.write(new File(dir, "a.db"), "new bdb");
		TestFiles.write(new File(dir, "a.cp"), "pcp");
		File remote = tmp.newFolder("remote");
		TestFiles.write(new File(remote, "a.db"), "old bdb");
		// The remote side is a second folder read through the stub's IFiles; a.db already exists
		// there with old text, so the upload must replace it.
		IFiles files = new InfoObject(1, remote).getFiles();

		// Expected result is 3, and afterwards the remote folder holds a.cp, a.db and pkg.zip,
		// with a.udc only inside the zip and not as a loose file.
		assertEquals(3, new CleansingPackageUpdater().uploadDataFile(dir,
				files, "pkg"));
		Map<String, String> uploaded = TestFiles.contents(remote);
		assertEquals(Arrays.asList("a.cp", "a.db", "pkg.zip"),
				TestFiles.names(uploaded));
		assertEquals("new bdb", uploaded.get("a.db"));
		assertEquals(TestFiles.map("a.udc", "sqlite"),
				TestFiles.unzip(new File(remote, "pkg.zip")));
	}
}
