/*
 * Holds one token from Parser's keyword kinds: a kind byte plus the text that toString shows for
 * it. One constructor picks fixed text from the kind and the other takes the text from the caller;
 * getKind and toString only read the two fields.
 */
package jfr.html;

public class Keyword {
    private byte m_kind;
    private String m_descriptor;

    public Keyword( byte in_kind ) {
        m_kind = in_kind;
        // Checks the kind against each KW_ constant in turn; a kind that matches none leaves
        // m_descriptor null, so toString then returns null.
        if ( m_kind == Parser.KW_A ) { m_descriptor = "A"; }
        else if ( m_kind == Parser.KW_HREF ) { m_descriptor = "HREF"; }
        else if ( m_kind == Parser.KW_NAME ) { m_descriptor = "NAME"; }
        else if ( m_kind == Parser.KW_IMG ) { m_descriptor = "IMG"; }
        else if ( m_kind == Parser.KW_SRC ) { m_descriptor = "SRC"; }
        else if ( m_kind == Parser.KW_AREA ) { m_descriptor = "AREA"; }
        else if ( m_kind == Parser.KW_BODY ) { m_descriptor = "BODY"; }
        else if ( m_kind == Parser.KW_BACKGROUND ) { m_descriptor = "BACKGROUND"; }
        else if ( m_kind == Parser.KW_FRAME ) { m_descriptor = "FRAME"; }
        else if ( m_kind == Parser.KW_BASE ) { m_descriptor = "BASE"; }
        else if ( m_kind == Parser.KW_STRING ) { m_descriptor = "\"a string\""; }
        else if ( m_kind == Parser.KW_EQUALS ) { m_descriptor = "="; }
        else if ( m_kind == Parser.KW_NUMSYMBOL ) { m_descriptor = "#"; }
        else if ( m_kind == Parser.KW_TAG_END ) { m_descriptor = ">"; }
        else if ( m_kind == Parser.KW_EOF ) { m_descriptor = ""; }
        else if ( m_kind == Parser.KW_UNKNOWN ) { m_descriptor = "???"; }
    }
    /**
     * Stores the caller's descriptor unchanged, so the text need not match the fixed text the kind
     * would give.
     */
    public Keyword( byte in_kind, String in_descriptor ) {
        m_kind = in_kind;
        m_descriptor = in_descriptor;
    }
    public byte getKind() {
        return( m_kind );
    }
    public String toString() {
        return( m_descriptor );
    }
}
