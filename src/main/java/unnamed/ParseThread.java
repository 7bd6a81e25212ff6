/*
 * Runs one MyParser on its own thread and shows an "Analyzing" line in the progress list while
 * parseDoc works. Each kind of failure is logged separately. The finally block rewrites that line
 * as ABORTED, SAVED, PARSED or ERROR, updates the error and saved-file totals, and decrements the
 * active thread count on every exit.
 */
package unnamed;

import jfr.html.ParserAuthorizationErr;
import jfr.html.ParserHostNotFound;
import jfr.html.ParserPageNotFound;
import jfr.html.ParserProblem;
import jfr.util.UserAbortException;

class
ParseThread
extends Thread
{

	private
	MyParser
	parser;

	ParseThread( MyParser p )
	{
		//-------------------------------------------------------------//
		parser = p;
	}

	public
	void
	run()
	{
		String	status_string;
		int		index;
		boolean	all_right;
		boolean	aborted;
		//-------------------------------------------------------------//
		index    = -1;
		all_right = false;
		aborted   = false;
		try
		{
			//-------------------------------------------------------------//
			// Add an item to the list for the parsing status.
			//-------------------------------------------------------------//
			index =
				Main.sucker.
					addProgressListItem("Analyzing - "+
						parser.getPageURL().toString());

			parser.parseDoc();
			all_right = true;
		}
		catch	(UserAbortException ua)
		{
			// An abort is not an error: all_right keeps it out of the error count, and aborted
			// keeps it out of the saved-file count.
			all_right = true;
			aborted = true;
		}
		catch	(ParserPageNotFound ppnf)
		{
			Main.sucker.logError(
				"Page not found: \"" +
				ppnf.getMessage() +
				"\" (referenced from \"" +
				parser.getReferencingURLString() +
				"\")");
		}
		catch	(ParserHostNotFound phnf)
		{
			Main.sucker.logError(
				"Unknown Host: \"" +
				phnf.getMessage() +
				"\" (referenced from \"" +
				parser.getReferencingURLString() +
				"\")");
		}
		catch	(ParserAuthorizationErr pae)
		{
			Main.sucker.logError(
				"Unauthorized Access: \"" +
				pae.getMessage() +
				"\" (referenced from \"" +
				parser.getReferencingURLString() +
				"\")");
		}
		catch	(ParserProblem pp)
		{
			Main.sucker.logError(
				"A Parser Error has occurred: " +
				pp.getMessage());
		}
		catch	(ThreadDeath stop)
		{
			// ThreadDeath is rethrown rather than logged so the thread still ends; the finally
			// block runs as it propagates.
			throw stop;
		}
		catch	(Throwable unknown)
		{
			Main.sucker.logError(
				"Oops, an exception has been thrown while parsing \"" +
				parser.getPageURL().toString() +
				"\",\n" +
				"referenced from \"" +
				parser.getReferencingURLString() +
				"\". Here's some detail:",
				unknown);
		}
		finally
		{
			//----------------------------------------------------//
			// The parser has finished with the page, so update
			// its item in the list.
			//----------------------------------------------------//
			if	(index >= 0)
			{
				if	(aborted)
				{
					status_string = "ABORTED - ";
				}
				else if	(all_right)
				{
					status_string =
						(parser.getSavePageFlag()?"SAVED - ":"PARSED - ");
				}
				else
				{
					status_string = "ERROR - ";
				}
				status_string += parser.getPageURL().toString();

				// Overwrites the line at index, so the Analyzing entry becomes the final status.
				Main.sucker.replaceProgressListItem(status_string,index);
			}

			if	(all_right == false)
			{
				Main.sucker.incrementTotalErrors();
			}
			else if	(aborted == false)
			{
				if	(parser.getSavePageFlag())
				{
					Main.sucker.incrementTotalSavedFiles();
				}
			}

			// Placed in finally so the active count falls once per thread however parseDoc ends.
			Main.sucker.decrementActiveThreads();
		}
	}

}
