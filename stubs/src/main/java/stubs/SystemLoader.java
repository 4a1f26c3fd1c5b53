// Stand-in server's part: a system class loader that is a URLClassLoader, as the JDK's was up to Java 8, so that a
// plug-in may add a jar to it.
package stubs;

import java.net.URL;
import java.net.URLClassLoader;

public class SystemLoader extends URLClassLoader {
	public SystemLoader(ClassLoader parent) { super(new URL[0], parent); }
}
