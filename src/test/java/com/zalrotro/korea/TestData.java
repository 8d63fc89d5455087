/*
 * Copies each asset file of the four data folders, then version.dat, into the app's files
 * directory, making the folders first. Any IOException is rethrown unchecked, so tests can call
 * install without declaring it.
 */
package com.zalrotro.korea;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Installs the word data from assets/Zalrotro/ into files/Zalrotro/ as Main_Activity's first-run copy does. */
public final class TestData {

	private static final String[] DIRS = { "wordDir", "wordIdx", "sound", "wordImg" };

	public static void install() {
		try {
			File root = new File(App.getContext().getFilesDir(), "Zalrotro");
			for (String dir : DIRS) {
				new File(root, dir).mkdirs();
				for (String name : App.getContext().getAssets().list("Zalrotro/" + dir))
					copy("Zalrotro/" + dir + "/" + name, new File(root, dir + "/" + name));
			}
			copy("Zalrotro/version.dat", new File(root, "version.dat"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void copy(String asset, File out) throws IOException {
		try (InputStream is = App.getContext().getAssets().open(asset);
				OutputStream os = new FileOutputStream(out)) {
			// This is a 64 KiB buffer. Each write passes only the count that read returned, so a
			// short last block is not padded.
			byte[] buffer = new byte[1 << 16];
			for (int len; (len = is.read(buffer)) != -1;)
				os.write(buffer, 0, len);
		}
	}
}
