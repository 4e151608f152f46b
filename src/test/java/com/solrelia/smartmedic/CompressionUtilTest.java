package com.solrelia.smartmedic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CompressionUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** How the updater unpacks a downloaded archive next to itself; entries may not leave that folder. */
	@Test
	public void unpacksNextToTheArchiveAndKeepsEntriesInside() throws Exception {
		File dir = tmp.newFolder("files");
		File archive = new File(dir, "update.zip");
		// Closing the stream writes the zip's central directory, so the archive must be complete
		// before compress or extractFile reads it.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
			zip.putNextEntry(new ZipEntry("site.properties"));
			zip.write("version=7\n".getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("pattern/engine.db")); // no entry of its own for the folder
			zip.write("db".getBytes("UTF-8"));
			// This entry names a path one level above dir; the check against the temporary root
			// below shows extraction never writes it there.
			zip.putNextEntry(new ZipEntry("../outside.txt"));
			zip.write("x".getBytes("UTF-8"));
		}

		new CompressionUtil().compress(archive); // compresses, never unpacks
		assertFalse(new File(dir, "site.properties").exists());

		new CompressionUtil().extractFile(archive, archive.getParentFile());

		assertEquals("version=7\n", new String(Files.readAllBytes(new File(dir, "site.properties").toPath()), "UTF-8"));
		assertEquals("db", new String(Files.readAllBytes(new File(dir, "pattern/engine.db").toPath()), "UTF-8"));
		assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
	}

	@Test
	public void aSourceFileThatCannotBeReadFailsTheArchive() throws Exception {
		File dir = tmp.newFolder("logs");
		Files.write(new File(dir, "a.txt").toPath(), "a".getBytes("UTF-8"));
		// The link's target is never written, so reading it fails; compress must then throw
		// IOException rather than finish without that file.
		Files.createSymbolicLink(new File(dir, "gone.txt").toPath(), new File(dir, "removed.txt").toPath());

		assertThrows(IOException.class, () -> new CompressionUtil().compress(dir, new ByteArrayOutputStream()));
	}
}
