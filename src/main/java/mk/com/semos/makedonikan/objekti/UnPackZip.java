/*
 * unzip writes every entry under dir, creating folders as it goes. zipDir walks a folder depth
 * first and writes its files into the caller's ZipOutputStream, with names relative to that
 * folder. Names therefore match in both directions, though folders that hold no files are not
 * kept.
 */
package mk.com.semos.makedonikan.objekti;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Unpacks a book into its folder and packs the folder back, entry names relative to the folder.
 */
public class UnPackZip {

	/**
	 * False when the zip is missing or cannot be read.
	 */
	public boolean unzip(String zipFile, String dir) {
		try {
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
			try {
				ZipEntry ze;
				// One buffer is reused for every entry.
				byte[] buffer = new byte[8192];
				int count;
				// getNextEntry positions the stream at the entry's data, and read returns -1 at
				// the end of that entry, not of the file.
				while ((ze = zis.getNextEntry()) != null) {
					File f = new File(dir, ze.getName());
					if (ze.isDirectory()) {
						// Directory entries only create folders. A file entry can come before its
						// folder's entry, hence the mkdirs on the parent below.
						f.mkdirs();
						continue;
					}
					f.getParentFile().mkdirs();
					OutputStream fout = new FileOutputStream(f);
					while ((count = zis.read(buffer)) != -1) {
						fout.write(buffer, 0, count);
					}
					fout.close();
					zis.closeEntry();
				}
			} finally {
				// Closes the zip whether or not an entry failed.
				zis.close();
			}
		} catch (IOException e) {
			// A read or write failure returns false, even part way through; files already written
			// stay in dir.
			return false;
		}
		return true;
	}

	public void zipDir(String dir, ZipOutputStream zos) throws IOException {
		// Starts with an empty prefix so the top folder's own name is left out:
		// dir/OEBPS/content.opf is stored as OEBPS/content.opf.
		zipDir(new File(dir), "", zos);
	}

	private void zipDir(File folder, String prefix, ZipOutputStream zos) throws IOException {
		File[] files = folder.listFiles();
		// listFiles is null when folder is not a directory or cannot be listed; such a folder adds
		// nothing.
		if (files == null) {
			return;
		}
		byte[] buffer = new byte[8192];
		for (File f : files) {
			if (f.isDirectory()) {
				// A subfolder adds no entry of its own; its files carry its path in their names.
				zipDir(f, prefix + f.getName() + "/", zos);
				continue;
			}
			zos.putNextEntry(new ZipEntry(prefix + f.getName()));
			// A file that cannot be opened, such as a link to a missing target, throws IOException
			// out of the whole walk, with some entries already written.
			InputStream in = new FileInputStream(f);
			int len;
			while ((len = in.read(buffer)) > 0) {
				zos.write(buffer, 0, len);
			}
			in.close();
			zos.closeEntry();
		}
	}
}
