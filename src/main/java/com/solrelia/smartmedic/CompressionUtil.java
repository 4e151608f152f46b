/*
 * Packs a file or directory tree into a ZIP archive with Apache Commons Compress and unpacks
 * archives into a target directory. The overloads at the bottom fill in the platform default
 * charset, with includeRoot set to true unless it is given, and pass down to compressToFile,
 * compress(File, OutputStream, String, boolean) and extract(InputStream, File, String). compress
 * walks the tree with an explicit stack, and extract checks each entry's canonical path against
 * the destination before writing.
 */
package com.solrelia.smartmedic;

import com.dalleria.mvaccine.crypto.CertificateEnvelope;
import com.dalleria.mvaccine.crypto.ErrorStrings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Stack;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

public final class CompressionUtil {

	/**
	 * Static, so it is shared by every instance; Java leaves it false until it is set, and while
	 * false the log calls print nothing.
	 */
	private static boolean debug;

	/**
	 * Builds the archive name from the source name plus a decoded suffix. A non-directory name is
	 * first cut before the last match of a decoded marker, but only when that match is past index
	 * 0. The archive is written into destDir.
	 */
	public void compressToFile(File source, File destDir, String charset,
			boolean includeRoot) throws IOException {
		FileOutputStream fos = null;
		String name = source.getName();
		if (!source.isDirectory()) {
			int last = name.lastIndexOf(CertificateEnvelope
					.decode(""));
			if (last > 0)
				name = name.substring(0, last);
		}
		name += ErrorStrings.decode("");

		File zipFile = new File(destDir, name);

		// If the archive already exists, the method returns without writing and without reporting
		// anything.
		if (!zipFile.exists()) {
			try {
				zipFile.createNewFile();
				fos = new FileOutputStream(zipFile);
				compress(source, fos, charset, includeRoot);

			} catch (IOException e) {
				e.printStackTrace();
				// Deletes the partly written archive and then rethrows, so callers still see the
				// failure.
				zipFile.delete();
				throw e;
			} finally {
				closeQuietly(fos);
			}
		}
	}

	/**
	 * A failure while closing is only printed and never reaches the caller.
	 */
	public static void closeQuietly(final OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes one entry for each regular file. Directories add no entry of their own, so empty
	 * directories are left out of the archive.
	 */
	public void compress(final File source, OutputStream out, String charset,
			boolean includeRoot) throws IOException {

		ZipArchiveOutputStream zipOut = new ZipArchiveOutputStream(out);
		zipOut.setEncoding(charset);
		FileInputStream fis = null;
		byte[] buff = new byte[8192];
		int len;

		Stack dirs = new Stack();

		File rootDir = source;

		if (source.isDirectory()) {
			// With includeRoot, rootDir becomes the parent, so entry names start with the source's
			// own name. For example, /data/logs/a.txt is stored as logs/a.txt; without includeRoot
			// the root is /data/logs, and the same file is stored as a.txt.
			if (includeRoot) {
				dirs.push(source);
				rootDir = source.getParentFile();
			} else {
				File[] sublist = source.listFiles();
				for (int i = 0; i < sublist.length; i++) {
					dirs.push(sublist[i]);
				}
			}
		} else {
			dirs.push(source);
			rootDir = source.getParentFile();
		}

		try {
			while (!dirs.isEmpty()) {
				File f = (File) dirs.pop();
				String relativePath = relativePath(rootDir, f);
				if (f.isDirectory()) {
					log(CertificateEnvelope.decode("")
							+ relativePath);
					File[] list = f.listFiles();
					// Subdirectories found here are pushed on top and files are inserted at the
					// bottom, so all directories are expanded before these files are written.
					// After insertion at index 0 gives [B, A], pop takes A first, so files are
					// written in the order they were found.
					for (int i = 0; i < list.length; i++) {
						if (list[i].isDirectory())
							dirs.push(list[i]);
						else
							dirs.add(0, list[i]);
					}

				} else {
					log(ErrorStrings.decode("")
							+ relativePath);
					ZipArchiveEntry entry = new ZipArchiveEntry(relativePath);
					try {
						zipOut.putArchiveEntry(entry);
						fis = new FileInputStream(f);

						while ((len = fis.read(buff, 0, buff.length)) >= 0) {
							zipOut.write(buff, 0, len);
						}

						// The input is closed here and again in finally; the second close goes
						// through closeQuietly.
						fis.close();
						zipOut.closeArchiveEntry();

					} finally {
						closeQuietly(fis);
					}
				}
			}
			zipOut.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			throw e1;
		}
	}

	/**
	 * Copies each entry under destDir. An error while writing one entry is printed and extraction
	 * moves on to the next entry, but an error while reading the archive or checking a path ends
	 * the loop. The false argument turns off Unicode extra fields, so the charset alone decodes
	 * entry names.
	 */
	public void extract(InputStream in, File destDir, String charset) {
		byte[] buff = new byte[8192];
		int len;
		ZipArchiveInputStream zipIn = new ZipArchiveInputStream(in, charset,
				false);

		ZipArchiveEntry entry;

		try {
			while ((entry = zipIn.getNextZipEntry()) != null) {
				String name = entry.getName();
				File f = new File(destDir, name);
				// Skips any entry whose resolved path leaves destDir. For example, ../x under
				// /tmp/out resolves to /tmp/x and is not written.
				if (!isInside(destDir, f)) {
					continue;
				}
				BufferedOutputStream dest = null;
				if (entry.isDirectory()) {
					f.mkdirs();
					log(CertificateEnvelope.decode("")
							+ name);
				} else {
					try {
						f.getParentFile().mkdirs();
						f.createNewFile();
						dest = new BufferedOutputStream(new FileOutputStream(f));
						// read returns -1 at the end of the current entry, not at the end of the
						// archive.
						while ((len = zipIn.read(buff)) >= 0) {
							dest.write(buff, 0, len);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (dest != null)
							dest.close();
					}

					log(ErrorStrings.decode("")
							+ name);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			try {
				zipIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private static void log(final String s) {
		if (debug) {
			System.out.println(s);
		}
	}

	/**
	 * Canonical paths resolve .. and symbolic links. The separator is added to the prefix so that
	 * a base of /out does not match /out2.
	 */
	private static boolean isInside(final File base, final File f)
			throws IOException {
		String basePath = (base != null ? base : new File(""))
				.getCanonicalPath();
		String path = f.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return path.equals(basePath) || path.startsWith(prefix);
	}

	public static void closeQuietly(final InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private String relativePath(final File rootDir, final File f) {
		// Cuts the root's absolute path off the front and turns platform separators into '/',
		// which ZIP entry names use.
		String relative = f.getAbsolutePath().substring(
				rootDir.getAbsolutePath().length());
		relative = relative.replace(File.separatorChar, '/');
		if (relative.startsWith(""))
			relative = relative.substring(1);

		if (f.isDirectory() && !relative.endsWith(""))
			relative += "";

		return relative;
	}

	public void compress(File source, String charset, boolean includeRoot)
			throws IOException {
		// The archive is placed next to the source, in its parent directory.
		compressToFile(source, source.getParentFile(), charset, includeRoot);
	}

	public void extractFile(File source, File destDir, String charset) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(source);
			extract(in, destDir, charset);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void extractFile(File source, File destDir) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(source);
			extract(in, destDir, Charset.defaultCharset().name());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
		}
	}

	public void compress(File source, OutputStream out) throws IOException {
		compress(source, out, Charset.defaultCharset().name(), true);
	}

	public void compressFileDefault(File source) throws IOException {
		compress(source, Charset.defaultCharset().name(), true);
	}

	public void extract(InputStream in, File destDir) throws IOException {
		extract(in, destDir, Charset.defaultCharset().name());
	}

	public void compress(File source, boolean includeRoot) throws IOException {
		compress(source, Charset.defaultCharset().name(), includeRoot);
	}

	public void compress(File source) throws IOException {
		compress(source, Charset.defaultCharset().name());
	}

	public void compress(File source, String charset) throws IOException {
		compress(source, charset, true);
	}
}
