/*
 * Handles button clicks through the AWT 1.0 action callback by comparing the event target with the
 * button fields held by Main.sucker. Three buttons switch the card panel. The others ask for the
 * save directory or the log file, request an abort, or start a SuckerThread once the settings have
 * been read. Returning true marks the event as handled; otherwise it goes on to Button.action.
 */
package unnamed;

import java.awt.Button;
import java.awt.Event;
import java.io.File;

import jfr.util.StringUtils;

class
MyButton
extends Button
{

	MyButton( String label )
	{
		//--------------------------------------------------------------------//
		super(label);
	}

	/**
	 * Each branch tests evt.target rather than this, so one method serves every button;
	 * this.disable() in the start branch disables the button that was clicked.
	 */
	public
	boolean
	action(
		Event	evt,
		Object	obj
	)
	{
		boolean	consumed_event;
		//--------------------------------------------------------------------//
		consumed_event = false;

		if	(evt.target == Main.sucker.button_show_control)
		{
			//
			// Show the "Control" panel
			//
			Main.sucker.layout_card.show(Main.sucker.panel_main,"Control");
			// Disabling the button for the card shown and enabling the other two leaves exactly
			// one card button inactive.
			Main.sucker.button_show_control.disable();
			Main.sucker.button_show_filters.enable();
			Main.sucker.button_show_prefs.enable();
		}
		else if	(evt.target == Main.sucker.button_show_filters)
		{
			//
			// Show the "Filters" panel
			//
			Main.sucker.layout_card.show(Main.sucker.panel_main,"Filters");
			Main.sucker.button_show_control.enable();
			Main.sucker.button_show_filters.disable();
			Main.sucker.button_show_prefs.enable();
		}
		else if	(evt.target == Main.sucker.button_show_prefs)
		{
			//
			// Show the "Prefs" panel
			//
			Main.sucker.layout_card.show(Main.sucker.panel_main,"Prefs");
			Main.sucker.button_show_control.enable();
			Main.sucker.button_show_filters.enable();
			Main.sucker.button_show_prefs.disable();
		}
		else if	(evt.target == Main.sucker.button_set_page_save_dir)
		{
			//
			// Prompt the user for the directory in which to
			// save the page files and update the settings
			// and displayed dir name.
			//
			setPageSaveDir();
			consumed_event = true;
		}
		else if	(evt.target == Main.sucker.button_set_logfilespec)
		{
			//
			// Prompt the user for the location & name of
			// the logfile.
			//
			setLogFileSpec();
			consumed_event = true;
		}
		else if	(evt.target == Main.sucker.button_stop_download)
		{
			//----------------------------------------------------------------//
			// Signal the sucker to stop working!
			//----------------------------------------------------------------//
			Main.sucker.aborter.requestAbort();
			consumed_event = true;
		}
		else if	(evt.target == Main.sucker.button_start_download)
		{
			//----------------------------------------------------------------//
			// Kick off the download thread!
			//----------------------------------------------------------------//
			Main.sucker.setStatus("Status: Idle");

			// Clears any abort left over from an earlier Stop so the new run is not halted at
			// once.
			Main.sucker.aborter.clearAbort();
			if	(Main.sucker.page_save_dir == null)
			{
				setPageSaveDir();
			}

			// If the directory prompt yields no directory, page_save_dir stays null and nothing
			// starts; readControlValues returning false also keeps the thread from starting.
			if	(	(Main.sucker.page_save_dir != null)
				&&	Main.sucker.readControlValues()
				)
			{
				// While the download runs, Start and the Filters and Prefs buttons are disabled
				// and Stop is enabled.
				this.disable();
				Main.sucker.button_stop_download.enable();
				Main.sucker.button_show_filters.disable();
				Main.sucker.button_show_prefs.disable();

				new SuckerThread().start();
			}

			consumed_event = true;
		}

		// The three panel branches leave consumed_event false, so their clicks still go on to
		// super.action.
		if	(consumed_event)
		{
			return(true);
		}
		return(super.action(evt,obj));
	}

	private
	void
	setPageSaveDir()
	{
		String	save_dir;
		//--------------------------------------------------------------------//
		// Give the filedialog a dummy filename; only the chosen
		// directory is used.
		//--------------------------------------------------------------------//
		Main.sucker.filedialog_save_page.setFile("(The filename is ignored)");
		// FileDialog is modal, so show blocks until the user closes it; a null directory
		// afterwards is treated as no choice.
		Main.sucker.filedialog_save_page.show();
		Main.sucker.filedialog_save_page.hide();

		save_dir = Main.sucker.filedialog_save_page.getDirectory();

		if	(save_dir != null)
		{
			save_dir =
				StringUtils.decodeEncodedCharacters(save_dir,false);

			// The decoded full path is kept in page_save_dir; only the text field gets the
			// compressString form with limit 40.
			Main.sucker.page_save_dir = save_dir;

			save_dir = StringUtils.compressString(save_dir,40);

			Main.sucker.textfield_page_save_dir.setText(save_dir);
		}
	}

	private
	void
	setLogFileSpec()
	{
		String	dir;
		String	file;
		String	fspec;
		int		slash_index;
		//--------------------------------------------------------------------//

		//
		// Chop the current logfilespec into dir/file
		//
		slash_index = Main.sucker.logfilespec.lastIndexOf(File.separatorChar);
		// Example: a logfilespec of /var/log/sucker.log gives the file name sucker.log; with no
		// separator the whole spec is taken as the file name.
		if	(slash_index >= 0)
		{
			file =
				Main.sucker.logfilespec.substring(slash_index+1);
		}
		else
		{
			file = Main.sucker.logfilespec;
		}

		Main.sucker.filedialog_logfile.setFile(file);
		Main.sucker.filedialog_logfile.show();
		Main.sucker.filedialog_logfile.hide();

		dir  = Main.sucker.filedialog_logfile.getDirectory();
		file = Main.sucker.filedialog_logfile.getFile();

		// Both parts must be non-null, otherwise logfilespec and the text field stay unchanged;
		// the new spec is the directory and the file joined by plain concatenation.
		if	((dir != null) && (file != null))
		{
			fspec = dir + file;
			Main.sucker.logfilespec = fspec;

			fspec = StringUtils.compressString(fspec,40);

			Main.sucker.textfield_logfilespec.setText(fspec);
		}
	}

}
