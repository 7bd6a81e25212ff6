/*
 * Runs the sucker's analyzePage away from the AWT event thread.
 */
package unnamed;

class
SuckerThread
extends Thread
{

	public void run()
	{
		//----------------------------------------------------------------//
		Main.sucker.analyzePage();
	}

}
