package unnamed;

import java.awt.Event;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.WindowEvent;

class
MyFrame
extends Frame
{

	MyFrame( String header )
	{
		//--------------------------------------------------------------------//
		super(header);
	}

	MyFrame()
	{
		//--------------------------------------------------------------------//
		super();
	}

	public
	Insets
	insets()
	{
		Insets	r;
		//--------------------------------------------------------------------//
		r = super.insets();
		// On Windows the platform insets are used unchanged. Otherwise each edge gets 15 extra
		// pixels.
		if	(PageSucker.os_type == PageSucker.OS_WINDOWS)
		{
			return(r);
		}
		r.top    += 15;
		r.bottom += 15;
		r.left   += 15;
		r.right  += 15;
		return(r);
	}

	public
	boolean
	handleEvent( Event evt )
	{
		//--------------------------------------------------------------------//
		if	(evt.id == Event.WINDOW_DESTROY)
		{
			// Closing the window ends the whole program, including any running download threads.
			System.exit(0);
		}
		return(false);
	}

	protected
	void
	processWindowEvent( WindowEvent evt )
	{
		//--------------------------------------------------------------------//
		// Once a listener is added (a TextField's input method adds one), the close box no longer
		// reaches handleEvent as WINDOW_DESTROY; it is handed on to it here.
		if	(evt.getID() == WindowEvent.WINDOW_CLOSING)
		{
			handleEvent(new Event(this, Event.WINDOW_DESTROY, null));
		}
		super.processWindowEvent(evt);
	}

}
