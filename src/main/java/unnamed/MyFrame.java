package unnamed;

import java.awt.Event;
import java.awt.Frame;
import java.awt.Insets;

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
		// For os_type 2 the platform insets are used unchanged. Otherwise each edge gets 15 extra
		// pixels.
		if	(PageSucker.os_type == 2)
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

}
