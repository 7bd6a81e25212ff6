package jfr.html;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import jfr.list.GenericLink;
import jfr.util.Aborter;
import jfr.util.Alphabet;
import jfr.util.AlphabetException;
import jfr.util.FileSet;
import jfr.util.ModifiableInteger;
import jfr.util.StackInputStream;
import jfr.util.StringUtils;
import jfr.util.UserAbortException;

/**
 * Common abstract superclass for a web page parser.
 * 
 */
public abstract class Parser extends GenericLink {
	// keyword types
	public static final byte KW_UNKNOWN = 0;
	public static final byte KW_A = 1;
	public static final byte KW_HREF = 2;
	public static final byte KW_NAME = 3;
	public static final byte KW_IMG = 4;
	public static final byte KW_SRC = 5;
	public static final byte KW_AREA = 6;
	public static final byte KW_BODY = 7;
	public static final byte KW_BACKGROUND = 8;
	public static final byte KW_FRAME = 9;
	public static final byte KW_BASE = 10;
	public static final byte KW_STRING = 50;
	public static final byte KW_EQUALS = 60;
	public static final byte KW_NUMSYMBOL = 61;
	public static final byte KW_TAG_END = 62;
	public static final byte KW_EOF = 70;

	protected InputStream page_stream;
	protected StackInputStream in_stream;
	protected DataOutputStream out_stream;

	protected URL page_url;
	protected URL base_url;
	protected String referencing_url_string;
	protected String[] page_default_names;

	/**
	 * Get the local file to which the page is saved.
	 */
	public File getSaveFile(){
		return save_file;
	}

	/**
	 * Get the outcome of saving the page. It is true only when the page would be saved, but already exist, and the
	 * saving was not canceled.
	 */
	public boolean getSavePageFlag(){
		return save_page;
	}

	public URL getPageURL(){ return page_url; }

	public URL getBaseURL(){ return base_url; }

	public String getReferencingURLString(){ return referencing_url_string; }

	public int getRecursionLevel(){ return m_recursion_level; }


	/**
	 * This methods is invoked by the HTML parser for each tag encountered in the HTML file. The actions done for each
	 * tag depends really on the type of parsing done.
	 *
	 * @param kw
	 *            the keyword encountered
	 * @exception IOException
	 *                Most implementations will throw an IOException when there is a problem with an input/output file.
	 */
	protected abstract void tagAction(Keyword kw) throws IOException, UserAbortException;

	/**
	 * Parses the document set up by the constructor, and writes the output document (if it exists) to the save file.
	 * The algorithm is the following: write out all text not part of a tag directly to the output document. For each
	 * tag encountered call tagAction( kw ) where kw is the keyword of the tag (can be KW_UNKNOWN if it is
	 * unidentifiable.)
	 *
	 * @exception ParserException
	 *                This is thrown when any of the necessary streams or files cannot be opened, or other problems
	 *                occur.
	 */
	public void parseDoc() throws ParserHostNotFound, ParserPageNotFound, ParserAuthorizationErr, ParserProblem, IOException, UserAbortException{
		String errstr_input_stream_open = "Could not open the input stream";
		String errstr_output_stream_open = "Could not open the output disk file";
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		page_stream = null;

		try{
			String url_path = getPageURL().getFile();

			try{
				if((page_stream = openPageStream()) == null)
					throw new ParserProblem(errstr_input_stream_open);

			}catch(java.io.FileNotFoundException io_error){}
			catch(java.net.UnknownHostException io_error){
				throw new ParserHostNotFound(getPageURL().toString());
			}

			// if not successful, check if the path ends with a default page name; if it does,
			// try to retrieve the directory itself
			if(page_stream == null){
				//is url_path a directory? look the end for the default name section
				int used_default_name_index = -1;
				for(int i = 0; i < page_default_names.length; i++){
					if(url_path.endsWith("/" + page_default_names[i])){
						used_default_name_index = i;
						break;
					}
				}
				if(used_default_name_index == -1)
					throw new ParserPageNotFound(getPageURL().toString());

				url_path = url_path.substring(0, url_path.length() - page_default_names[used_default_name_index].length());
				this.page_url = this.base_url = new URL(this.getPageURL(), url_path);

				try{
					if((page_stream = openPageStream()) == null)
						throw new ParserProblem(errstr_input_stream_open);
				}catch(java.io.FileNotFoundException e3){
					throw new ParserPageNotFound(getPageURL().toString());
				}
			}

			if(save_page){
				if((fos = new FileOutputStream(save_file)) == null
						|| (bos = new BufferedOutputStream(fos, output_buffer_size)) == null
						|| (out_stream = new DataOutputStream(bos)) == null)
					throw new ParserProblem(errstr_output_stream_open);
			}else
				out_stream = null;

			// parse the file
			if(parse_page == false){
				// simply copy all bytes to the output file
				if(out_stream != null){
					int i;

					byte[] buffer = new byte[input_buffer_size];
					while((i = page_stream.read(buffer)) != -1){
						out_stream.write(buffer, 0, i);
						if((aborter != null) && aborter.abortRequested())
							throw new UserAbortException();
					}
				}
			}else{
				in_stream = new StackInputStream(new BufferedInputStream(page_stream, input_buffer_size));

				while(alphabet_not_tag_start.skip(in_stream, out_stream) != -1){
					if(in_stream.read() == -1)
						break;
					this.parseTag();

					if((aborter != null) && aborter.abortRequested())
						throw new UserAbortException();
				}
			}
		}finally{
			if(in_stream != null){
				in_stream.close();
				in_stream = null;
				page_stream = null;
			}else if(page_stream != null){
				page_stream.close();
				page_stream = null;
			}

			if(out_stream != null){
				out_stream.close();
				out_stream = null;
			}

			if(bos != null){
				bos.close();
				bos = null;
			}

			if(fos != null){
				fos.close();
				fos = null;
			}

			if(save_page)
				m_files_in_use.remove(save_file);
		}
	}

	/**
	 * Opens the page's input stream. A server that refuses access (HTTP 401 or 403) gives ParserAuthorizationErr.
	 */
	private InputStream openPageStream() throws IOException, ParserAuthorizationErr{
		URLConnection connection = getPageURL().openConnection();
		if(connection instanceof HttpURLConnection){
			int code = ((HttpURLConnection) connection).getResponseCode();
			if(code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN)
				throw new ParserAuthorizationErr(getPageURL().toString());
		}
		return connection.getInputStream();
	}

	/**
	 * This method is called immediately after the tag delimiter '<' has been read from the input file. Comments are
	 * copied to the output as they are; a BASE tag updates the base URL and is not copied; any other tag has '<' and
	 * its keyword written to the output and is handed to tagAction().
	 * 
	 * @exception IOException
	 *                gets passed when an IO error occurs.
	 */
	protected void parseTag() throws IOException, UserAbortException{
		if(in_stream.peek() == '!'){
			// check if it's a comment
			int c1, c2, c3;

			// remove the '!'
			if(in_stream.read() == -1)
				return;

			c1 = in_stream.read();
			c2 = in_stream.read();

			if((c1 == '-') && (c2 == '-')){
				// entering comment, find end
				if(out_stream != null)
					out_stream.writeBytes("<!--");

				while(alphabet_not_dash.skip(in_stream, out_stream) != -1){
					c1 = in_stream.read(); // c1 now should be '-'
					c2 = in_stream.read();
					c3 = in_stream.read();

					if((c1 == '-') && (c2 == '-') && (c3 == '>')){
						// found ending of comment
						if(out_stream != null)
							out_stream.writeBytes("-->");
						return;
					}else{
						// in comment, push back 2 last chars
						in_stream.pushBack(c3);
						in_stream.pushBack(c2);

						if(out_stream != null)
							out_stream.writeByte(c1);

					}
				}
				// comment wasn't terminated properly
				return;
			}else{
				// push back the ! and the two characters (incorrect syntax)
				in_stream.pushBack(c2);
				in_stream.pushBack(c1);
				in_stream.pushBack('!');
			}
		}

		Keyword kw = getKeyword(false);

		switch(kw.getKind()){
			case KW_EOF:
				if(out_stream != null)
					out_stream.writeByte('<');
				break;
			case KW_TAG_END:
				if(out_stream != null)
					out_stream.writeBytes("<>");
				break;
			case KW_BASE:
				if(this.findKeywordsInTag(KW_HREF, KW_EQUALS, false)){
					String base_string = getString();

					base_string = alphabet_control_characters.clean(base_string);

					try{
						this.base_url = new URL(base_string);
					}catch(java.net.MalformedURLException e){}
					this.skipToEndOfTag(false);
				}
				break;
			default:
				if(out_stream != null)
					out_stream.writeBytes('<' + kw.toString());
				this.tagAction(kw);
		}
	}

	/**
	 * This method parses in the input stream up to the tag closing bracket '>'. All input is copied to the output if
	 * write_to_output is true and the output exists.
	 * 
	 * @exception IOException
	 *                thrown on any IO errors when reading starts.
	 */
	protected void skipToEndOfTag(boolean write_to_output) throws IOException{
		// Skips to the next '>' or quote; quoted strings are skipped as a whole.

		DataOutputStream local_out_stream = write_to_output ? out_stream : null;

		for(;;){
			if(alphabet_not_tag_end_or_quotes.skip(in_stream, local_out_stream) == -1)
				return;

			// now we are either at a quote or at the tag termination

			if(in_stream.peek() == '>'){
				in_stream.read();
				if(local_out_stream != null)
					local_out_stream.write('>');
				return;
			}else{
				// read the leading quote
				in_stream.read();
				if(local_out_stream != null)
					local_out_stream.write('"');

				// read to and including the trailing quote
				Alphabet alpha = dont_allow_gt_in_strings ? alphabet_string_wo_gt : alphabet_string;
				if(alpha.skip(in_stream, local_out_stream) == -1)
					return; // unexpected EOF!

				char c = (char) in_stream.read();
				if(local_out_stream != null)
					local_out_stream.writeByte(c);

				// if we found the closing bracket return, else continue skipping
				if(c == '>')
					return;
			}
		}
	}

	/**
	 * Returns the keyword represented by the next string in the input sequence. The returned Keyword's kind is
	 * determined by the following process: skip whitespace, check first character, Peek the next character: if it is an
	 * alphanumeric character read until a space or illegal character is found. Otherwise just read one character.
	 * 
	 * @exception IOException
	 *                thrown when an IO error occurs.
	 */
	protected Keyword getKeyword(boolean write_to_output) throws IOException{
		String keyword_string;

		DataOutputStream local_out_stream = write_to_output ? out_stream : null;
		char c;

		/*** Skip whitespace **/
		if(alphabet_whitespace.skip(in_stream, local_out_stream) == -1)
			return new Keyword(KW_EOF);

		c = (char) in_stream.peek();

		// strings are returned as whole
		if(c == '"'){
			in_stream.read();
			Keyword kw = new StringKeyword(alphabet_string.span(in_stream, null));
			in_stream.read();

			if(local_out_stream != null)
				local_out_stream.writeBytes('"' + kw.toString() + '"');

			return kw;
		}

		// single non alphabeticals returns the symbol
		if(c == '#'){
			in_stream.read();
			if(local_out_stream != null)
				local_out_stream.write('#');
			return new Keyword(KW_NUMSYMBOL);
		}

		if(c == '='){
			in_stream.read();
			if(local_out_stream != null)
				local_out_stream.write('=');
			return new Keyword(KW_EQUALS);
		}

		if(c == '>'){
			in_stream.read();
			if(local_out_stream != null)
				local_out_stream.write('>');
			return new Keyword(KW_TAG_END);
		}

		// Now lets treat the rest as is read until illegal char is found
		if(!alphabet_keyword.contains(c))
			c = (char) alphabet_not_keyword.skip(in_stream, local_out_stream);

		/*** Try to read in the contents of the keyword **/
		keyword_string = alphabet_keyword.span(in_stream, local_out_stream).toUpperCase();

		if(keyword_string.equals("A"))
			return new Keyword(KW_A);

		if(keyword_string.equals("HREF"))
			return new Keyword(KW_HREF);

		if(keyword_string.equals("NAME"))
			return new Keyword(KW_NAME);

		if(keyword_string.equals("IMG"))
			return new Keyword(KW_IMG);

		if(keyword_string.equals("SRC"))
			return new Keyword(KW_SRC);

		if(keyword_string.equals("AREA"))
			return new Keyword(KW_AREA);

		if(keyword_string.equals("BODY"))
			return new Keyword(KW_BODY);

		if(keyword_string.equals("BACKGROUND"))
			return new Keyword(KW_BACKGROUND);

		if(keyword_string.equals("FRAME"))
			return new Keyword(KW_FRAME);

		if(keyword_string.equals("BASE"))
			return new Keyword(KW_BASE);

		return new Keyword(KW_UNKNOWN, keyword_string);
	}

	/**
	 * Reads in a sequence of keywords in the input sequence until the first keyword, directly followed by the second
	 * one, is found. If the tag termination character '>' or the end of input is read, then the method returns false.
	 * 
	 * @param kind_first
	 *            For finding the first keyword; if it is KW_UNKNOWN, the method returns true at once.
	 * @param kind_second
	 *            For finding the second keyword that must directly follow the first keyword; if it is KW_UNKNOWN, only
	 *            the first keyword is searched.
	 * @exception IOException
	 *                thrown when any problems occur during the reading.
	 */
	protected boolean findKeywordsInTag(int kind_first, int kind_second, boolean write_to_output) throws IOException{
		if(kind_first == KW_UNKNOWN)
			return true;

		for(;;){
			Keyword kw = getKeyword(write_to_output);
			int kw_kind = kw.getKind();

			if((kw_kind == KW_EOF) || (kw_kind == KW_TAG_END))
				return false;

			if(kw_kind == kind_first){
				if(kind_second == KW_UNKNOWN)
					return true;

				kw = getKeyword(write_to_output);
				kw_kind = kw.getKind();
				if((kw_kind == KW_EOF) || (kw_kind == KW_TAG_END))
					return false;

				if(kw_kind == kind_second)
					return true;
			}
		}
	}

	/**
	 * Gets the next string in the input stream as a String. If it starts with the quote symbol '"', the string is
	 * assumed to be quoted and the string is read to and including the terminating quote. A quoted string may contain
	 * whitespace.
	 * 
	 * An unquoted string is read up to the tag terminating bracket '>' or to the first unquoted whitespace character.
	 */
	protected String getString() throws IOException{
		String s;

		alphabet_whitespace.skip(in_stream, out_stream);

		if(in_stream.peek() == '"'){
			Alphabet alpha = dont_allow_gt_in_strings ? alphabet_string_wo_gt : alphabet_string;
			in_stream.read();

			alphabet_whitespace.skip(in_stream, out_stream);
			s = alpha.span(in_stream, null);
			if(in_stream.peek() == '"')
				in_stream.read(); // closing '"'

			// there can be whitespace before the closing quote
			s = alphabet_whitespace.trimRight(s);

		}else
			s = alphabet_not_tag_end_or_whitespace.span(in_stream, null);

		return s;
	}

	/**
	 * Writes out, quoted, the relative path (using the string '../') from the parent directory of the save file to the
	 * argument file, followed by the optional reference. If two files have the same parent directory, the function
	 * simply writes the file name of the argument file.
	 * 
	 * @param file
	 *            Local file location for the URL item.
	 * @param reference
	 *            Reference within the page, or null.
	 */
	public void writeRelativeLocalURL(File file, String reference) throws IOException{

		if(out_stream != null){
			String file_string = getRelativeFilePath(file, save_file);

			out_stream.writeBytes('"' + file_string);
			if(reference != null)
				out_stream.writeBytes('#' + reference);
			out_stream.writeByte('"');
		}
	}

	// ///////////////// STATIC UTILITY FUNCTIONS ////////////////////////////

	/**
	 * This methods checks a url string for some problems and returns a normalized URL: trailing and doubled '/' are
	 * removed, and a '/' is appended when the last path part has no dot or is "..".
	 * 
	 * @param in_base_url
	 *            Page url; url_string, if absolute, takes precedence!
	 * @param url_string
	 *            URL to be transformed.
	 */
	public static URL buildNormalizedURL(URL in_base_url, String url_string) throws MalformedURLException{
		/*** Combine base url with string **/
		URL url = new URL(in_base_url, url_string);

		/*** Parse url for main parts **/
		String path_string = url.getFile();
		String ref_string = url.getRef();
		String query_string = null;

		/*** Set query part aside **/
		int question_mark_index = path_string.indexOf('?');

		if(question_mark_index >= 0){
			query_string = path_string.substring(question_mark_index);
			if(ref_string != null){
				query_string += '#' + ref_string;
				ref_string = null;
			}
			path_string = question_mark_index == 0 ? "" : path_string.substring(0, question_mark_index);
		}

		/*** Remove trailing '/' symbols **/
		StringBuffer path = new StringBuffer(path_string);
		int path_length = path.length();
		while((path_length > 0) && (path.charAt(path_length - 1) == '/')){
			path_length--;
			path.setLength(path_length);
		}

		/*** Remove multiple '/' symbols in the middle **/
		path_string = path.toString();
		int slash_index;
		while((slash_index = path_string.indexOf("//")) >= 0)
			path_string = path_string.substring(0, slash_index) + path_string.substring(slash_index + 1);

		/*** Treat the last part as a directory if it has no dot **/
		slash_index = path_string.lastIndexOf('/');
		String file_string;

		if(slash_index >= 0)
			file_string = path_string.substring(slash_index + 1);
		else
			file_string = path_string;

		// check if dot exists in the last token
		if(file_string.equals("..") || file_string.indexOf('.') < 0)
			path_string += '/';

		/*** Add back query and ref parts if any **/
		if(ref_string != null)
			path_string += '#' + ref_string;
		else if(query_string != null)
			path_string += query_string;

		return new URL(url, path_string);
	}

	/**
	 * This method returns a URL with a default file name added, if the url ends with '/' and one of the default pages
	 * can be opened. Otherwise the url is returned unchanged.
	 * 
	 * @param url
	 *            URL to be transformed.
	 * @param default_names
	 *            Default page names in the order of priority.
	 */
	public static URL addDefaultNameToURL(URL url, String[] default_names) throws MalformedURLException{
		if(default_names == null)
			return url;
		String path_string, file_path_string = null;

		path_string = url.getFile();
		if(!path_string.endsWith("/")){
			return url;
		}

		/*** Parse url for main parts **/
		String ref_string = url.getRef();
		String query_string = null;

		/*** Set query part aside **/
		int question_mark_index = path_string.indexOf('?');

		if(question_mark_index >= 0){
			query_string = path_string.substring(question_mark_index);
			if(ref_string != null){
				query_string += '#' + ref_string;
				ref_string = null;
			}

			path_string = question_mark_index == 0 ? "" : path_string.substring(0, question_mark_index);
		}

		/*** Add each default file name part **/
		URL file_URL = null;
		InputStream in_stream = null;

		for(int i = 0; (in_stream == null) && (i < default_names.length); i++){
			file_path_string = path_string + default_names[i];
			file_URL = new URL(url, file_path_string);
			try{
				in_stream = file_URL.openStream(); // exceptions thrown on error
			}catch(java.io.FileNotFoundException io_error){}
			catch(java.io.IOException io_error){}
		}

		if(in_stream != null){
			path_string = file_path_string; // takes the last value
			try{
				in_stream.close();
			}catch(IOException e){}

			/*** Add back query and ref parts if any **/
			if(ref_string != null)
				path_string += '#' + ref_string;
			else if(query_string != null)
				path_string += query_string;

			return new URL(url, path_string);
		}else
			return url;
	}

	/**
	 * Returns an URL string equivalent to the argument URL. Essentially this is the same as u.toString(), but this
	 * method gives more flexibility, because the following parts of a URL can be tuned: name of the document, reference
	 * in the document, and query.
	 */
	public static String getURLString(URL u, boolean include_filename, boolean include_reference,
			boolean include_query_string){
		String result = u.getProtocol() + ":";
		String host = u.getHost();
		int port = u.getPort();
		String complete_path = u.getFile();
		String reference = u.getRef();
		String query_string = null;

		/*** Set query part aside **/
		int question_mark_index = complete_path.indexOf('?');

		if(question_mark_index >= 0){
			query_string = complete_path.substring(question_mark_index);
			if(reference != null){
				query_string += '#' + reference;
				reference = null;
			}
			complete_path = question_mark_index == 0 ? "" : complete_path.substring(0, question_mark_index);
		}

		/*** Build the string representing the URL **/
		if(host != null && host.length() > 0){
			result += "//" + host;
			if(port != -1){
				result += ":" + port;
			}
		}

		if(include_filename){
			result += complete_path;
		}else{
			// cut to the last slash
			int slash_index = complete_path.lastIndexOf('/');
			if(slash_index >= 0)
				result += complete_path.substring(0, slash_index + 1);
			else
				result += '/';
		}

		if(include_reference && reference != null)
			result += '#' + reference;
		else if(include_query_string && query_string != null)
			result += query_string;

		return result;
	}


	/*--------------------------------------------------------------*//**
	 * Returns a normalized relative path between the parent directories of two files.
	 */
	public static String getRelativeFilePath(File file, File base){

		String file_parent = file.getParent();
		String base_parent = base.getParent();
		int common_part_length = 0;
		StringBuffer relative_path = new StringBuffer();
		String[] file_dirs = null;
		String[] base_dirs = null;

		if(file_parent != null)
			file_dirs = StringUtils.tokenizeString(file_parent, File.separatorChar);

		if(base_parent != null)
			base_dirs = StringUtils.tokenizeString(base_parent, File.separatorChar);

		/*** Count the length of the common part of the two directory paths **/
		if((file_parent != null) && (base_parent != null)){
			int min_dirs_length = Math.min(file_dirs.length, base_dirs.length);
			for(int i = 0; i < min_dirs_length; i++){
				if(file_dirs[i].equals(base_dirs[i]))
					common_part_length++;
				else
					break;
			}
		}

		/*** First, append the different part of the file's parent directory **/
		if(file_dirs != null){
			for(int i = common_part_length; i < file_dirs.length; i++){
				relative_path.append(file_dirs[i]);
				relative_path.append('/');
			}
		}
		/*** Construct "up-directory symbols" for the base's parent directory, and insert it **/
		if(base_dirs != null){
			for(int i = common_part_length; i < base_dirs.length; i++)
				relative_path.insert(0, "../");
		}

		relative_path.append(file.getName());

		return relative_path.toString();
	}


	protected boolean save_page;
	protected boolean parse_page;
	protected boolean dont_allow_gt_in_strings; /* '>' is not allowed to be inside quoted strings */

	protected File save_file;
	protected String save_base_dir_string;
	protected FileSet m_files_in_use;
	public static FileAccessor file_accessor = new FileAccessor();

	protected Aborter aborter;
	protected int m_recursion_level;

	protected int input_buffer_size = 20480;
	protected int output_buffer_size = 20480;

	// The following alphabets are used in finding parts of the HTML page and are non-local because they are rather
	// static.
	protected static Alphabet alphabet_whitespace;
	protected static Alphabet alphabet_keyword;
	protected static Alphabet alphabet_not_keyword;
	protected static Alphabet alphabet_string;
	protected static Alphabet alphabet_string_wo_gt;
	protected static Alphabet alphabet_not_tag_start;
	protected static Alphabet alphabet_not_tag_end;
	protected static Alphabet alphabet_not_tag_end_or_quotes;
	protected static Alphabet alphabet_not_tag_end_or_whitespace;
	protected static Alphabet alphabet_not_dash;
	protected static Alphabet alphabet_control_characters;
	protected static Alphabet alphabet_separator;


	/**
	 * Static initialization of various standard alphabets used in the parser.
	 */
	static{
		try{ // Set up Alphabets for use in token detection...

			alphabet_whitespace = new Alphabet(" \t\r\n");
			alphabet_keyword = new Alphabet('A', 'Z');
			alphabet_keyword.add(new Alphabet('a', 'z'));
			alphabet_keyword.add("!/#0123456789");

			alphabet_not_keyword = new Alphabet(alphabet_keyword);
			alphabet_not_keyword.invert();

			alphabet_string = new Alphabet('"');
			alphabet_string.invert();

			alphabet_string_wo_gt = new Alphabet(alphabet_string);
			alphabet_string_wo_gt.sub('>');

			alphabet_not_tag_start = new Alphabet('<');
			alphabet_not_tag_start.invert();

			alphabet_not_tag_end = new Alphabet('>');
			alphabet_not_tag_end.invert();

			alphabet_not_tag_end_or_quotes = new Alphabet(alphabet_not_tag_end);
			alphabet_not_tag_end_or_quotes.sub('"');

			alphabet_not_tag_end_or_whitespace = new Alphabet(alphabet_not_tag_end);
			alphabet_not_tag_end_or_whitespace.sub(alphabet_whitespace);

			alphabet_not_dash = new Alphabet('-');
			alphabet_not_dash.invert();

			alphabet_control_characters = new Alphabet('\u0000', '\u001F');
			
			alphabet_separator = new Alphabet(File.separatorChar);

		}catch(AlphabetException e){
			e.printStackTrace();
			System.exit(1);
		}
	}


	/**
	 * Constructor to create a new parser for the specified html page.
	 * If default_names is null or empty then it is set to "home.html".
	 * 
	 * If in_parse_page is true, then the page is parsed; otherwise 
	 * the document is simply copied to the save location.
	 * 
	 * @param url		Parser local URL. If url ends with '/', then a default
	 *				 	page name is assumed. NOTE: the page and base URLs can change after the creation.
	 * @param ref_url_string	The URL that references this file.
	 * @param default_names	Default page names in the order of priority. 
	 *				  				 Stashed into an instance variable
	 * @param save_dir	String of the base directory for saving the output. This can be
	 * 								null, and then nothing will really be saved.
	 * @param in_parse_page	Flag if parsing the html page.
	 * @param existing_file_strategy	Integer object that will be set to indicate the save_file 
	 * 									alias status. Must be non-null.
	 * @param files_in_use	The set of collector's local disk files presently in use or pending to use. 
	 * 						Used to determine if the save location is available or not. 
	 * @param the_aborter	Abort informer for aborting the operation at user's request. If your don't need this,
	 * 						just pass in "null".
	 * @param in_recursion_level	Recursion level attached to the page from its referrer.
	 * @param in_dont_allow_gt_in_strings	If true, '>' is not allowed inside quoted strings.
	 */
	public Parser(URL url, String ref_url_string, String[] default_names, String save_dir, 
			boolean in_parse_page, ModifiableInteger existing_file_strategy,
			FileSet files_in_use, Aborter the_aborter, int in_recursion_level,
			boolean in_dont_allow_gt_in_strings) throws IOException{

		if(default_names == null || default_names.length == 0 || default_names[0].length() == 0){
			default_names = new String[1];
			default_names[0] = "home.html";
		}

		this.page_url = url;
		this.base_url = page_url;
		this.referencing_url_string = ref_url_string != null ? ref_url_string : "<none>";
		this.page_default_names = default_names;
		this.save_base_dir_string = save_dir;
		this.parse_page = in_parse_page;
		this.aborter = the_aborter;
		this.m_files_in_use = files_in_use;
		this.m_recursion_level = in_recursion_level;
		this.dont_allow_gt_in_strings = in_dont_allow_gt_in_strings;


		if(save_base_dir_string != null){

			String file_as_url = this.getPageURL().getFile();
			String host_as_url = this.getPageURL().getHost();

			if(host_as_url == null || host_as_url.length() == 0){
				if(file_as_url.startsWith("/") && file_as_url.length() > 1)
					file_as_url = file_as_url.substring(1);
			}else{
				if(!file_as_url.startsWith("/"))
					file_as_url = host_as_url + '/' + file_as_url;
				else
					file_as_url = host_as_url + file_as_url;
			}

			if(file_as_url.endsWith("/"))
				file_as_url += default_names[0];

			//transform the file_as_url to local system file specification
			if(File.separatorChar != '/')
				file_as_url = alphabet_separator.clean( file_as_url , 'x');
			file_as_url = file_as_url.replace('/', File.separatorChar);

			File file = file_accessor.adaptFileSpecToLocalSystem(new File(file_as_url));

			File target_file = new File(save_base_dir_string, file.getPath());
			if(!isInsideDirectory(new File(save_base_dir_string, ""), target_file))
				throw new IOException("Save location is outside the save directory: " + target_file.getPath());

			this.save_file = file_accessor.createFile(target_file, existing_file_strategy, files_in_use);
			this.save_page = existing_file_strategy.value == 1;

		}else{
			this.save_file = null;
			existing_file_strategy.value = 2;
			this.save_page = false;
		}
	}

	/**
	 * Tells whether the file lies within the directory, after resolving '..' segments and links.
	 */
	private static boolean isInsideDirectory(File dir, File f) throws IOException{
		String dir_path = dir.getCanonicalPath();
		String file_path = f.getCanonicalPath();
		String prefix = dir_path.endsWith(File.separator) ? dir_path : dir_path + File.separator;
		return file_path.equals(dir_path) || file_path.startsWith(prefix);
	}


}
