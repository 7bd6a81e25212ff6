package jfr.html;

/**
 * A token for an HTML tag, attribute or punctuation, made of a numeric kind and the text used when
 * it is printed.
 */
public class Keyword {
    private byte m_kind;
    private String m_descriptor;

    public Keyword( byte in_kind ) {
        m_kind = in_kind;
        // A kind outside the listed values leaves the descriptor null, so toString returns null.
        if ( m_kind == 1 ) { m_descriptor = "A"; }
        else if ( m_kind == 2 ) { m_descriptor = "HREF"; }
        else if ( m_kind == 3 ) { m_descriptor = "NAME"; }
        else if ( m_kind == 4 ) { m_descriptor = "IMG"; }
        else if ( m_kind == 5 ) { m_descriptor = "SRC"; }
        else if ( m_kind == 6 ) { m_descriptor = "AREA"; }
        else if ( m_kind == 7 ) { m_descriptor = "BODY"; }
        else if ( m_kind == 8 ) { m_descriptor = "BACKGROUND"; }
        else if ( m_kind == 9 ) { m_descriptor = "FRAME"; }
        else if ( m_kind == 10 ) { m_descriptor = "BASE"; }
        else if ( m_kind == 50 ) { m_descriptor = "\"a string\""; }
        else if ( m_kind == 60 ) { m_descriptor = "="; }
        else if ( m_kind == 61 ) { m_descriptor = "#"; }
        else if ( m_kind == 62 ) { m_descriptor = ">"; }
        else if ( m_kind == 70 ) { m_descriptor = ""; }
        else if ( m_kind == 0 ) { m_descriptor = "???"; }
    }
    /**
     * This constructor takes the descriptor as given, with no check against the kind.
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
