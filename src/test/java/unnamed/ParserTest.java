/*
 * Checks Parser's static URL and path helpers, its probing of default page names against a local
 * server, and how parseDoc turns server answers into exceptions.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;

import jfr.html.Parser;
import jfr.html.ParserAuthorizationErr;
import jfr.html.ParserHostNotFound;
import jfr.html.ParserPageNotFound;
import jfr.util.FileSet;
import jfr.util.ModifiableInteger;

import org.junit.Test;

public class ParserTest {

	@Test public void normalizedUrlsAndUrlStrings() throws Exception {
		// Runs of slashes collapse to one, and a relative name without an extension becomes a
		// folder, while query and fragment are kept.
		assertEquals("http://h/a/b/", Parser.buildNormalizedURL(null, "http://h/a//b///").toString());
		URL page = new URL("http://h/a/x.html");
		assertEquals("http://h/a/sub/", Parser.buildNormalizedURL(page, "sub").toString());
		assertEquals("http://h/a/y.html#r", Parser.buildNormalizedURL(page, "y.html#r").toString());
		assertEquals("http://h/a/y.html?q=1#r", Parser.buildNormalizedURL(page, "y.html?q=1#r").toString());
		URL u = new URL("http://h:81/a/b.html?q=1#r");
		// The flags choose how much of the URL follows the folder, and an explicit port is kept.
		assertEquals("http://h:81/a/", Parser.getURLString(u, false, false, false));
		assertEquals("http://h:81/a/b.html", Parser.getURLString(u, true, false, false));
		assertEquals("http://h:81/a/b.html?q=1#r", Parser.getURLString(u, true, true, true));
		assertEquals("http://h/a/b.html#r", Parser.getURLString(new URL("http://h/a/b.html#r"), true, true, false));
		File base = new File("s/h/docs/index.html");
		// The path is taken relative to the folder of the base file, climbing with .. where the
		// two trees part.
		assertEquals("../img/x.jpg", Parser.getRelativeFilePath(new File("s/h/img/x.jpg"), base));
		assertEquals("sub/i.html", Parser.getRelativeFilePath(new File("s/h/docs/sub/i.html"), base));
		assertEquals("p.html", Parser.getRelativeFilePath(new File("s/h/docs/p.html"), base));
		File dir = new File("target/parser-test");
		// A host-only URL gets the default name, giving h/index.html under the save folder.
		MyParser host_only = new MyParser(new URL("http://h"), null, new String[] {"index.html"}, dir.getPath(), true,
			new ModifiableInteger(1), new FileSet(), null, 0, false);
		assertEquals(new File(dir, "h/index.html"), host_only.getSaveFile());
	}

	@Test public void defaultNamesAreProbedOnTheServer() throws Exception {
		Site site = new Site();
		site.pages.put("/docs/index.html", "x");
		URL dir = new URL(site.root + "/docs/");
		// Names are tried in order and the first one the server has wins; when none is found, the
		// same URL object comes back.
		assertEquals(site.root + "/docs/index.html", Parser.addDefaultNameToURL(dir, new String[] {"home.html", "index.html"}).toString());
		assertSame(dir, Parser.addDefaultNameToURL(dir, new String[] {"home.html"}));
		site.server.stop(0);
	}

	MyParser parser(String url) throws Exception {
		return new MyParser(new URL(url), null, new String[] {"index.html"}, null, true,
			new ModifiableInteger(1), new FileSet(), null, 0, false);
	}

	@Test public void parseDocReportsServerAnswers() throws Exception {
		Site site = new Site();
		site.pages.put("/list/", "<p>listing</p>");
		// index.html does not exist but the folder does, so the page URL ends as the folder.
		MyParser list = parser(site.root + "/list/index.html");
		list.parseDoc();
		assertEquals(site.root + "/list/", list.getPageURL().toString());
		try {
			// Each failure carries the requested URL as its message: a 404 gives
			// ParserPageNotFound, a 401 gives ParserAuthorizationErr, and a host in the reserved
			// .invalid domain gives ParserHostNotFound.
			parser(site.root + "/none.html").parseDoc();
			fail();
		} catch (ParserPageNotFound e) {
			assertEquals(site.root + "/none.html", e.getMessage());
		}
		try {
			parser(site.root + "/secret.html").parseDoc();
			fail();
		} catch (ParserAuthorizationErr e) {
			assertEquals(site.root + "/secret.html", e.getMessage());
		}
		try {
			parser("http://nohost.invalid/x.html").parseDoc();
			fail();
		} catch (ParserHostNotFound e) {
			assertEquals("http://nohost.invalid/x.html", e.getMessage());
		}
		site.server.stop(0);
	}
}
