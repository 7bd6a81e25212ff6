package jfr.util;

import java.io.File;
import java.util.Hashtable;

/**
 * The set of local files claimed during a run. A Hashtable is synchronized, so the parse threads
 * may share one set.
 */
public class FileSet {

    private Hashtable files = new Hashtable();

    public void add(File file) {
	// The file is its own key and value; only the keys are ever looked up.
	files.put(file, file);
    }

    public boolean contains(File file) {
	return files.containsKey(file);
    }

    public void remove(File file) {
	files.remove(file);
    }
}
