/*
 * Checks how FileAccessor picks a local save file under each strategy number, and how it rewrites
 * file specs into names the local file system accepts. Each call passes a strategy in a
 * ModifiableInteger and asserts the value the accessor leaves in it. One FileSet is shared across
 * the calls, so files claimed by earlier calls affect later ones.
 */
package jfr.html;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import jfr.util.FileSet;
import jfr.util.ModifiableInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileAccessorTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	FileAccessor accessor = new FileAccessor();
	FileSet in_use = new FileSet();

	File write(File f, String s) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(s.getBytes());
		out.close();
		return f;
	}

	/**
	 * Asserts the strategy the accessor writes back, which may differ from the one passed in.
	 */
	File create(File f, int strategy, int expected_strategy) throws Exception {
		ModifiableInteger value = new ModifiableInteger(strategy);
		File result = accessor.createFile(f, value, in_use);
		assertEquals(expected_strategy, value.value);
		return result;
	}

	/**
	 * Expected: strategy 1 empties an existing file, and on a file already in the set it becomes 2
	 * and keeps the content; 3 returns null; 4 numbers new names before the name and 5 before the
	 * extension; an empty file counts as new once.
	 */
	@Test public void existingFileStrategies() throws Exception {
		File f = write(tmp.newFile("a.html"), "old");
		assertEquals(f, create(f, 1, 1));
		assertEquals(0, f.length());
		write(f, "new");
		assertEquals(f, create(f, 1, 2));
		assertEquals(3, f.length());
		in_use.remove(f);
		assertEquals(f, create(f, 2, 2));
		assertEquals(3, f.length());
		assertNull(create(f, 3, 3));
		assertEquals(new File(f.getParent(), "0~a.html"), create(f, 4, 1));
		assertEquals(new File(f.getParent(), "1~a.html"), create(f, 4, 1));
		assertEquals(new File(f.getParent(), "a~0.html"), create(f, 5, 1));
		File empty = tmp.newFile("e.html");
		assertEquals(empty, create(empty, 2, 1));
		assertEquals(empty, create(empty, 2, 2));
		// The missing folder d must be created and the new file claimed in the set.
		File fresh = new File(tmp.getRoot(), "d/n.html");
		assertEquals(fresh, create(fresh, 3, 1));
		assertTrue(fresh.exists() && in_use.contains(fresh));
		File bare = new File("bare.tmp");
		assertEquals(bare, create(bare, 3, 1));
		assertTrue(bare.delete());
	}

	@Test public void fileSpecsFitTheLocalSystem() {
		// The limit is static, so it stays 12 for later tests in this JVM. Expected: ':' is
		// dropped, the folder is cut to 12 characters, "." becomes untitled, and '*' becomes 'x'
		// while "longxfilename.html" is cut to 12 and keeps ".html".
		FileAccessor.max_filename_length = 12;
		assertEquals(new File("h/ab/averyveryver/untitled/longxfi.html"),
			accessor.adaptFileSpecToLocalSystem(new File("h/a:b/averyveryverylongfolder/./long*filename.html")));
		assertEquals(new File("h/abcdefghijkl"), accessor.adaptFileSpecToLocalSystem(new File("h/abcdefghijklmnop")));
	}
}
