package britefen;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

public class JarUtils {

	/** Copies the entry name of the plug-in's jar to the file dest. */
	public static void extractFromJar(String name, String dest) throws IOException {
		// Files.copy is given no REPLACE_EXISTING option, so this throws if dest already exists.
		try (InputStream in = JarUtils.class.getResourceAsStream("/" + name)) {
			Files.copy(in, Paths.get(dest));
		}
	}

	public static URL getJarUrl(File file) throws IOException {
		return file.toURI().toURL();
	}
}
