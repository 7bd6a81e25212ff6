package jfr.html;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jfr.util.Alphabet;
import jfr.util.AlphabetException;
import jfr.util.FileSet;
import jfr.util.ModifiableInteger;
import jfr.util.StringUtils;

/**
*  FileAccessor is a class for handling file interactions.
*  It contains a few static variables that are utilities
*  for cleaning up filenames. The majority of methods are dedicated
*  to 'cleaning up' file names -- and basically being some sort of
*  bullshit post office that makes sure that the files are named
*  in a decent, acceptable manner.  There are also methods
*  used for allocating file streams.
*/
public class FileAccessor {
    public static int max_filename_length;
    public static Alphabet alphabet_illegal_characters;
    public static Alphabet alphabet_dot;
    static {
        String os_name = System.getProperty("os.name");
        try {
            if (os_name == null) {
                // With no OS name, the most restrictive length limit is used.
                max_filename_length = 12;
                alphabet_illegal_characters = new Alphabet("\\/:*?\"<>|");
            } else if (os_name.equals("macos") || os_name.equals("Mac OS")) {
                max_filename_length = 31;
                alphabet_illegal_characters = new Alphabet(':');
            } else if (os_name.equals("Windows 95") || os_name.equals("Windows NT")) {
                max_filename_length = 127;
                alphabet_illegal_characters = new Alphabet("\\/:*?\"<>|");
            } else {
                max_filename_length = 12;
                alphabet_illegal_characters = new Alphabet("\\/:*?\"<>|");
            }
            // If building an alphabet fails, the process exits, so the static fields are never
            // left unset.
            alphabet_dot = new Alphabet('.');
        } catch (AlphabetException ae) {
            ae.printStackTrace();
            System.exit(1);
        }
    }

    /**
    *  Prepare the file according to existing_file_strategy:
    *  1 = over write (an empty file is created),
    *  2 = keep an existing file,
    *  3 = cancel (null is returned),
    *  4 / 5 = rename with a revision number as prefix / suffix.
    *  The strategy is updated to reflect what was actually done.
    *  An existing empty file is treated as one that may be over written.
    */
    public synchronized File createFile(
        File file,
        ModifiableInteger existing_file_strategy,
        FileSet files_in_use) throws IOException {

        //Create directories if necessary; a bare file name has no parent to create
        if ( file.getParent() != null ) { new File(file.getParent()).mkdirs(); }

        // Deal with existing files
        if ( file.exists() ) {

            // Over writing yields to keeping when this run has already claimed the file, so a file
            // written earlier in the run is never truncated.
            if (existing_file_strategy.value == 1) {
                if ( files_in_use.contains( file ) ) {
                    existing_file_strategy.value = 2;
                } else {
                    existing_file_strategy.value = 1;
                }
            } else if (existing_file_strategy.value == 2) {
                // An empty file may be over written unless it is already in use
                if ( file.length() == 0 ) {
                    if ( files_in_use.contains( file ) ) {
                        existing_file_strategy.value = 2;
                    } else {
                        existing_file_strategy.value = 1;
                    }
                }
            } else if ( existing_file_strategy.value == 3 ) {
                // Strategy 3 leaves the value at 3, so no empty file is written and null is
                // returned.
                file = null;
            } else if ( existing_file_strategy.value == 4 ) {
                file = bumpRevise( file, true );
                // A renamed file does not exist yet, so it is created and claimed as in over
                // writing.
                existing_file_strategy.value = 1;
            } else if ( existing_file_strategy.value == 5 ) {
                file = bumpRevise( file, false );
                existing_file_strategy.value = 1;
            }

        } else {
            // A file that does not exist yet is always created, whatever strategy was asked for.
            existing_file_strategy.value = 1;
        }

        // Create an empty file
        if ( existing_file_strategy.value == 1 ) {
            // The file is claimed before it is written, so a later call for the same file in this
            // run is turned into a keep.
            files_in_use.add( file );
            FileOutputStream fos = new FileOutputStream( file );
            fos.close(); // write an empty file, just in case.
        }

        return( file );
    }

    /**
    *  Find a file name that does not exist yet (renaming, as necessary).
    */
    private synchronized File bumpRevise( File original_file, boolean prefix ) {

        // A missing file keeps its name with no revision number.
        if ( !original_file.exists() ) { return( original_file ); }

        // If it exists, then bump up the revision stamp on the file name
        int index = 0;
        String name = original_file.getName();
        String parent = original_file.getParent();
        int dot_index = name.lastIndexOf( '.' );
        String extension = dot_index == -1 ? "" : name.substring( dot_index );
        String root = dot_index == -1 ? name : name.substring( 0, dot_index );

        File candidate = original_file;
        String new_name;
        String[] name_parts = new String[2];

        // Index starts at 0 and rises by one per taken name. Each try is built again from the
        // original root and extension, so cuts never pile up across passes.
        while ( candidate.exists() ) {

            if ( prefix ) {
                String number = index + "~";
                new_name = number + name;
                if ( new_name.length() > max_filename_length ) {
                    name_parts[0] = root;
                    name_parts[1] = extension;
                    // The overshoot counts the "N~" prefix, so the root is cut by the prefix
                    // length. Example with max 12: "0~report.html" is 13 chars, so the root
                    // becomes "repor" and the name "0~repor.html".
                    this.shortenFileName( new_name.length(), name_parts );
                    new_name = number + name_parts[0] + name_parts[1];
                }
            } else {
                String number = "~" + index;

                new_name = root + number + extension;
                if ( new_name.length() > max_filename_length ) {

                    name_parts[0] = root;
                    name_parts[1] = extension;
                    this.shortenFileName( new_name.length(), name_parts );
                    new_name = name_parts[0] + number + name_parts[1];

                }
            }
            candidate = new File( parent, new_name );
            index++;
        }

        return( candidate );
    }

    /**
    *  To the current object, a file can just be a string-list
    *  of path elements that defines the file.
    *
    *  In addition to the actual filename, this can also be
    *  true of any of the folders in the 'file'.
    *
    *  So, we just go through all of the folder names, and the filename,
    *  apply a 'clean', shorten names that are too long,
    *  and then reconstruct the file.
    */
    public File adaptFileSpecToLocalSystem( File file ) {

        String filename = file.getName();
        String path = file.getParent();

        // Fix the folders
        String[] path_elements = StringUtils.tokenizeString( path, File.separatorChar );
        StringBuffer path_buffer = new StringBuffer();
        for ( int i = 0; i < path_elements.length; i++ ) {
            if ( path_elements[i].length() > 0 ) {
                path_elements[i] = alphabet_illegal_characters.clean( path_elements[i] );
                // A folder name that becomes empty after cleaning, or is ".", gets a fixed
                // placeholder. Empty elements from doubled or leading separators stay empty, so
                // the separators are kept.
                if ( path_elements[i].length() == 0 || path_elements[i].equals(".") ) {
                    path_elements[i] = "untitled";
                }
            }
            // Folder names are cut from the end with no extension handling, unlike the filename
            // below.
            if ( path_elements[i].length() > max_filename_length ) {
                path_elements[i] = path_elements[i].substring( 0, max_filename_length );
            }

            path_buffer.append( path_elements[i] );
            if ( i < (path_elements.length - 1) ) {
                path_buffer.append( File.separatorChar );
            }
        }
        path = path_buffer.toString();

        // Fix the filename
        filename = alphabet_illegal_characters.clean( filename, 'x' );
        if ( filename.length() > max_filename_length ) {

            String[] name_parts = new String[2];

            // The extension is taken from the last dot, so "a.tar.gz" keeps ".gz".
            int dot_index = filename.lastIndexOf('.');
            name_parts[1] = dot_index == -1 ? "" : filename.substring( dot_index );
            name_parts[0] = dot_index == -1 ? filename : filename.substring( 0, dot_index );
            this.shortenFileName( filename.length(), name_parts );

            filename = name_parts[0] + name_parts[1];
        }

        return( new File( path, filename ) );
    }

    /**
    *  Shorten the root (name_parts[0]) and, if needed, the extension
    *  (name_parts[1]) so that the name fits max_filename_length.
    */
    private void shortenFileName( int original_length, String[] name_parts ) {
        if ( original_length <= max_filename_length ) { return; }

        // Overshoot is taken from the root first. Example with max 12: a 15-char name gives
        // subtract_length 3, so root "abcdefghij" becomes "abcdefg".
        int subtract_length = original_length - this.max_filename_length;
        if ( name_parts[0].length() > subtract_length ) {
            name_parts[0] = name_parts[0].substring( 0, name_parts[0].length() - subtract_length );
        } else {
            // A root no longer than the overshoot is dropped entirely and the extension is cut
            // instead, so the name can end up as just a clipped extension or as empty.
            name_parts[0] = "";
            if ( name_parts[1].length() > subtract_length ) {
                name_parts[1] = name_parts[1].substring( 0, name_parts[1].length() - subtract_length );
            } else {
                name_parts[1] = "";
            }
        }
    }

}
