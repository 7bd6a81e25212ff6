/*
 * Runs a windowed site downloader. The constructor builds three cards (control, filters,
 * preferences) in one frame. readControlValues copies the fields into settings, and analyzePage
 * runs one download starting at the base URL. analyzePage opens the log, registers and launches a
 * MyParser for the base page, then acts as the master loop: it hands queued parsers to
 * launchNewParseThread, which limits running ParseThreads to max_threads. Links found by a calling
 * parser go through createParserForPage, which uses table_saved_files so a URL without its ref is
 * handled once, and inscribeUnparsedPage queues new parsers and wakes the master. Counters, the
 * queue, the table and the log are shared through synchronized methods of this one instance, whose
 * monitor they all use.
 */
package unnamed;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Pattern;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;

import jfr.html.Parser;
import jfr.html.ParserAuthorizationErr;
import jfr.html.ParserPageNotFound;
import jfr.html.ParserProblem;
import jfr.list.GenericList;
import jfr.util.Aborter;
import jfr.util.Alphabet;
import jfr.util.AlphabetException;
import jfr.util.FileSet;
import jfr.util.ModifiableInteger;
import jfr.util.StringUtils;

/**
 * One instance owns the window, the download settings and the shared crawl state of a run.
 * analyzePage needs readControlValues to have run first, because max_threads starts at 0 and with
 * 0 launchNewParseThread never starts a thread.
 */
public class PageSucker {

            //-----------------------------------------------------
            // CONSTANTS
            //-----------------------------------------------------

   static final int SAVE_DIR_TEXTFIELD_SIZE = 40,
                    SAVE_TYPES_TEXTFIELD_SIZE = 30,
                    REGEXP_FILTER_TEXTFIELD_SIZE = 30,
                    BASE_URL_TEXTFIELD_SIZE = 45,
                    DEFAULT_NAME_TEXTFIELD_SIZE = 45,
                    STATUS_TEXTFIELD_WIDTH = 30,
                    CHARACTER_WIDTH = 6;

   /**
    * The EXISTING_FILE_ values are stored in existing_file_strategy, preselect a radio button and
    * are handed to each MyParser inside a ModifiableInteger; createParserForPage then tests the
    * value that object holds after construction. The OS_ values are the possible values of
    * os_type.
    */
   public static final int EXISTING_FILE_OVERWRITE =     1,
                           EXISTING_FILE_REUSE =         2,
                           EXISTING_FILE_IGNORE =        3,
                           EXISTING_FILE_MODIFY_PREFIX = 4,
                           EXISTING_FILE_MODIFY_SUFFIX = 5,
                           OS_UNKNOWN =                  0,
                           OS_MACINTOSH =                1,
                           OS_WINDOWS =                  2;

   /**
    * Falls back to "\n" when the property is absent; every line written to the log ends with this
    * separator.
    */
   public static final String endl = System.getProperty("line.separator", "\n");

   static final String VERSION_STRING = "1.0.4";

            //----------------------------------------------------
            // CLASS VARIABLES
            //----------------------------------------------------

   public static int os_type;

            //----------------------------------------------------
            // VARIABLES
            //----------------------------------------------------

   //---------------- Gui Elements ------------------------------

   MyFrame frame_main =                    new MyFrame("Page Sucker " + VERSION_STRING);
   /**
    * panel_main uses the card layout and holds the other three panels as cards; the frame shows
    * only one card at a time.
    */
   Panel panel_main =                      new Panel(),
         panel_control =                   new Panel(),
         panel_filters =                   new Panel(),
         panel_prefs =                     new Panel();
   CardLayout layout_card =                new CardLayout();
   /**
    * One GridBagLayout instance is set on all three panels and one constraints object is reused
    * for every component; addToContainer rewrites that object before each add.
    */
   private GridBagLayout layout_grid_bag = new GridBagLayout();
   private GridBagConstraints grid_bag_constraints = new GridBagConstraints();


   // main (download) panel gui elements

   List list_download_progress;

   MyButton button_set_download_filters,
            button_start_download,
            button_stop_download,
            button_set_page_save_dir,
            button_set_logfilespec,
            button_show_control,
            button_show_filters,
            button_show_prefs;

   TextField textfield_base_url,
             textfield_default_page_names,
             textfield_max_recursion_depth,
             textfield_max_threads,
             textfield_page_save_dir,
             textfield_logfilespec,
             textfield_active_threads,
             textfield_remaining_documents,
             textfield_total_saved_files,
             textfield_total_errors,
             textfield_save_types,
             textfield_regexp_filter,
             textfield_status;

   MyCheckbox checkbox_save_html_pages,
            checkbox_save_embedded_images,
            checkbox_save_images_not_in_hierarchy,
            checkbox_consider_images_on_same_level_as_page,
            checkbox_save_remote_images,
            checkbox_save_non_html_objects,
            checkbox_save_non_html_objects_not_in_hierarchy,
            checkbox_save_remote_non_html_objects,
            checkbox_save_types,
            checkbox_regexp_filter,
            checkbox_dont_allow_gt_in_strings;

   /**
    * Putting the five radio buttons in one group makes them mutually exclusive, so
    * readControlValues can read the single choice with getCurrent.
    */
   CheckboxGroup radiogroup_existing_file_options;
   Checkbox radio_existing_file_overwrite,
            radio_existing_file_reuse,
            radio_existing_file_ignore,
            radio_existing_file_modify_prefix,
            radio_existing_file_modify_suffix;

         // file dialogs
   FileDialog filedialog_save_page = new FileDialog(frame_main, "Choose a page save dir:", FileDialog.SAVE),
              filedialog_logfile = new FileDialog(frame_main, "Choose a log file name:", FileDialog.SAVE);

   /**
    * Null whenever no log file is open; both logError methods and writeLogFileHeader test for null
    * and then write to the console only.
    */
   private DataOutputStream out_stream_logfile;

   // regexp pattern matching objects
   private Perl5Compiler    compiler_regexp_filter = new Perl5Compiler();
   /**
    * The matcher is shared across threads, which is why matchesRegexpFilter is synchronized.
    */
   private Perl5Matcher     matcher_regexp_filter = new Perl5Matcher();
   /**
    * Null means the regexp filter is off, and matchesRegexpFilter then accepts every URL.
    */
   private Perl5Pattern     pattern_regexp_filter;

   /**
    * Initial text of the base URL field; readControlValues overwrites it with whatever the field
    * holds.
    */
   String base_url_string = "http://www.sample-site.example/";

   String base_url_path_string;  // url without the #Ref part and the filename

   /**
    * Set by analyzePage from the base URL; java.net.URL.getPort gives -1 when the URL names no
    * explicit port.
    */
   String base_url_host;
   int    base_url_port;

   /**
    * Directory handed to a MyParser as its save directory when the page passes the filters;
    * parsers that must not save get null instead.
    */
   String page_save_dir;

   /**
    * Opened with FileOutputStream in analyzePage, so a relative name like the default resolves
    * against the working directory and an existing file is truncated.
    */
   String logfilespec =             "PageSucker Log";

   /**
    * Null when the field is empty; otherwise trimmed names that each end in ".html", ".htm" or
    * ".shtml" (case ignored). Passed to Parser.addDefaultNameToURL and to every MyParser.
    */
   String[] default_page_names;

   /**
    * Lowercase extensions that each start with a dot, or null when type filtering is off.
    */
   String[] save_types;

   /**
    * These flags mirror the filter and preference checkboxes; readControlValues refreshes them
    * before a run and writeLogFileHeader reports them.
    */
   boolean save_html_pages =        true,
           save_embedded_images =   true,
           save_images_not_in_hierarchy = true,
           save_remote_images =     false,
           consider_images_on_same_level_as_page = true,
           save_non_html_objects =  false,
           save_non_html_objects_not_in_hierarchy = false,
           save_remote_non_html_objects = false,
           dont_allow_gt_in_strings = false;

   /**
    * -1 stands for no depth limit and is shown as "INF". max_threads stays 0 until
    * readControlValues parses the field.
    */
   int max_recursion_depth = -1,
       max_threads;

   /**
    * Starts as the prefix option, so that radio button is the one preselected.
    */
   int existing_file_strategy = PageSucker.EXISTING_FILE_MODIFY_PREFIX;

   /**
    * A new set is made per run and the same instance is passed to every MyParser of that run.
    */
   FileSet set_files_in_use;

   /**
    * Maps a URL string without its ref to the File it was saved in, or to a plain Object
    * placeholder when the URL is known but not saved. Accessed only through the synchronized
    * inscribeSaveFile and retrieveSaveFile.
    */
   private Hashtable table_saved_files;

   /**
    * Queue of parsers waiting for a thread. A parser links itself in with insertLast and unlinks
    * with remove; the master loop always takes the first one.
    */
   private GenericList list_unparsed_pages;

   /**
    * Each counter is mirrored in a read-only text field and changes only inside synchronized
    * methods, so the field text and the value stay in step.
    */
   private int active_threads,
               total_saved_files,
               total_errors;

   /**
    * Shared with every parser of a run; requestAbort stops new launches and clearAbort in
    * analyzePage's finally block resets it for the next run.
    */
   Aborter aborter = new Aborter();

   /**
    * Built in the constructor: letters plus '/', every character except '<', and every character
    * except '>'.
    */
   private Alphabet alphabet_tag,
                    alphabet_not_tag_start,
                    alphabet_not_tag_end;

   /**
    * Space, tab, carriage return and newline; readControlValues uses it to trim each comma
    * separated entry.
    */
   Alphabet alphabet_whitespace;

   /**
    * Compared by exact class in createParserForPage to tell a saved File from the placeholder
    * Object in table_saved_files.
    */
   Class class_file;

   static {

      // The comparisons are exact and case sensitive, so any os.name other than the four listed
      // strings gives OS_UNKNOWN.
      String os_name = System.getProperty("os.name", "unknown");

      if (os_name.equals("macos") ||        // Mac OS
          os_name.equals("Mac OS"))
         PageSucker.os_type = OS_MACINTOSH;
      else if (os_name.equals("Windows 95") ||
               os_name.equals("Windows NT"))
         PageSucker.os_type = OS_WINDOWS;
      else
         PageSucker.os_type = OS_UNKNOWN;
   }

            //----------------------------------------------------
            // CONSTRUCTOR
            //----------------------------------------------------

   PageSucker() {

      // If an alphabet or the File class cannot be built, the error is reported and the
      // constructor returns before any window is built, so nothing is shown.
      try {
         alphabet_tag = new Alphabet('A', 'Z');
         alphabet_tag.add(new Alphabet('a', 'z'));
         alphabet_tag.add('/');

         alphabet_not_tag_start = new Alphabet('<');
         alphabet_not_tag_start.invert();

         alphabet_not_tag_end = new Alphabet('>');
         alphabet_not_tag_end.invert();

         alphabet_whitespace = new Alphabet(" \t\r\n");

         class_file = Class.forName("java.io.File");
      }
      catch (AlphabetException x) {
         doUnexpectedError(x);

         return;
      }
      catch (ClassNotFoundException x) {
         doUnexpectedError(x);

         return;
      }

            // Setup the Frame
      frame_main.setBackground(Color.lightGray);
      // The card panel fills the center and the button bar sits at the bottom; add("Center", ...)
      // and add("South", ...) pick those BorderLayout regions.
      frame_main.setLayout(new BorderLayout());

            // Setup a panel containing the different panels
      panel_main.setLayout(layout_card);
      // These names are the keys a CardLayout needs to show a given card; the first card added,
      // "Control", is the one visible at start.
      panel_main.add("Control", panel_control);
      panel_main.add("Filters", panel_filters);
      panel_main.add("Prefs", panel_prefs);
      frame_main.add("Center", panel_main);

            // Add a Control Panel at the bottom of the Window

      Panel panel = new Panel();

      panel.setLayout(new BorderLayout());

      Panel panel2 = new Panel();

      panel2.setLayout(new FlowLayout(FlowLayout.RIGHT));

      Panel panel3 = new Panel();

      panel3.setLayout(new FlowLayout(FlowLayout.LEFT));

      Label label = new Label("Copyright (c) 1997 Sample Author / Example Lab", Label.LEFT);

      panel3.add(label);

      button_show_control = new MyButton("Control");

      panel2.add(button_show_control);

      button_show_filters = new MyButton("Filters");

      panel2.add(button_show_filters);

      button_show_prefs = new MyButton("Preferences");

      panel2.add(button_show_prefs);

      // The Control button starts disabled because the Control card is the one shown first.
      button_show_control.disable();

      panel.add("West", panel3);
      panel.add("East", panel2);

      frame_main.add("South", panel);

            //----------------------------------
            // The control panel gui components
            //----------------------------------

      panel_control.setLayout(layout_grid_bag);

      grid_bag_constraints.weighty = 1;

      // Each card numbers its own grid rows from 0; row is reset to 0 before the filters card and
      // the preferences card are built.
      int row = 0;

      // A gridwidth of GridBagConstraints.REMAINDER ends the row. These empty labels only add
      // vertical spacing, and weighty 1 spreads the rows over the panel's height.
      addToContainer(panel_control, new Label(), 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER);

      row ++;

      label = new Label("Base URL:");
      addToContainer(panel_control, label, 0, row, 1, GridBagConstraints.WEST);

      textfield_base_url = new TextField(base_url_string, BASE_URL_TEXTFIELD_SIZE);
      textfield_base_url.setEditable(true);
      textfield_base_url.setBackground(Color.white);
      addToContainer(panel_control, textfield_base_url, 1, row, 5, GridBagConstraints.WEST);

      row ++;

      label = new Label("Default Page Names:");
      addToContainer(panel_control, label, 0, row, 1, GridBagConstraints.WEST);

      textfield_default_page_names = new TextField(DEFAULT_NAME_TEXTFIELD_SIZE);
      textfield_default_page_names.setEditable(true);
      textfield_default_page_names.setBackground(Color.white);
      addToContainer(panel_control, textfield_default_page_names, 1, row, 5, GridBagConstraints.WEST);

      row ++;

      label = new Label("Max. Recursion Depth:");
      addToContainer(panel_control, label, 0, row, 1, GridBagConstraints.WEST);

      // -1 is shown as "INF", the text readControlValues maps back to -1.
      textfield_max_recursion_depth = new TextField((max_recursion_depth == -1 ? "INF" :
                                                    String.valueOf(max_recursion_depth)), 3);
      textfield_max_recursion_depth.setEditable(true);
      textfield_max_recursion_depth.setBackground(Color.white);
      addToContainer(panel_control, textfield_max_recursion_depth, 1, row, 2, GridBagConstraints.WEST);

      row ++;

      label = new Label("Max. Concurrent Threads:");
      addToContainer(panel_control, label, 0, row, 1, GridBagConstraints.WEST);

      textfield_max_threads = new TextField("10", 3);
      textfield_max_threads.setEditable(true);
      textfield_max_threads.setBackground(Color.white);
      addToContainer(panel_control, textfield_max_threads, 1, row, 2, GridBagConstraints.WEST);

      row ++;

      label = new Label("Page Save Directory:");
      addToContainer(panel_control, label, 0, row, 1, GridBagConstraints.WEST);

      // Not editable, so the path changes only through code, not typing; "< not set >" is
      // placeholder text.
      textfield_page_save_dir = new TextField("< not set >", SAVE_DIR_TEXTFIELD_SIZE);
      textfield_page_save_dir.setEditable(false);
      addToContainer(panel_control, textfield_page_save_dir, 1, row, 5, GridBagConstraints.WEST);

      button_set_page_save_dir = new MyButton("Set");
      addToContainer(panel_control, button_set_page_save_dir, 5, row, 1, GridBagConstraints.EAST);

      row ++;

      label = new Label("Log File Spec:");
      addToContainer(panel_control, label, 0, row, 1, GridBagConstraints.WEST);

      textfield_logfilespec = new TextField(logfilespec, SAVE_DIR_TEXTFIELD_SIZE);
      textfield_logfilespec.setEditable(false);
      addToContainer(panel_control, textfield_logfilespec, 1, row, 5, GridBagConstraints.WEST);

      button_set_logfilespec = new MyButton("Set");
      addToContainer(panel_control, button_set_logfilespec, 5, row, 1, GridBagConstraints.EAST);

      row ++;

      addToContainer(panel_control, new Label(), 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER);

      row ++;

      label = new Label("Active Threads:");
      addToContainer(panel_control, label, 0, row, 1, GridBagConstraints.WEST);

      textfield_active_threads = new TextField("0", 6);
      textfield_active_threads.setEditable(false);
      addToContainer(panel_control, textfield_active_threads, 1, row, 1, GridBagConstraints.WEST);

      label = new Label();
      addToContainer(panel_control, label, 2, row, 1, GridBagConstraints.WEST);

      label = new Label("Total Errors:");
      addToContainer(panel_control, label, 3, row, 1, GridBagConstraints.WEST);

      textfield_total_errors = new TextField("0", 6);
      textfield_total_errors.setEditable(false);
      addToContainer(panel_control, textfield_total_errors, 4, row, 1, GridBagConstraints.WEST);

      button_start_download = new MyButton("Start Download");
      // Column 5 holds the buttons, and a REMAINDER width makes each button the last cell of its
      // row.
      addToContainer(panel_control, button_start_download, 5, row, GridBagConstraints.REMAINDER, GridBagConstraints.EAST);

      row ++;

      label = new Label("Remaining Documents:");
      addToContainer(panel_control, label, 0, row, 1, GridBagConstraints.WEST);

      textfield_remaining_documents = new TextField("0", 6);
      textfield_remaining_documents.setEditable(false);
      addToContainer(panel_control, textfield_remaining_documents, 1, row, 1, GridBagConstraints.WEST);

      label = new Label();
      addToContainer(panel_control, label, 2, row, 1, GridBagConstraints.WEST);

      label = new Label("Total Saved Files:");
      addToContainer(panel_control, label, 3, row, 1, GridBagConstraints.WEST);

      textfield_total_saved_files = new TextField("0", 6);
      textfield_total_saved_files.setEditable(false);
      addToContainer(panel_control, textfield_total_saved_files, 4, row, 1, GridBagConstraints.WEST);

      button_stop_download = new MyButton("Stop Download");
      addToContainer(panel_control, button_stop_download, 5, row, GridBagConstraints.REMAINDER, GridBagConstraints.EAST);

      row ++;

      addToContainer(panel_control, new Label(), 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER);

      row ++;

      textfield_status = new TextField("Status: Idle", STATUS_TEXTFIELD_WIDTH);
      textfield_status.setEditable(false);
      textfield_status.setBackground(Color.black);
      textfield_status.setForeground(Color.white);
      // The seven-argument addToContainer adds a HORIZONTAL fill so the status bar and the list
      // below it stretch across the whole card.
      addToContainer(panel_control, textfield_status, 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

      row ++;

      // Eight visible rows, single selection; addProgressListItem and replaceProgressListItem
      // write into it during a run.
      list_download_progress = new List(8, false);
      addToContainer(panel_control, list_download_progress, 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

      row ++;

      addToContainer(panel_control, new Label(), 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER);

      row ++;

            //--------------------------------
            // The filters panel gui components
            //--------------------------------

      panel_filters.setLayout(layout_grid_bag);

      // The filters card reuses the shared grid bag layout but starts its own row count.
      row = 0;

      addToContainer(panel_filters, new Label(), 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER);

      row ++;

      checkbox_save_html_pages = new MyCheckbox("Save Parsed HTML Pages", null, save_html_pages);
      addToContainer(panel_filters, checkbox_save_html_pages, 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.WEST);

      row++;

      addToContainer(panel_filters, new Label(), 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER);

      row ++;

      checkbox_save_embedded_images = new MyCheckbox("Save Embedded Images", null, save_embedded_images);
      addToContainer(panel_filters, checkbox_save_embedded_images, 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.WEST);

      row ++;

      checkbox_save_images_not_in_hierarchy = new MyCheckbox("Save Embedded Images outside of Hierarchy", null, save_images_not_in_hierarchy);
      addToContainer(panel_filters, checkbox_save_images_not_in_hierarchy, 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.WEST);

      row ++;

      checkbox_save_remote_images = new MyCheckbox("Save Embedded Images on Remote Server", null, save_remote_images);
      addToContainer(panel_filters, checkbox_save_remote_images, 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.WEST);

      row ++;

      checkbox_consider_images_on_same_level_as_page = new MyCheckbox("Consider Embedded Images to be on Same Recursion Level than their Host Page", null, consider_images_on_same_level_as_page);
      addToContainer(panel_filters, checkbox_consider_images_on_same_level_as_page, 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.WEST);

      // Options that depend on image saving start disabled when image saving starts off; only the
      // initial state is set here.
      if (save_embedded_images == false) {

         checkbox_save_images_not_in_hierarchy.disable();
         checkbox_save_remote_images.disable();
         checkbox_consider_images_on_same_level_as_page.disable();
      }

      row ++;

      addToContainer(panel_filters, new Label(), 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER);

      row ++;

      checkbox_save_non_html_objects = new MyCheckbox("Save Linked non HTML Objects", null, save_non_html_objects);
      addToContainer(panel_filters, checkbox_save_non_html_objects, 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.WEST);

      row ++;

      checkbox_save_non_html_objects_not_in_hierarchy = new MyCheckbox("Save Linked non HTML Objects outside of Hierarchy", null, save_non_html_objects_not_in_hierarchy);
      addToContainer(panel_filters, checkbox_save_non_html_objects_not_in_hierarchy, 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.WEST);

      row ++;

      checkbox_save_remote_non_html_objects = new MyCheckbox("Save Linked non HTML Objects on Remote Server", null, save_remote_non_html_objects);
      addToContainer(panel_filters, checkbox_save_remote_non_html_objects, 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.WEST);

      if (save_non_html_objects == false) {

         checkbox_save_non_html_objects_not_in_hierarchy.disable();
         checkbox_save_remote_non_html_objects.disable();
      }

      row ++;

      addToContainer(panel_filters, new Label(), 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER);

      row ++;

      // Starts checked with "gif, jpg", which readControlValues turns into ".gif" and ".jpg".
      checkbox_save_types = new MyCheckbox("Non HTML Objects: Save only if Type is", null, true);
      addToContainer(panel_filters, checkbox_save_types, 0, row, 1, GridBagConstraints.WEST);

      textfield_save_types = new TextField("gif, jpg", SAVE_TYPES_TEXTFIELD_SIZE);
      textfield_save_types.setEditable(true);
      textfield_save_types.setBackground(Color.white);
      addToContainer(panel_filters, textfield_save_types, 1, row, 1, GridBagConstraints.WEST);

      // Type filtering is disabled only when both image saving and non-HTML saving start off,
      // since it applies to either kind.
      if (save_embedded_images == false && save_non_html_objects == false) {

         checkbox_save_types.disable();
         textfield_save_types.disable();
      }

      row ++;

      checkbox_regexp_filter = new MyCheckbox("Save only if URL matches Regexp:", null, false);
      addToContainer(panel_filters, checkbox_regexp_filter, 0, row, 1, GridBagConstraints.WEST);

      // The filter starts unchecked, so this pattern has no effect until the checkbox is turned
      // on. The sample also shows the whole-URL matching rule described at matchesRegexpFilter.
      textfield_regexp_filter = new TextField("http://.+/h[^/]*", REGEXP_FILTER_TEXTFIELD_SIZE);
      textfield_regexp_filter.setEditable(true);
      textfield_regexp_filter.setBackground(Color.white);
      addToContainer(panel_filters, textfield_regexp_filter, 1, row, 1, GridBagConstraints.WEST);

      row ++;

            //---------------------------------
            // the preferences gui components
            //---------------------------------

      panel_prefs.setLayout(layout_grid_bag);

      row = 0;

      label = new Label("If save file already exists:");
      addToContainer(panel_prefs, label, 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.WEST);

      row ++;

      // Each radio button starts selected only if existing_file_strategy equals its constant, so
      // exactly the prefix option is selected at start.
      radiogroup_existing_file_options = new CheckboxGroup();

      radio_existing_file_overwrite = new Checkbox("Overwrite existing file", radiogroup_existing_file_options, (existing_file_strategy == EXISTING_FILE_OVERWRITE));
      addToContainer(panel_prefs, radio_existing_file_overwrite, 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.WEST);

      row ++;

      radio_existing_file_reuse = new Checkbox("Use existing file, unless empty", radiogroup_existing_file_options, (existing_file_strategy == EXISTING_FILE_REUSE));
      addToContainer(panel_prefs, radio_existing_file_reuse, 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.WEST);

      row ++;

      radio_existing_file_ignore = new Checkbox("Don't download and keep original URL", radiogroup_existing_file_options, (existing_file_strategy == EXISTING_FILE_IGNORE));
      addToContainer(panel_prefs, radio_existing_file_ignore, 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.WEST);

      row ++;

      radio_existing_file_modify_prefix = new Checkbox("Modify new file's name by prefixing a number", radiogroup_existing_file_options, (existing_file_strategy == EXISTING_FILE_MODIFY_PREFIX));
      addToContainer(panel_prefs, radio_existing_file_modify_prefix, 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.WEST);

      row ++;

      radio_existing_file_modify_suffix = new Checkbox("Modify new file's name by suffixing a number", radiogroup_existing_file_options, (existing_file_strategy == EXISTING_FILE_MODIFY_SUFFIX));
      addToContainer(panel_prefs, radio_existing_file_modify_suffix, 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.WEST);

      row ++;

      addToContainer(panel_prefs, new Label(), 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER);

      row ++;

      checkbox_dont_allow_gt_in_strings = new MyCheckbox("Don't allow '>' Characters in HTML Strings (use to recover broken HTML code)", null, dont_allow_gt_in_strings);
      addToContainer(panel_prefs, checkbox_dont_allow_gt_in_strings, 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.WEST);

      row ++;

      // These empty labels add spacing rows; with weighty 1 on every row the few preference
      // options spread over the card's height like the other cards.
      addToContainer(panel_prefs, new Label(), 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER);

      row ++;

      addToContainer(panel_prefs, new Label(), 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER);

      row ++;

      addToContainer(panel_prefs, new Label(), 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER);

      row ++;

      addToContainer(panel_prefs, new Label(), 0, row, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER);

      row ++;

      // Stop stays disabled until a download runs; analyzePage's finally block disables it again
      // when the run ends.
      button_stop_download.disable();

      // pack sizes the frame to its components' preferred sizes; show is the old AWT call that
      // makes the window visible.
      frame_main.pack();
      frame_main.show();
   }

            //----------------------------------------------------
            // GUI ELEMENTS ADDING FUNCTION
            //----------------------------------------------------

   // this function adds the GUI element to the container, using
   // a GridBag Layout

   private void addToContainer(Container the_container, Component component, int x, int y, int width, int anchor) {

      // Only position, anchor and width are rewritten. weighty stays 1 from the constructor and
      // fill stays NONE unless the seven-argument version sets it. setConstraints keeps its own
      // copy of the constraints, which is what lets one object be reused.
      grid_bag_constraints.gridx = x;
      grid_bag_constraints.gridy = y;
      grid_bag_constraints.anchor = anchor;
      grid_bag_constraints.gridwidth = width;

      layout_grid_bag.setConstraints(component, grid_bag_constraints);
      the_container.add(component);
   }

   // this function has the same purpose than the other "addToContainer" function,
   // but it allows to add a "fill" to the constraints

   private void addToContainer(Container the_container, Component component, int x, int y, int width, int anchor, int fill) {

      // fill is reset to NONE right after the add so later six-argument calls do not inherit the
      // stretch.
      grid_bag_constraints.fill = fill;
      addToContainer(the_container, component, x, y, width, anchor);
      grid_bag_constraints.fill = GridBagConstraints.NONE;
   }

            //----------------------------------------------------
            // CONTROL VALUES READING FUNCTION
            //----------------------------------------------------

   boolean readControlValues() {

      // Copies every field into the settings and returns false only for a bad default page name or
      // a bad regexp, with the reason shown in the status bar. Settings read before the failing
      // check stay updated. Bad numeric text is not an error: the field is reset in place to the
      // value used.
      base_url_string = textfield_base_url.getText();

      String default_names_string = textfield_default_page_names.getText();

      if (default_names_string.length() != 0) {

         // we make sure that all default names end by ".htm", ".html" or ".shtml"
         default_page_names = StringUtils.tokenizeString(default_names_string, ',');

         for (int i = 0; i < default_page_names.length; i++) {

            // Only surrounding whitespace is removed and the stored name keeps its case; the
            // suffix test uses a lowercase copy. For example, " Index.HTML" is stored as
            // "Index.HTML" and passes.
            default_page_names[i] = alphabet_whitespace.trim(default_page_names[i]);

            String lower_default_name = default_page_names[i].toLowerCase();

            if (lower_default_name.endsWith(".html") == false &&
                lower_default_name.endsWith(".htm") == false &&
                lower_default_name.endsWith(".shtml") == false) {

               // A single bad name rejects the whole read, and default_page_names still holds the
               // partly trimmed array.
               setStatus("*** ERROR: Default page names must end with \".html\", \".shtml\" or \".htm\" ***");

               return false;
            }
         }
      }
      else
         default_page_names = null;

      try {
         // Values below 1 become 1 and non-numeric text becomes 10, and the field is rewritten to
         // match; for example "0" gives 1 and "ten" gives 10.
         max_threads = Integer.parseInt(textfield_max_threads.getText());

         if (max_threads < 1) {
            max_threads = 1;
            textfield_max_threads.setText("1");
         }
      }
      catch (NumberFormatException x) {

         max_threads = 10;
         textfield_max_threads.setText("10");
      }

      save_html_pages = checkbox_save_html_pages.getState();
      save_embedded_images = checkbox_save_embedded_images.getState();
      save_images_not_in_hierarchy = checkbox_save_images_not_in_hierarchy.getState();
      save_remote_images = checkbox_save_remote_images.getState();
      consider_images_on_same_level_as_page = checkbox_consider_images_on_same_level_as_page.getState();
      save_non_html_objects = checkbox_save_non_html_objects.getState();
      save_non_html_objects_not_in_hierarchy = checkbox_save_non_html_objects_not_in_hierarchy.getState();
      save_remote_non_html_objects = checkbox_save_remote_non_html_objects.getState();

      String save_types_string = textfield_save_types.getText();

      // The list is built only when the checkbox is on and the text is non-empty; otherwise
      // save_types is null and matchesSaveTypesFilter accepts everything.
      if (checkbox_save_types.getState() && save_types_string.length() != 0) {

         save_types = StringUtils.tokenizeString(save_types_string, ',');

         for (int i = 0; i < save_types.length; i++) {

            save_types[i] = alphabet_whitespace.trim(save_types[i]);
            save_types[i] = save_types[i].toLowerCase();

            // The leading dot makes the endsWith test in matchesSaveTypesFilter match a real
            // extension: "GIF " becomes ".gif", so a URL ending in "tgif" is not accepted.
            if (save_types[i].startsWith(".") == false)
               save_types[i] = "." + save_types[i];
         }
      }
      else
         save_types = null;

      String regexp_filter_text = textfield_regexp_filter.getText();

      if (checkbox_regexp_filter.getState() && regexp_filter_text.length() != 0) {

         try {
            // Compiled with the compiler's default options, so matching is case sensitive; an
            // empty field or an unchecked box sets the pattern to null instead.
            pattern_regexp_filter = (Perl5Pattern) compiler_regexp_filter.compile(regexp_filter_text);
         }
         catch (MalformedPatternException x) {

            setStatus("*** ERROR: Invalid Regexp Filter Pattern (must conform to the Perl5 regexp syntax) ***");
            return false;
         }
      }
      else
         pattern_regexp_filter = null;

      // If the selected radio button matches none of the five, existing_file_strategy keeps its
      // previous value.
      Checkbox cb = radiogroup_existing_file_options.getCurrent();

      if (cb == radio_existing_file_overwrite)
         existing_file_strategy = EXISTING_FILE_OVERWRITE;
      else if (cb == radio_existing_file_reuse)
         existing_file_strategy = EXISTING_FILE_REUSE;
      else if (cb == radio_existing_file_ignore)
         existing_file_strategy = EXISTING_FILE_IGNORE;
      else if (cb == radio_existing_file_modify_prefix)
         existing_file_strategy = EXISTING_FILE_MODIFY_PREFIX;
      else if (cb == radio_existing_file_modify_suffix)
         existing_file_strategy = EXISTING_FILE_MODIFY_SUFFIX;

      dont_allow_gt_in_strings = checkbox_dont_allow_gt_in_strings.getState();

      String max_recursion_depth_string = textfield_max_recursion_depth.getText();

      // Only the exact text "INF" means unlimited. A negative number or unparsable text also gives
      // -1 and rewrites the field to "INF"; "5" gives 5 and "-3" gives INF.
      if (max_recursion_depth_string.equals("INF"))
         max_recursion_depth = -1;
      else {
         try {
            max_recursion_depth = Integer.parseInt(max_recursion_depth_string);

            if (max_recursion_depth < 0) {
               max_recursion_depth = -1;
               textfield_max_recursion_depth.setText("INF");
            }
         }
         catch (NumberFormatException x) {

            max_recursion_depth = -1;
            textfield_max_recursion_depth.setText("INF");
         }
      }

      return true;
   }

            //----------------------------------------------------
            // MAIN DOWNLOAD FUNCTION
            //----------------------------------------------------

   synchronized void analyzePage() {

      // Runs one whole download on the calling thread and returns only when the queue is empty and
      // no parse threads remain, or after a base page error. The method holds this object's
      // monitor except inside wait, so parse threads can enter the synchronized methods only while
      // the master waits here or in launchNewParseThread.
      String url_string = null;

      FileOutputStream fos_logfile = null;

   // The outer finally restores the buttons, clears the abort flag and closes the log on every
   // exit, including the early returns after base page errors.
   try {

            // create log file

      try {
         setStatus("Status: Creating Log File");

         // Truncates any existing file at logfilespec and writes it through a DataOutputStream.
         fos_logfile = new FileOutputStream(logfilespec);
         out_stream_logfile = new DataOutputStream(fos_logfile);

         if (out_stream_logfile == null)
            throw new IOException("NULL DataOutputStream created");
      }
      catch (IOException x) {

         // A log failure is not fatal: the run continues with a null stream, and
         // writeLogFileHeader and logError then skip the file.
         logError("WARNING: Can't create log file.");
         out_stream_logfile = null;
      }

      // Written before any download work so the settings of this run appear at the top of the log.
      writeLogFileHeader();

      // ------------------

      active_threads = 0;
      // Counters and the progress list are reset here so each run starts from zero.
      total_saved_files = 0;
      total_errors = 0;
      textfield_total_saved_files.setText("0");
      textfield_total_errors.setText("0");

      list_download_progress.clear();

      String url_string_wo_ref;
      ModifiableInteger strategy;

      try {

         setStatus("Status: Initializing");

         // Only the base URL parse can throw MalformedURLException here; it is caught below with
         // its own status message.
         URL url = Parser.buildNormalizedURL(null, base_url_string);

         base_url_host = url.getHost();
         base_url_port = url.getPort();

         // Fresh structures per run, so nothing from an earlier run counts as already saved. The
         // large initial capacity limits rehashing on big sites.
         table_saved_files = new Hashtable(2000, 0.8F);
         list_unparsed_pages = new GenericList();
         set_files_in_use = new FileSet();

         // The two strings differ only in the first flag. base_url_path_string is the form without
         // the file name, as its field says, while url_string_wo_ref keeps the file name and drops
         // only the ref.
         base_url_path_string = Parser.getURLString(url, false, false, false);

         url_string_wo_ref = Parser.getURLString(url, true, false, false);

         String lower_url_string_wo_ref = url_string_wo_ref.toLowerCase();

         // A trailing slash also counts as HTML: ".../dir/" and ".../a.SHTML" are HTML,
         // ".../a.gif" is not.
         boolean is_html =  lower_url_string_wo_ref.endsWith(".html") ||
                            lower_url_string_wo_ref.endsWith(".htm") ||
                            lower_url_string_wo_ref.endsWith(".shtml") ||
                            url_string_wo_ref.endsWith("/");

         // Wrapped in a ModifiableInteger because the parser receives this object and may change
         // its value.
         strategy = new ModifiableInteger(existing_file_strategy);

         String dir_name = null;

         // Example: base ".../a.gif" with save types ".gif" and no regexp gives dir_name =
         // page_save_dir. With only ".jpg" in the types, dir_name stays null and, since it is not
         // HTML, no parser is created.
         if (is_html == false || save_html_pages) {

            // only if this is not an html file or if those are supposed to be saved,
            // will we save this file

            if (is_html || matchesSaveTypesFilter(lower_url_string_wo_ref)) {

               // ok, if filters don't forbid saving this file, we will write it on disk,
               // with its default name if needed.

               url = Parser.addDefaultNameToURL(url, default_page_names);

               String normalized_url_string = Parser.getURLString(url, true, true, true);

               if (matchesRegexpFilter(normalized_url_string))    // is this file selected by the Regexp filter?
                  dir_name = page_save_dir;
            }
         }

         // An HTML base page is always parsed even when it is not saved (dir_name null). A
         // non-HTML base page that fails the filters is skipped, and the loop below then ends
         // after one wait.
         if (is_html || dir_name != null) {

            MyParser parser = new MyParser(url, null, default_page_names,
                                           dir_name, is_html, strategy, set_files_in_use,
                                           aborter, 0, dont_allow_gt_in_strings);

            // Registered before its thread starts, so a link back to the base page already finds
            // an entry in table_saved_files.
            inscribeSaveFile(Parser.getURLString(url, true, false, false), parser.getSaveFile());

            // launchNewParseThread may block until a slot frees up and declares Throwable, which
            // the last catch below handles.
            launchNewParseThread(parser);
         }
      }
      catch (MalformedURLException x) {

         // this happens only if the base URL is not syntacticly correct
         setStatus("*** ERROR: Base Page - Malformed URL ***");
         logError("Base Page - Malformed URL: \"" + base_url_string + "\".");

         return;
      }
      catch (ParserPageNotFound x) {

         // this happens only if the base URL doesn't point to an existing file
         setStatus("*** ERROR: Base Page - Page Not Found ***");
         logError("Base Page - Page Not Found: \"" + x.getMessage() + "\".");

         return;
      }
      catch (ParserAuthorizationErr x) {

         // this happens only if the base URL points to a file that we're not allowed to access
         setStatus("*** ERROR: Base Page - Unauthorized Access ***");
         logError("Base Page - Unauthorized Access: \"" + x.getMessage() + "\".");

         return;
      }
      catch (ParserProblem x) {

         // any other parser error is caught here
         logError("A Parser Error has occurred: " + x.getMessage(), x);

         return;
      }
      catch (ThreadDeath x) {

         // ThreadDeath is rethrown so stopping this thread still works; it must be caught before
         // Throwable, which would otherwise swallow it.
         throw x;
      }
      catch (Throwable x) {

         doUnexpectedError(x);

         return;
      }

      // Only the normal path gets here; every catch above has already returned.
      setStatus("Status: Processing Linked Pages");

            // Now we examine all unexplored pages until no more are left
            // and all threads have finished

      boolean status_aborting_set = false;

      MyParser parser;

      // Takes the first queued parser, launches it (blocking while at max_threads) and removes it.
      // The loop exits only when a wait ends with an empty queue and no active threads.
      while (true) {
         if ((parser = (MyParser) list_unparsed_pages.getFirst()) == null) {

            // if no more URLs to explore, wait until notified, maximum 3 seconds
            try {
               // wait releases the monitor so parse threads can queue pages or finish. Their
               // notifyAll calls wake it, and the 3 second limit bounds how long a missed
               // notification can stall it.
               wait(3000);
            }
            catch (InterruptedException x) {}

            if (active_threads > 0 ||     // if there are still threads running, resume
                list_unparsed_pages.getNumberOfElements() > 0)   // or if new pages have been found
               continue;                     // by other threads

            break;
         }
         try {
            // During an abort, queued parsers are removed without being launched, which drains the
            // queue. The loop then ends once running threads finish.
            if (aborter.abortRequested() == false) {

               launchNewParseThread(parser);
            }
            else
               if (status_aborting_set == false) {

                  setStatus("Status: Aborting / Waiting for all Threads to Terminate");
                  status_aborting_set = true;
               }

            // Also runs when launchNewParseThread returned because of an abort without starting a
            // thread, so that parser is dropped.
            parser.remove();             // remove it from the list

            textfield_remaining_documents.setText(Long.toString(list_unparsed_pages.getNumberOfElements()));
         }
         catch (OutOfMemoryError x) {

            // If the error struck before parser.remove(), the same parser is still first in the
            // queue and is tried again on the next pass.
            logError("An out of memory condition was encountered in the master thread.");

            // With a header present, the thread limit is cut to the current count, or the run is
            // aborted when it is already 1. Otherwise the error is only logged and the loop goes
            // on.
            if (parser.getHeader() != null) {

               if (max_threads > 1) {

                  // Lowering max_threads to active_threads makes launchNewParseThread wait until
                  // at least one thread ends before starting another; with none active, one may run.
                  max_threads = Math.max(active_threads, 1);
                  logError("Reducing maximum number of concurrent threads to " + max_threads + '.');
               }
               else {

                  logError("Aborting.");
                  aborter.requestAbort();
               }
            }
            else {

               logError("No data loss should have occurred. Continuing ...");
            }
         }
         catch (ThreadDeath x) {

            throw x;
         }
         catch (Throwable x) {

            // Any other error aborts the run, but the loop keeps draining until the running
            // threads finish.
            logError("Yeech!! A fatal error occurred in the master thread:", x);
            aborter.requestAbort();
         }
      }
   }
   finally {
      // The stop button is disabled and start, filters and preferences are enabled again whatever
      // way the run ended.
      button_stop_download.disable();
      button_start_download.enable();

      button_show_filters.enable();
      button_show_prefs.enable();

      // Cleared here so an abort in this run does not block the next one.
      aborter.clearAbort();

      // The footer is written through the data stream and only the file stream is closed, even
      // when the footer fails. The check tests fos_logfile because out_stream_logfile may be null
      // after a failed open.
      if (fos_logfile != null) {
         try {
            try {
               out_stream_logfile.writeBytes(endl + "Log End (" + new Date().toLocaleString() + ")." + endl);
            }
            finally {
               fos_logfile.close();
            }

            // Set to null only when close succeeded; if it throws, the warning is logged and the
            // field keeps the old stream.
            out_stream_logfile = null;
         }
         catch (IOException x) {

            logError("WARNING: Couldn't close log file.");
         }
      }
   }

      // Reached only when the loop ends normally; the early returns skip this line, so their error
      // text stays in the status bar.
      setStatus("Status: Idle");

      return;
   }

            //----------------------------------------------------
            // CLASS UTILITY FUNCTIONS
            //----------------------------------------------------

   synchronized void incrementActiveThreads() {

      // Also called from launchNewParseThread while that method holds the monitor; Java monitors
      // are reentrant, so this does not block.
      active_threads ++;
      textfield_active_threads.setText(Integer.toString(active_threads));
   }

   synchronized void decrementActiveThreads() {

      // notifyAll wakes the master waiting in analyzePage or in launchNewParseThread, so a freed
      // slot or a finished run is noticed without waiting out the 3 second limit.
      active_threads --;
      textfield_active_threads.setText(Integer.toString(active_threads));

      notifyAll();
   }

   synchronized void incrementTotalSavedFiles() {

      total_saved_files ++;
      textfield_total_saved_files.setText(Integer.toString(total_saved_files));
   }

   synchronized void incrementTotalErrors() {

      total_errors ++;
      textfield_total_errors.setText(Integer.toString(total_errors));
   }

   // this function launches a new thread to explore the given URL
   // if the number of threads exceeds "max_threads", this function
   // waits until a new thread can be started or an abort is requested.

   synchronized void launchNewParseThread(MyParser parser) throws Throwable {

      while (true) {

         // The limit test and the increment happen under one monitor hold, so concurrent launches
         // cannot exceed max_threads. For example, with max 2 and 2 active, it waits until a
         // decrement or 3 seconds pass, then tests again.
         if (active_threads < max_threads) {

            incrementActiveThreads(); // increment before launching

            boolean error = true;

            try {
               (new ParseThread(parser)).start();
               error = false;
            }
            finally {
               if (error)
                  decrementActiveThreads();    // in case start() generated an exception
            }
            return;
         }

         // wait releases the monitor so finishing threads can call decrementActiveThreads and wake
         // this loop.
         try {
            wait(3000);
         }
         catch (InterruptedException x) {}

         // On an abort it returns without starting a thread, so callers cannot assume the parser
         // is running.
         if (aborter.abortRequested())
            return;
      }
   }

   // this function appends a new line in the progress list
   // and returns its index

   synchronized int addProgressListItem(String item) {

      // The limit is derived from the current pixel width. A 300 pixel list gives 50, and
      // compressString gets that number as the length limit.
      int max_characters = list_download_progress.size().width / CHARACTER_WIDTH;

      list_download_progress.addItem(StringUtils.compressString(item, max_characters));

      // The new item is always last; its index is returned so the caller can later rewrite the
      // same line with replaceProgressListItem.
      int index = list_download_progress.countItems() - 1;

      list_download_progress.makeVisible(index);

      return index;
   }

   // this functions replaces a given line in the progress list

   synchronized void replaceProgressListItem(String item, int index) {

      int max_characters = list_download_progress.size().width / CHARACTER_WIDTH;

      // The index must come from addProgressListItem in this run, because analyzePage clears the
      // list at the start of each run.
      list_download_progress.replaceItem(StringUtils.compressString(item, max_characters), index);
   }

   synchronized void setStatus(String item) {

      textfield_status.setText(item);
   }

            //----------------------------------------------------
            // SHARED MEMORY MANAGEMENT FUNCTIONS
            //----------------------------------------------------

   // this function puts a parser in the list of pages
   // which have still to be parsed

   synchronized void inscribeUnparsedPage(MyParser parser) {

      // notifyAll wakes the master loop if it is waiting for work, so the new page is launched
      // without waiting out the 3 second limit.
      parser.insertLast(list_unparsed_pages);
      textfield_remaining_documents.setText(Long.toString(list_unparsed_pages.getNumberOfElements()));

      notifyAll();
   }

   // this function inscribes the local file in which the given "url"
   // has been written to disk, or a placeholder object if it has not been written.

   synchronized void inscribeSaveFile(String url_string, File save_file) {

      // A Hashtable cannot hold null values, so a plain Object stands for a known but unsaved URL;
      // retrieveSaveFile's null then means only an unknown URL.
      table_saved_files.put(url_string, (save_file != null ? save_file : new Object()));
   }

   // this function retrieves from the "table_saved_files" hashtable,
   // the File where this "url_string" has been written, a placeholder
   // object if it has not been written, or null if it is unknown.

   synchronized Object retrieveSaveFile(String url_string) {

      // Returns a File for a saved URL, the placeholder Object for a known unsaved one, or null
      // for an unknown one.
      return table_saved_files.get(url_string);
   }

   // This function analyses a reference to another page encountered
   // while examining a page.
   // It returns true if the reference has been replaced by a local one,
   // false otherwise.

   synchronized boolean createParserForPage(URL url, String ref_url_string,  // the following parameters describe the url to analyze
                                            String url_string, String url_string_wo_ref,
                                            boolean is_html, Parser calling_parser, boolean in_parse_page)

                  throws ParserPageNotFound, IOException {

      // retrieving the save file

      boolean url_replaced = false;

      // Has three outcomes. A known URL with a File gets its link rewritten. A known URL without a
      // File is ignored. An unknown URL gets a new parser, a table entry and possibly a place in
      // the queue. The return value tells the caller whether the reference was rewritten to a
      // local file.
      Object obj;

      // Lookup and insertion happen in one synchronized call, so two threads reporting the same
      // URL cannot both create a parser for it.
      if ((obj = retrieveSaveFile(url_string_wo_ref)) != null) {  // if url has already been completely downloaded (or is being), we
                                             // just modify the reference in the source html file

                  // if the object retrieved is a File object, we modify the reference
         if (obj.getClass().equals(class_file)) {

            // The File's exact class is checked first, so the placeholder Object is never cast to
            // File.
            calling_parser.writeRelativeLocalURL(((File) obj), url.getRef());

            url_replaced = true;
         }

                  // if the object is not a File, the URL is already known, so we ignore it
      }
      else {                     // ok, if file hasn't been explored nor downloaded, we try to download it
                                 // if this is a html file and has not to be saved, dir_name is null.

         String dir_name = (is_html && (save_html_pages == false || matchesRegexpFilter(url_string) == false) ? null : page_save_dir);

         // In the dir_name line above, HTML gets null when HTML saving is off or the regexp
         // rejects the URL; every non-HTML link gets page_save_dir, and the type filter is not
         // applied in this method.
         ModifiableInteger strategy = new ModifiableInteger(existing_file_strategy);

         // The new parser sits one recursion level below the calling parser; the base page started
         // at level 0.
         MyParser parser = new MyParser(url, ref_url_string, default_page_names,
                                        dir_name, in_parse_page, strategy, set_files_in_use,
                                        aborter, calling_parser.getRecursionLevel() + 1, dont_allow_gt_in_strings);

         // The link is rewritten only when the parser produced a save file and the strategy value
         // after construction is OVERWRITE or REUSE; any other value keeps the original reference
         // and stores a placeholder.
         if (parser.getSaveFile() != null && (strategy.value == EXISTING_FILE_OVERWRITE ||
                                              strategy.value == EXISTING_FILE_REUSE)) {

            inscribeSaveFile(url_string_wo_ref, parser.getSaveFile());

            calling_parser.writeRelativeLocalURL(parser.getSaveFile(), url.getRef());  // if this has been saved, rewrite the link in the file

            url_replaced = true;
         }
         else   // we inscribe a placeholder object, so that this url is known from now on
            inscribeSaveFile(url_string_wo_ref, null);

         // Queued for download when the final strategy is OVERWRITE, or REUSE for an HTML page; a
         // reused non-HTML file is not fetched again, and other strategies are not queued.
         if (strategy.value == EXISTING_FILE_OVERWRITE ||
            (strategy.value == EXISTING_FILE_REUSE && is_html))
         inscribeUnparsedPage(parser);
      }

      return url_replaced;
   }

            //----------------------------------------------------
            // FILTERS MANAGEMENT FUNCTIONS
            //----------------------------------------------------

   synchronized boolean matchesRegexpFilter(String url_string) {

   return (pattern_regexp_filter == null ||
   matcher_regexp_filter.matches(url_string, pattern_regexp_filter));
   }

   /**
    * Not synchronized; it only reads save_types. Callers pass the lowercased URL, since the stored
    * types are lowercase.
    */
   boolean matchesSaveTypesFilter(String lower_url_string_wo_ref) {

   boolean result = true;

   // Null or empty types accept everything. With ".gif" and ".jpg", ".../logo.gif" passes and
   // ".../page.png" does not.
   if (save_types != null && save_types.length > 0) {

   result = false;

   for (int i = 0; i < save_types.length; i++) {

   if (lower_url_string_wo_ref.endsWith(save_types[i])) {

   result = true;
   break;
   }
   }
   }

   return result;
   }

            //----------------------------------------------------
            // ERROR HANDLING FUNCTIONS
            //----------------------------------------------------

   synchronized void doUnexpectedError(Throwable x) {

      // Besides logging with a stack trace, each unexpected error is counted in the error total.
      logError("*** UNEXPECTED ERROR: ", x);

      incrementTotalErrors();
   }

   public synchronized void logError(String string_message) {

      // The message always goes to the console and also to the log when one is open; a failed log
      // write is reported on the console only, so logging never throws.
      System.out.println();
      System.out.println(string_message);

      if (out_stream_logfile != null) {

         try {
            out_stream_logfile.writeBytes(endl + string_message + endl);
         }
         catch (IOException x1) {

            System.out.println("*** ERROR WHILE WRITING ERROR LOG FILE:");
            x1.printStackTrace();
         }
      }
   }

   public synchronized void logError(String string_message, Throwable x) {

      System.out.println();
      System.out.println(string_message);

      // The stack trace goes to the console and, through a PrintStream over the same data stream,
      // into the log file.
      x.printStackTrace();

      if (out_stream_logfile != null) {

         try {
            out_stream_logfile.writeBytes(endl + string_message + endl);
            x.printStackTrace(new PrintStream(out_stream_logfile));
         }
         catch (IOException x1) {

            System.out.println("*** ERROR WHILE WRITING ERROR LOG FILE:");
            x1.printStackTrace();
         }
      }
   }

   /**
    * Writes a snapshot of the platform and all settings of this run. It does nothing when no log
    * is open, and a write failure only produces a logged warning.
    */
   void writeLogFileHeader() {

      if (out_stream_logfile == null)
         return;

      // Missing properties show as "Unknown" or "???" instead of failing.
      String os_properties = System.getProperty("os.name", "Unknown") + ' ' +
                             System.getProperty("os.version", "???") + " (" +
                             System.getProperty("os.arch", "???") + ')';
      String interpreter_properties = System.getProperty("java.vendor", "Unknown") + " (Java Version: " +
                                      System.getProperty("java.version", "???") + " / Class Version: " +
                                      System.getProperty("java.class.version", "???") + ')';
      try {
         out_stream_logfile.writeBytes("** PageSucker " + VERSION_STRING + " Logfile" + endl);
         out_stream_logfile.writeBytes("** Created on " + new Date().toLocaleString() + endl);
         out_stream_logfile.writeBytes("** Platform: " + os_properties + endl);
         out_stream_logfile.writeBytes("** Interpreter: " + interpreter_properties + endl);
         out_stream_logfile.writeBytes(endl + "-- Base URL: \"" + base_url_string + '"' + endl);

         String s;

         if (default_page_names != null) {
            s = "\"" + default_page_names[0] + "\"";

            for (int i = 1; i < default_page_names.length; i++)
               s += ", \"" + default_page_names[i] + "\"";
         }
         else
            s = "<none>";

         out_stream_logfile.writeBytes("-- Default Page Names: " + s + endl);

         // -1 is written as INF, matching the text shown in the control card.
         if (max_recursion_depth == -1)
            s = "INF";
         else
            s = String.valueOf(max_recursion_depth);

         out_stream_logfile.writeBytes("-- Max Recursion Depth: " + s + endl);
         out_stream_logfile.writeBytes("-- Max Concurrent Threads: " + max_threads + endl);

         if (existing_file_strategy == EXISTING_FILE_OVERWRITE)
            s = "overwrite existing file";
         else if (existing_file_strategy == EXISTING_FILE_REUSE)
            s = "reuse existing file, unless empty";
         else if (existing_file_strategy == EXISTING_FILE_IGNORE)
            s = "keep the original URL";
         else if (existing_file_strategy == EXISTING_FILE_MODIFY_PREFIX)
            s = "modify the filename by prefixing a number";
         else if (existing_file_strategy == EXISTING_FILE_MODIFY_SUFFIX)
            s = "modify the filename by suffixing a number";
         else
            s = "???";

         out_stream_logfile.writeBytes("-- Existing File Strategy: " + s + endl);

         out_stream_logfile.writeBytes("-- Don't allow '>' in HTML Strings Option: " + (dont_allow_gt_in_strings ? "ON" : "OFF") + endl);

         s = "";

         if (save_html_pages)
            s += endl + "---- Save HTML Pages";

         if (save_embedded_images)
            s += endl + "---- Save Embedded Images";

         if (save_images_not_in_hierarchy)
            s += endl + "---- Save Embedded Images not in Hierarchy";

         if (save_remote_images)
            s += endl + "---- Save Embedded Images on Remote Server";

         if (consider_images_on_same_level_as_page)
            s += endl + "---- Consider Images to be on Same Recursion Level than their Host Page";

         if (save_non_html_objects)
            s += endl + "---- Save non HTML Objects";

         if (save_non_html_objects_not_in_hierarchy)
            s += endl + "---- Save non HTML Objects not in Hierarchy";

         if (save_remote_non_html_objects)
            s += endl + "---- Save non HTML Objects on Remote Server";

         // Non-null save_types has at least one entry here, since readControlValues builds it only
         // from non-empty text.
         if (save_types != null) {

            s += endl + "---- Save Types: \"" + save_types[0] + "\"";

            for (int i = 1; i < save_types.length; i++)
               s += ", \"" + save_types[i] + "\"";
         }

         // The regexp is read again from the field under the same test readControlValues uses, so
         // the header shows the text the compiled pattern came from.
         String regexp_filter_text = textfield_regexp_filter.getText();

         if (checkbox_regexp_filter.getState() && regexp_filter_text.length() != 0)
            s += endl + "---- Regexp Filter: \"" + regexp_filter_text + "\"";


         out_stream_logfile.writeBytes("-- Enabled Filters:" + (s.length() == 0 ? " <none>" : s) + endl + endl);
      }
      catch (IOException x) {

         // logError also tries the log file, so a failing stream may add a second console error
         // report.
         logError("*** Couldn't write log file header.");
      }
   }
}
