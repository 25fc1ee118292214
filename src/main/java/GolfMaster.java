/*
 * Shows the game canvas when the app starts and runs it as the game loop on its own thread,
 * exiting if that thread cannot start.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GolfMaster extends MIDlet {

	Display display;
	GolfCanvas canvas; // our GUI is a canvas

	public GolfMaster()  //constructor
	{
		canvas = new GolfCanvas(this);  
		display=Display.getDisplay(this);
	}

	public void startApp() 
	{
		display.setCurrent(canvas);
		try
		{ Thread gameloop=new Thread(canvas);
		  gameloop.start(); }
			catch(Error e)
			{  destroyApp(false);
			   notifyDestroyed(); 
			}
	}

	protected void pauseApp() {}

	protected void destroyApp(boolean unconditional)
	{ 
		 notifyDestroyed();
		 display.setCurrent(null);
	}
}
