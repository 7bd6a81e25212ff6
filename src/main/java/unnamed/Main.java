/*
 * Creates the PageSucker that the other classes reach through Main.sucker.
 */
package unnamed;

public
class
Main
{

	static public PageSucker sucker;

	static public
	void
	main( String args[] )
	{
		//--------------------------------------------------------------------//
		sucker = new PageSucker();
	}

}
