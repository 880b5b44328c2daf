/*
 * Builds and reads back the files the tests compare: name-to-text maps in name order, plain files,
 * whole folders and zips. Text goes through ISO-8859-1 in both directions, so each byte is one
 * char and any file, even a cut zip, survives a read and a write unchanged.
 */
package com.sap.dqw.cpb.lcm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * File helpers of the tests; text is ISO-8859-1, so any bytes compare as text
 */
class TestFiles {

	/**
	 * Arguments are name, text pairs; the TreeMap keeps names sorted, a repeated name keeps its
	 * last text, and an odd count reads past the end of the array and throws.
	 */
	static Map<String, String> map(String... namesAndTexts) {
		Map<String, String> map = new TreeMap<String, String>();
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			map.put(namesAndTexts[i], namesAndTexts[i + 1]);
		}
		return map;
	}

	/**
	 * Names come out sorted because the maps built in this class are TreeMaps.
	 */
	static List<String> names(Map<String, String> contents) {
		return new ArrayList<String>(contents.keySet());
	}

	static void write(File file, String text) throws IOException {
		// Creating the parent folders lets tests write nested names such as sub/b.txt directly.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()),
				StandardCharsets.ISO_8859_1);
	}

	/**
	 * @return the name and text of each file of the folder
	 */
	static Map<String, String> contents(File folder) throws IOException {
		// Only the folder's direct entries are read, each as a file; the TreeMap makes the result
		// independent of the order listFiles returns.
		Map<String, String> contents = new TreeMap<String, String>();
		for (File file : folder.listFiles()) {
			contents.put(file.getName(), read(file));
		}
		return contents;
	}

	static void zip(File zipFile, String... namesAndTexts) throws IOException {
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(
				zipFile))) {
			// Entries are written in the map's sorted order, so uppercase names come before
			// lowercase ones; putNextEntry closes the previous entry and closing the stream
			// finishes the zip.
			for (Map.Entry<String, String> e : map(namesAndTexts).entrySet()) {
				zos.putNextEntry(new ZipEntry(e.getKey()));
				zos.write(e.getValue().getBytes(StandardCharsets.ISO_8859_1));
			}
		}
	}

	static Map<String, String> unzip(File zipFile) throws IOException {
		Map<String, String> entries = new TreeMap<String, String>();
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(
				zipFile))) {
			for (ZipEntry e; (e = zis.getNextEntry()) != null;) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[256];
				// read returns -1 at the end of the current entry, which ends this loop; the outer
				// loop then moves to the next entry.
				for (int n; (n = zis.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				entries.put(e.getName(), new String(out.toByteArray(),
						StandardCharsets.ISO_8859_1));
			}
		}
		return entries;
	}
}
