/*
 * Drives the PageSucker window end to end against two local HTTP sites, pressing its AWT controls
 * directly and checking saved files, rewritten links, counters, the progress list and the log. The
 * site server holds a small tree under /docs and /gt, while remote serves one image from another
 * port. Each test gets a fresh PageSucker, published in Main.sucker so the server's handler can
 * press Stop on it, and each crawl writes into a new temporary folder.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Event;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PageSuckerTest {

	static Site site, remote;
	PageSucker s;
	File dir;

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Both servers live for the whole class, and pages are keyed by request path.
	 */
	@BeforeClass public static void serve() throws Exception {
		site = new Site();
		remote = new Site();
		remote.pages.put("/r.gif", "GIF89a remote");
		// The index mixes every link kind the crawler must sort: a link inside a comment, a folder
		// link, a missing page, images inside, above and outside the tree, PDFs, mailto, an anchor
		// and a page above /docs.
		site.pages.put("/docs/index.html", "<html><body background=\"bg.gif\">\n"
			+ "<!-- <a href=\"commented.html\"> -->\n"
			+ "<a href=\"page1.html\">One</a> <a href=\"sub/\">Sub</a> <a href=\"missing.html\">Missing</a>\n"
			+ "<img src=\"pic.gif\"> <img src=\"../img/x.jpg\"> <img src=\"" + remote.root + "/r.gif\">\n"
			+ "<a href=\"report.pdf\">Report</a> <a href=\"../files/doc.pdf\">Doc</a>\n"
			+ "<a href=\"mailto:me@example.org\">Mail</a> <a href=\"#top\">Top</a> <a href=\"../outside.html\">Out</a>\n"
			+ "</body></html>\n");
		// page1 adds a link back, a deeper page, its own image, and area and frame targets.
		site.pages.put("/docs/page1.html", "<a href=\"index.html\">Back</a> <a href=\"deep/page2.html\">Deep</a> <img src=\"only1.gif\">"
			+ "<map><area href=\"area.html\"></map><frameset><frame src=\"frame.html\"></frameset>");
		site.pages.put("/docs/sub/index.html", "<img src=\"../pic.gif\"><a href=\"../page1.html\">Up</a>");
		// The base tag points back at /docs/, so page2's relative link resolves to
		// /docs/page1.html.
		site.pages.put("/docs/deep/page2.html", "<base href=\"" + site.root + "/docs/\"><a href=\"page1.html\">Up</a>");
		// The unclosed quote after broken.html makes the rest of the tag read as one string.
		site.pages.put("/gt/index.html", "<a href=\"broken.html>Broken</a> <img src=\"pic.gif\">");
		for (String p : new String[] {"/docs/bg.gif", "/docs/pic.gif", "/docs/only1.gif", "/img/x.jpg", "/docs/report.pdf", "/docs/area.html", "/docs/frame.html",
				"/files/doc.pdf", "/outside.html", "/docs/commented.html", "/gt/broken.html", "/gt/pic.gif"})
			site.pages.put(p, "data " + p);
	}

	@Before public void open() {
		// Main.sucker is static and read by the Site handler when it presses Stop.
		Main.sucker = s = new PageSucker();
	}

	@After public void close() {
		// Clears the stop trigger so it cannot fire in a later test.
		Site.stop_path = null;
		s.frame_main.dispose();
	}

	static void press(Component c) {
		// Calls the AWT 1.0 action handler directly, so the component reacts as to a click without
		// going through the event queue.
		c.action(new Event(c, Event.ACTION_EVENT, null), null);
	}

	/** Types the base URL and default names, sets the save dir and log file, presses Start and waits for the end. */
	void crawl(String base_url, String default_names) throws Exception {
		// Each crawl takes a new folder, so read and saved see only the latest run.
		dir = tmp.newFolder();
		s.textfield_base_url.setText(base_url);
		s.textfield_default_page_names.setText(default_names);
		s.page_save_dir = dir.getPath();
		s.logfilespec = new File(dir, "log").getPath();
		press(s.button_start_download);
		// Start stays disabled while a run is going; polling waits up to 300 × 100 ms = 30 s for
		// it to come back.
		for (int i = 0; i < 300 && !s.button_start_download.isEnabled(); i++)
			Thread.sleep(100);
		assertTrue(s.button_start_download.isEnabled());
	}

	String read(String path) throws Exception {
		File f = new File(dir, path);
		// Pages are served as ISO-8859-1, so decoding the same way gives back the exact text.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "ISO-8859-1") : null;
	}

	boolean saved(String path) {
		// Saved files sit under a folder named for the host, without the port.
		return new File(dir, "127.0.0.1/" + path).exists();
	}

	String progress() {
		return String.join("\n", s.list_download_progress.getItems());
	}

	/**
	 * The button for the card on show is disabled and the other buttons are enabled.
	 */
	@Test public void startOpensControlPanelAndSwitchesCards() {
		assertTrue(s.frame_main.isShowing());
		assertEquals("Page Sucker 1.0.4", s.frame_main.getTitle());
		assertTrue(s.panel_control.isVisible());
		assertFalse(s.button_show_control.isEnabled());
		assertFalse(s.button_stop_download.isEnabled());
		press(s.button_show_filters);
		assertTrue(s.panel_filters.isVisible() && !s.panel_control.isVisible());
		assertFalse(s.button_show_filters.isEnabled());
		assertTrue(s.button_show_control.isEnabled() && s.button_show_prefs.isEnabled());
		press(s.button_show_prefs);
		assertTrue(s.panel_prefs.isVisible() && !s.panel_filters.isVisible());
		assertFalse(s.button_show_prefs.isEnabled());
		press(s.button_show_control);
		assertTrue(s.panel_control.isVisible());
		assertFalse(s.button_show_control.isEnabled());
	}

	@Test public void filterCheckboxesEnableTheirDependents() {
		// setState fires no event, so each change is followed by press to run the handler.
		s.checkbox_save_embedded_images.setState(false);
		press(s.checkbox_save_embedded_images);
		assertFalse(s.checkbox_save_images_not_in_hierarchy.isEnabled());
		assertFalse(s.checkbox_save_remote_images.isEnabled());
		assertFalse(s.checkbox_consider_images_on_same_level_as_page.isEnabled());
		assertFalse(s.checkbox_save_types.isEnabled() || s.textfield_save_types.isEnabled());
		s.checkbox_save_non_html_objects.setState(true);
		press(s.checkbox_save_non_html_objects);
		assertTrue(s.checkbox_save_non_html_objects_not_in_hierarchy.isEnabled());
		assertTrue(s.checkbox_save_types.isEnabled() && s.textfield_save_types.isEnabled());
		// Turning images on and off again leaves the type filter enabled, because non-HTML saving
		// is still on.
		s.checkbox_save_embedded_images.setState(true);
		press(s.checkbox_save_embedded_images);
		s.checkbox_save_embedded_images.setState(false);
		press(s.checkbox_save_embedded_images);
		assertTrue(s.checkbox_save_types.isEnabled() && s.textfield_save_types.isEnabled());
		assertFalse(s.checkbox_save_remote_images.isEnabled());
	}

	@Test public void startDownloadSavesSiteWithLocalLinks() throws Exception {
		crawl(site.root + "/docs/", "index.html");
		String index = read("127.0.0.1/docs/index.html");
		// Expected rewriting: saved targets become relative and "sub/" gets its default name;
		// missing.html stays relative; the PDF and the page above /docs become absolute; the
		// remote image stays absolute; mailto, #top and the comment are untouched; tag names such
		// as BODY are uppercased.
		assertTrue(index, index.contains("href=\"page1.html\""));
		assertTrue(index, index.contains("href=\"sub/index.html\""));
		assertTrue(index, index.contains("href=\"missing.html\""));
		assertTrue(index, index.contains("BODY background=\"bg.gif\""));
		assertTrue(index, index.contains("src=\"pic.gif\"") && index.contains("src=\"../img/x.jpg\""));
		assertTrue(index, index.contains("src=\"" + remote.root + "/r.gif\""));
		assertTrue(index, index.contains("href=\"" + site.root + "/docs/report.pdf\""));
		assertTrue(index, index.contains("href=\"" + site.root + "/outside.html\""));
		assertTrue(index, index.contains("href=\"mailto:me@example.org\"") && index.contains("href=\"#top\""));
		assertTrue(index, index.contains("<!-- <a href=\"commented.html\"> -->"));
		assertEquals("data /docs/pic.gif", read("127.0.0.1/docs/pic.gif"));
		assertTrue(saved("docs/page1.html") && saved("docs/sub/index.html") && saved("docs/bg.gif")
			&& saved("img/x.jpg") && saved("docs/only1.gif") && saved("docs/area.html") && saved("docs/frame.html"));
		String page2 = read("127.0.0.1/docs/deep/page2.html");
		// page2 is rewritten relative to its own folder deep/, so the base-resolved link becomes
		// ../page1.html, and the base tag is dropped.
		assertEquals("<A href=\"../page1.html\">Up</A>", page2);
		assertFalse(saved("docs/commented.html") || saved("outside.html") || saved("docs/report.pdf") || saved("r.gif"));
		// Ten files are saved: index, page1, sub/index, page2, bg, pic, x.jpg, only1, area and
		// frame. The one error is missing.html.
		assertEquals("10", s.textfield_total_saved_files.getText());
		assertEquals("1", s.textfield_total_errors.getText());
		assertEquals("Status: Idle", s.textfield_status.getText());
		String progress = progress();
		assertTrue(progress, progress.contains("SAVED - " + site.root + "/docs/index.html"));
		assertTrue(progress, progress.contains("ERROR - " + site.root + "/docs/missing.html"));
		String log = read("log");
		assertTrue(log, log.startsWith("** PageSucker 1.0.4 Logfile"));
		assertTrue(log, log.contains("Page not found: \"" + site.root + "/docs/missing.html\""));
		assertTrue(log, log.contains("Log End"));
	}

	@Test public void stopDownloadEndsTheRun() throws Exception {
		// The handler presses Stop while serving the first page, so the run ends with only that
		// page, marked ABORTED, and no error counted.
		Site.stop_path = "/docs/index.html";
		crawl(site.root + "/docs/", "index.html");
		assertEquals("ABORTED - " + site.root + "/docs/index.html", progress());
		assertFalse(saved("docs/page1.html"));
		assertEquals("0", s.textfield_total_errors.getText());
		assertEquals("Status: Idle", s.textfield_status.getText());
		assertFalse(s.button_stop_download.isEnabled());
	}

	@Test public void inputErrorsStopBeforeDownload() throws Exception {
		// "index.txt" has none of the allowed endings.
		crawl(site.root + "/docs/", "index.html, index.txt");
		assertEquals("*** ERROR: Default page names must end with \".html\", \".shtml\" or \".htm\" ***", s.textfield_status.getText());
		s.checkbox_regexp_filter.setState(true);
		s.textfield_regexp_filter.setText("(");
		crawl(site.root + "/docs/", "index.html");
		assertEquals("*** ERROR: Invalid Regexp Filter Pattern (must conform to the Perl5 regexp syntax) ***", s.textfield_status.getText());
		// The bad pattern stops the run before anything, even the log, is written to the folder.
		assertEquals(0, dir.list().length);
		s.checkbox_regexp_filter.setState(false);
		// A base URL without a scheme is rejected as malformed.
		crawl("127.0.0.1/docs/", "index.html");
		assertEquals("*** ERROR: Base Page - Malformed URL ***", s.textfield_status.getText());
		assertFalse(saved("docs/index.html"));
	}

	@Test public void depthAndRegexpFilters() throws Exception {
		// Depth 1 reaches page1 and its image but not page2, which is two links away.
		s.textfield_max_recursion_depth.setText("1");
		crawl(site.root + "/docs/", "index.html");
		assertTrue(saved("docs/page1.html") && saved("docs/only1.gif"));
		assertFalse(saved("docs/deep/page2.html"));
		// With this option off, page1's own image is skipped while the index's images are still
		// saved.
		s.checkbox_consider_images_on_same_level_as_page.setState(false);
		crawl(site.root + "/docs/", "index.html");
		assertTrue(saved("docs/page1.html") && saved("docs/pic.gif"));
		assertFalse(saved("docs/only1.gif"));
		s.textfield_max_recursion_depth.setText("INF");
		s.checkbox_regexp_filter.setState(true);
		// Only pages that match the pattern are saved, yet page1 is still parsed, as the progress
		// list shows.
		s.textfield_regexp_filter.setText(".*index\\.html");
		crawl(site.root + "/docs/", "index.html");
		assertTrue(saved("docs/index.html") && saved("docs/sub/index.html"));
		assertFalse(saved("docs/page1.html") || saved("docs/pic.gif"));
		assertTrue(progress(), progress().contains("PARSED - " + site.root + "/docs/page1.html"));
	}

	@Test public void nonHtmlObjectsFollowTypesHierarchyAndHost() throws Exception {
		s.checkbox_save_non_html_objects.setState(true);
		// With only pdf listed, pic.gif is not saved either; doc.pdf lies outside /docs, and
		// outside.html is a page above it.
		s.textfield_save_types.setText("pdf");
		crawl(site.root + "/docs/", "index.html");
		assertEquals("data /docs/report.pdf", read("127.0.0.1/docs/report.pdf"));
		assertTrue(read("127.0.0.1/docs/index.html").contains("href=\"report.pdf\""));
		assertFalse(saved("files/doc.pdf") || saved("docs/pic.gif") || saved("outside.html"));
		s.checkbox_save_types.setState(false);
		s.checkbox_save_non_html_objects_not_in_hierarchy.setState(true);
		s.checkbox_save_remote_images.setState(true);
		crawl(site.root + "/docs/", "index.html");
		assertTrue(saved("files/doc.pdf") && saved("docs/pic.gif") && saved("r.gif"));
		assertFalse(saved("outside.html"));
	}

	@Test public void gtInStringsOptionRecoversBrokenHtml() throws Exception {
		// By default the unclosed quote swallows the rest of the index, so neither target is
		// found; with the option on, '>' ends the tag even inside a string.
		crawl(site.root + "/gt/", "index.html");
		assertFalse(saved("gt/broken.html") || saved("gt/pic.gif"));
		s.checkbox_dont_allow_gt_in_strings.setState(true);
		crawl(site.root + "/gt/", "index.html");
		assertTrue(saved("gt/broken.html") && saved("gt/pic.gif"));
	}
}
