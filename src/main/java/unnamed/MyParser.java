package unnamed;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import jfr.html.Keyword;
import jfr.html.Parser;
import jfr.html.ParserPageNotFound;
import jfr.util.Aborter;
import jfr.util.FileSet;
import jfr.util.ModifiableInteger;

// Parses an HTML page and hands the links and images found in its tags
// to the sucker, which decides whether to download them.

class
MyParser
extends Parser
{

	MyParser(
		URL							in_page_url,
		String						in_referencing_url_string,
		String[]					in_default_page_names,
		String						in_page_save_dir,
		boolean						in_save_page_flag,
		ModifiableInteger			in_existing_file_strategy,
		FileSet						in_files_in_use,
		Aborter						in_aborter,
		int							in_recursion_level,
		boolean						in_dont_allow_gt_in_strings
	)
	throws IOException, ParserPageNotFound
	{
		//-------------------------------------------------------------//
		super(
			in_page_url,
			in_referencing_url_string,
			in_default_page_names,
			in_page_save_dir,
			in_save_page_flag,
			in_existing_file_strategy,
			in_files_in_use,
			in_aborter,
			in_recursion_level,
			in_dont_allow_gt_in_strings
		);
	}

	/**
	 * A, AREA and FRAME tags are treated as links, and IMG and BODY as images. findKeywordsInTag
	 * looks, up to '>', for the attribute of the kind passed, followed by '='. Every other tag is
	 * skipped to its end.
	 */
	protected
	void
	tagAction( Keyword kw )
	throws IOException
	{
		//-------------------------------------------------------------//
		switch	(kw.getKind())
		{
			case KW_A:
			case KW_AREA:
				if	(findKeywordsInTag(KW_HREF,KW_EQUALS,true))
				{
					handleLink();
					skipToEndOfTag(true);
				}
				break;

			case KW_IMG:
				if	(findKeywordsInTag(KW_SRC,KW_EQUALS,true))
				{
					handleImage();
					skipToEndOfTag(true);
				}
				break;

			case KW_BODY:
				if	(findKeywordsInTag(KW_BACKGROUND,KW_EQUALS,true))
				{
					handleImage();
					skipToEndOfTag(true);
				}
				break;

			case KW_FRAME:
				if	(findKeywordsInTag(KW_SRC,KW_EQUALS,true))
				{
					handleLink();
					skipToEndOfTag(true);
				}
				break;

			default:
				skipToEndOfTag(true);
				break;
		}
	}

	/**
	 * Decides whether a linked URL is fetched. Unless createParserForPage reports the URL as
	 * replaced, it then writes the URL in quotes to out_stream.
	 */
	private
	void
	handleLink()
	throws IOException
	{
		boolean	is_html;
		boolean	url_replaced;
		boolean	download_page;
		boolean	in_hierarchy;
		boolean	same_host;
		String	url_string;
		String	lower_url_string;
		String	url_string_wo_ref;
		String	lower_url_string_wo_ref;
		String	normalized_url_string;
		URL		url;
		//-------------------------------------------------------------//

		normalized_url_string = null;
		url_replaced = false;

		// Control characters are stripped before the empty and prefix checks.
		url_string = alphabet_control_characters.clean(getString());
		lower_url_string = url_string.toLowerCase();

		// Fragment-only, mailto: and news: links are never followed. They are still written back
		// unchanged in quotes.
		if	(	(url_string.length() > 0)
			&&	(url_string.startsWith("#") == false)
			&&	(lower_url_string.startsWith("mailto:") == false)
			&&	(lower_url_string.startsWith("news:") == false)
			)
		{
			try
			{
				//-----------------------------------------------------//
				// Make a normalized url (from the current base-url and
				// the referenced url) and get the direct url-string.
				//-----------------------------------------------------//
				url = buildNormalizedURL(getBaseURL(),url_string);

				// The form without parameters and ref is used for the type, hierarchy and host
				// tests. The full form is used for the regexp filter and the output.
				url_string_wo_ref =
					getURLString(
						url,		// url
						true,		// include_filename
						false,		// include_reference
						false);		// include_query_string

				// Lowercased so that the .html/.htm/.shtml test ignores case. A trailing slash
				// also counts as html.
				lower_url_string_wo_ref = url_string_wo_ref.toLowerCase();

				normalized_url_string =
					getURLString(
						url,		// url
						true,		// include_filename
						true,		// include_reference
						true);		// include_query_string

				//-----------------------------------------------------//
				// Get the page if:
				//		- our recursion level isn't deeper than the
				//		max-recursion-depth. (If the max recursion depth
				//		is set to "-1", we have no restrictions
				//		regarding the recursion-depth).
				//
				//		- for html pages: it's the same host and port
				//		and it's under the base-url-path (in_hierarchy).
				//
				//		- for non-html objects: saving them is enabled,
				//		the host/hierarchy settings allow it and the
				//		url passes the regexp and save-types filters.
				//-----------------------------------------------------//
				is_html	=	lower_url_string_wo_ref.endsWith(".html") ||
							lower_url_string_wo_ref.endsWith(".htm") ||
							lower_url_string_wo_ref.endsWith(".shtml") ||
							url_string_wo_ref.endsWith("/");


				// This is a plain prefix test: a base path ending in "docs" also matches a sibling
				// "docs2/..." unless the base ends with a slash.
				in_hierarchy = url_string_wo_ref.startsWith(Main.sucker.base_url_path_string);
				same_host =
					url.getHost().equals(Main.sucker.base_url_host) &&
					url.getPort() == Main.sucker.base_url_port;

				// -1 means no depth limit. With max depth 3, levels below 3 may follow links and
				// level 3 may not.
				download_page = ((Main.sucker.max_recursion_depth == -1) || (m_recursion_level < Main.sucker.max_recursion_depth));

				if	(download_page)
				{
					if	(is_html)
					{
						download_page =
							same_host && in_hierarchy;

						// A page at the last allowed level is fetched only to save it or to
						// collect its images. If neither is wanted, it is skipped. With max depth
						// 3 this applies at level 2, and it never applies with -1.
						if	(	download_page
							&&	(Main.sucker.save_html_pages == false)
							&&	(Main.sucker.consider_images_on_same_level_as_page == false)
							&&	(m_recursion_level == (Main.sucker.max_recursion_depth - 1))
							)
						{
							download_page = false;
						}
					}
					else
					{
						// Remote objects ignore the hierarchy setting. Whatever passes the host
						// test must also pass the regexp and save-types filters.
						if	(Main.sucker.save_non_html_objects)
						{
							if	(same_host)
							{
								download_page =
									in_hierarchy ||
									Main.sucker.save_non_html_objects_not_in_hierarchy;
							}
							else
							{
								download_page =
									Main.sucker.save_remote_non_html_objects;
							}

							if	(download_page)
							{
								download_page =
									Main.sucker.matchesRegexpFilter(normalized_url_string);
							}

							if	(download_page)
							{
								download_page =
									Main.sucker.matchesSaveTypesFilter(lower_url_string_wo_ref);
							}
						}
						else
						{
							download_page = false;
						}
					}
				}

				if	(download_page)
				{
					//----------------------------------------------------//
					// If this is a dir (url ends with "/") and the
					// user has set some valid default page names,
					// create URL agian, but add a default page name
					// to it.
					//----------------------------------------------------//
					if	(	(Main.sucker.default_page_names != null) &&
							url_string_wo_ref.endsWith("/")
						)
					{
						url =
							addDefaultNameToURL(
								url,
								Main.sucker.default_page_names);

						url_string_wo_ref =
							getURLString(
								url,		// url
								true,		// include_filename
								false,		// include_reference
								false);		// include_query_string

						normalized_url_string =
							getURLString(
								url,		// url
								true,		// include_filename
								true,		// include_reference
								true);		// include_query_string
					}

					//----------------------------------------------------//
					// Create the parser for the page; only html pages
					// are parsed and waited for.
					//----------------------------------------------------//
					try
					{
						// Only html pages are parsed and waited for. A true result means the URL
						// has already been taken care of, so it must not be written again below.
						url_replaced =
							Main.sucker.createParserForPage(
								url,							// url
								getPageURL().toString(),		// ref_url_string
								normalized_url_string,			// url_string
								url_string_wo_ref,				// url_string_wo_ref
								is_html,						// is_html
								this,							// calling_parser
								is_html );						// in_parse_page
					}
					catch	(ThreadDeath stop)	{ throw stop; }
					catch	(Throwable unknown)
					{
						// ThreadDeath is rethrown above so that stop() still ends the thread. Any
						// other failure is reported, and the link is kept in the output.
						Main.sucker.doUnexpectedError(unknown);

						if	(out_stream != null)
						{
							out_stream.writeBytes('"'+normalized_url_string+'"');
						}
						return;
					}
				}
			}
			catch	(MalformedURLException malformed)
			{
				// A malformed URL counts as an error but is still copied unchanged into the
				// output.
				Main.sucker.logError(
					"Malformed URL: \"" +
					url_string +
					"\" (referenced from \""+
					getPageURL().toString()+
					"\")");

				Main.sucker.incrementTotalErrors();

				if	(out_stream != null)
				{
					out_stream.writeBytes('"'+url_string+'"');
				}
				return;
			}
		}

		// Skipped or rejected links also end up here. The normalized form is written if it was
		// built, otherwise the raw string.
		if	(	(out_stream != null) &&
				url_replaced == false
			)
		{
			if	(normalized_url_string != null)
			{
				out_stream.
					writeBytes('"'+
						normalized_url_string+
						'"');
			}
			else
			{
				out_stream.writeBytes('"'+url_string+'"');
			}
		}
	}

	/**
	 * Decides whether an embedded image is fetched. Output follows the same rules as handleLink().
	 */
	private
	void
	handleImage()
	throws IOException
	{
		boolean	download_image;
		boolean	url_replaced;
		String	url_string;
		String	url_string_wo_ref;
		String	lower_url_string_wo_ref;
		String	normalized_url_string;
		URL		url;
		//-------------------------------------------------------------//

		normalized_url_string = null;
		url_replaced = false;

		url_string = alphabet_control_characters.clean(getString());

		if	(url_string.length() > 0)
		{
			try
			{
				//-----------------------------------------------------//
				// Make a normalized url (from the current base-url and
				// the referenced url) and get the direct url-string.
				//-----------------------------------------------------//
				url = buildNormalizedURL(getBaseURL(),url_string);

				url_string_wo_ref =
					getURLString(
						url,		// url
						true,		// include_filename
						false,		// include_reference
						false);		// include_query_string

				lower_url_string_wo_ref = url_string_wo_ref.toLowerCase();

				normalized_url_string =
					getURLString(
						url,		// url
						true,		// include_filename
						true,		// include_reference
						true);		// include_query_string

				//-----------------------------------------------------//
				// Get the image if:
				//		- our recursion level isn't deeper than the
				//		max-recursion-depth - or we are on the level
				//		of the current page (and we're allowed to get
				//		images on that level or below).
				//		If the max recursion depth is set to "-1", we
				//		have no restrictions regarding the recursion-depth).
				//
				//		- it passes the regexp filter.
				//
				//		- on the same host and port: it's under the
				//		base-url-path or images outside the hierarchy
				//		are allowed. On another host: remote images
				//		are allowed.
				//
				//		- it passes the save-types filter.
				//-----------------------------------------------------//
				download_image =
					((Main.sucker.max_recursion_depth == -1) || (m_recursion_level < Main.sucker.max_recursion_depth)) ||
					(	(m_recursion_level == Main.sucker.max_recursion_depth) &&
						Main.sucker.consider_images_on_same_level_as_page);

				// Unlike links, the depth test above also admits images one level past the maximum
				// when consider_images_on_same_level_as_page is set. With max depth 3, images on a
				// level-3 page qualify.
				if	(download_image)
				{
					// For images the regexp filter runs before the host checks.
					download_image =
						Main.sucker.matchesRegexpFilter(normalized_url_string);
				}

				if	(download_image)
				{
					if	(Main.sucker.save_embedded_images)
					{
						if	(	url.getHost().equals(Main.sucker.base_url_host) &&
								url.getPort() == Main.sucker.base_url_port
							)
						{
							//----------------------------------------//
							// Same host and port.
							//----------------------------------------//
							download_image =
								Main.sucker.save_images_not_in_hierarchy ||
								url_string_wo_ref.startsWith(Main.sucker.base_url_path_string);
						}
						else
						{
							//----------------------------------------//
							// Another host and/or port.
							//----------------------------------------//
							download_image =
								Main.sucker.save_remote_images;
						}
					}
					else
					{
						// With embedded images off, no image is ever fetched, whatever the other
						// settings.
						download_image = false;
					}
				}

				if	(download_image)
				{
					download_image =
						Main.sucker.matchesSaveTypesFilter(lower_url_string_wo_ref);
				}

				if	(download_image)
				{
					//----------------------------------------------------//
					// Create the parser for the image (not parsed,
					// not waited for).
					//----------------------------------------------------//
					try
					{
						url_replaced =
							Main.sucker.createParserForPage(
								url,							// url
								getPageURL().toString(),		// ref_url_string
								normalized_url_string,			// url_string
								url_string_wo_ref,				// url_string_wo_ref
								false,							// is_html
								this,							// calling_parser
								false);							// in_parse_page
					}
					catch	(ThreadDeath stop)	{ throw stop; }
					catch	(Throwable unknown)
					{
						Main.sucker.doUnexpectedError(unknown);

						if	(out_stream != null)
						{
							out_stream.writeBytes('"'+normalized_url_string+'"');
						}
						return;
					}
				}
			}
			catch	(MalformedURLException malformed)
			{
				Main.sucker.logError(
					"Malformed URL: \"" +
					url_string +
					"\" (referenced from \""+
					getPageURL().toString()+
					"\")");

				Main.sucker.incrementTotalErrors();

				if	(out_stream != null)
				{
					out_stream.writeBytes('"'+url_string+'"');
				}
				return;
			}
		}

		if	(	(out_stream != null) &&
				url_replaced == false
			)
		{
			if	(normalized_url_string != null)
			{
				out_stream.
					writeBytes('"'+
						normalized_url_string+
						'"');
			}
			else
			{
				out_stream.writeBytes('"'+url_string+'"');
			}
		}
	}

}
