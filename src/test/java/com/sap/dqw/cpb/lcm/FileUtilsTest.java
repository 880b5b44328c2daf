/*
 * Checks the static helpers of FileUtils on real files in a JUnit temporary folder: unzipping
 * every zip of a folder in place, zipping a folder while leaving out its performance and lock
 * files, renaming package files to a new base name, and emptying or deleting a work folder. Each
 * test builds its input with TestFiles and compares names and text after the call.
 */
package com.sap.dqw.cpb.lcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void unzipsEveryZipInsideTheFolder() throws Exception {
		File folder = tmp.newFolder("out");
		// The entry ../x points outside the folder; the test expects it not to be written to the
		// folder's parent, while nested names such as sub/b.txt and lib/lib are written with their
		// folders.
		TestFiles.zip(new File(folder, "one.zip"), "a.txt", "A", "sub/b.txt",
				"B", "lib/lib", "L", "../x", "X");
		TestFiles.zip(new File(folder, "two.zip"), "c.txt", "C");

		// The returned list holds the zip files themselves, checked by name only since its order
		// is not asserted.
		List<File> zips = FileUtils.unzipFiles(folder);
		TreeSet<String> zipNames = new TreeSet<String>();
		for (File zip : zips) {
			zipNames.add(zip.getName());
		}
		assertEquals(new TreeSet<String>(Arrays.asList("one.zip", "two.zip")),
				zipNames);
		assertEquals("A", TestFiles.read(new File(folder, "a.txt")));
		assertEquals("B", TestFiles.read(new File(folder, "sub/b.txt")));
		assertEquals("C", TestFiles.read(new File(folder, "c.txt")));
		assertEquals("L", TestFiles.read(new File(folder, "lib/lib")));
		assertFalse(new File(tmp.getRoot(), "x").exists());
		// A folder that does not exist is expected to give null.
		assertNull(FileUtils.unzipFiles(new File(folder, "missing")));
	}

	@Test
	public void zipsAllButThePerformanceFiles() throws Exception {
		File dir = tmp.newFolder("in");
		TestFiles.write(new File(dir, "a.udc"), "sqlite");
		TestFiles.write(new File(dir, "sub/b.txt"), "B");
		TestFiles.write(new File(dir, "c.DB"), "bdb");
		TestFiles.write(new File(dir, "sub/d.cp"), "pcp");
		// c.DB, the nested sub/d.cp and db.lck must all stay out of the zip, so the extension
		// check is expected to ignore case and reach into subfolders, and lock files are left out
		// as well.
		TestFiles.write(new File(dir, "db.lck"), "lock");

		File zip = FileUtils.zipFiles(dir, "pkg");
		// The zip is written into the folder it packs and named after the second argument plus
		// .zip, yet the expected entries do not include pkg.zip itself.
		assertEquals(new File(dir, "pkg.zip"), zip);
		assertEquals(TestFiles.map("a.udc", "sqlite", "sub/b.txt", "B"),
				TestFiles.unzip(zip));
	}

	@Test
	public void renamesTheFilesAfterTheTargetName() throws Exception {
		File dir = tmp.newFolder("ren");
		TestFiles.write(new File(dir, "OLD_1.udc"), "sqlite");
		TestFiles.write(new File(dir, "OLD_1.db"), "bdb");
		TestFiles.write(new File(dir, "OLD_1.part.cp"), "pcp");

		// Expected results: the old base name on the first call, null once the .udc already has
		// the target name, and an empty string for a folder with no .udc.
		assertEquals("OLD_1", FileUtils.renameSQLiteFile(dir, "12345"));
		assertNull(FileUtils.renameSQLiteFile(dir, "12345"));
		assertEquals("", FileUtils.renameSQLiteFile(tmp.newFolder(), "12345"));
		// The last argument is how many leading characters to replace: OLD_1 has length 5, so
		// OLD_1.part.cp becomes 12345.part.cp and OLD_1.db becomes 12345.db; the .udc was already
		// renamed by the first call above.
		FileUtils.renamePerformanceFile(dir, "12345", "OLD_1".length());
		Map<String, String> files = TestFiles.contents(dir);
		assertEquals(TestFiles.map("12345.udc", "sqlite", "12345.db", "bdb",
				"12345.part.cp", "pcp"), files);
	}

	@Test
	public void nukesTheTempDirectory() throws Exception {
		// The work folder for an ID is DQW.CPB/<id> under the JVM's java.io.tmpdir.
		assertEquals(new File(System.getProperty("java.io.tmpdir"), "DQW.CPB"
				+ File.separator + "12345"), FileUtils.getTempDirectory("12345"));
		File dir = tmp.newFolder("nuke");
		TestFiles.write(new File(dir, "a.udc"), "sqlite");
		TestFiles.write(new File(dir, "sub/b.txt"), "B");

		// With false, NukeDir is expected to delete the files, also those inside sub, but keep the
		// folders, including dir itself.
		FileUtils.NukeDir(dir, false);
		assertEquals(Arrays.asList("sub"), Arrays.asList(dir.list()));
		assertEquals(0, new File(dir, "sub").list().length);
		// With true the folder itself goes too, while its parent stays.
		FileUtils.NukeDir(dir, true);
		assertFalse(dir.exists());
		assertTrue(tmp.getRoot().exists());
	}
}
