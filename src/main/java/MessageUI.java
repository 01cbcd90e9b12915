import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MessageUI extends Canvas implements CommandListener{
	
	Vector msgs=new Vector();
	
	int midx=0;
	int w,h,fh;
	Font f;
	InputUI inputui=new InputUI();
	String msg;
    NetLayer btnet;
    int x0=0,y0=0;
    Command joinscatter=new Command("Form Scatternet",Command.SCREEN,3);
    Display display;

	public MessageUI(NetLayer btnet,Display display){
		this.btnet=btnet;
		this.display=display;
		addCommand(new Command("Write",Command.SCREEN,1));
		addCommand(new Command("Clear",Command.SCREEN,2));
		addCommand(new Command("List Slaves",Command.SCREEN,2));
		addCommand(new Command("List All",Command.SCREEN,2));
		addCommand(new Command("Back",Command.SCREEN,2));
		addCommand(new Command("Exit",Command.EXIT,1));
		addCommand(joinscatter);
		setCommandListener(this);
	}

        public void clearLog()
        {
            msgs.removeAllElements();
        }

	protected void paint(Graphics g) {
		int y;	
		// The font and screen size are read on the first paint and reused after that.
		if( f==null){
			f=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);
			w=getWidth();
			h=getHeight();
			fh=f.getHeight();
		}
		y=fh;
		g.setColor(255,255,255);
        g.fillRect(0,0,w,h);
		g.setColor(0,0,0);
		
		g.setFont(f);
                 // The whole log is shifted by the scroll offset. Each arrow key moves it 50
                 // pixels.
                 g.translate(-x0,-y0) ;           
		// Drawing starts at message midx, one line per message.
		for(int i=midx; i<msgs.size();i++)
		{
		  Packet p=(Packet)msgs.elementAt(i);
		  String s=p.sender+": "+p.msg;
		  g.drawString(s,0,y,Graphics.LEFT|Graphics.BASELINE);
		  y+=fh;
		}
		
	}
	
    public void keyPressed(int key)
	{
		if (getGameAction(key) == RIGHT) 
	    	x0 += 50;
		  else
		 if (getGameAction(key) == LEFT)
	     	x0 -= 50;
		  else
		 if (getGameAction(key) == UP)
	      	y0 -= 50;
		  else
		 if (getGameAction(key) == DOWN)
	      	y0 += 50;
		  repaint();
	}
	
	public void sendMessage(String s)
	{
		btnet.sendString(NetLayer.SIGNAL_MESSAGE,msg,btnet.bluetoothaddress,s);
		Packet packet=new Packet(NetLayer.SIGNAL_MESSAGE,btnet.localName,msg);
		msgs.addElement(packet);
		display.setCurrent(this);
		repaint();
	}
	
	public void commandAction(Command c,Displayable d)
	{
	  // Commands are told apart by label, so these strings must match the labels in the
	  // constructor exactly.
	  if(c.getLabel().equals("Form Scatternet"))
	  {
		btnet.query();
      }
	  else
	  if(c.getLabel().equals("List Slaves"))
	  {
		btnet.listSlaveAndMaster();
		
 	  }
	  else
	  if(c.getLabel().equals("List All"))
	  {
		btnet.listAllDevices();
          
	  }
	  else
      if(c.getLabel().equals("Write"))
	  {
            display.setCurrent(inputui);
 		inputui.showUI();
      }
      else
      if(c.getLabel().equals("Back"))
      {
	display.setCurrent(Scattercom.instance.profile);
      }		
      else
      if(c.getLabel().equals("Clear"))
      {
	clearLog();
	repaint();
      }
      else
      if(c.getLabel().equals("Exit"))
      {
	Scattercom.instance.destroyApp(true);
	Scattercom.instance.notifyDestroyed();
      }
		
	}
	
    public void toSendUI()
    {
	// The text must be stored before sendUI is called, because sendMessage sends this stored
	// field.
	msg=inputui.getString();
	btnet.sendUI(NetLayer.SIGNAL_MESSAGE);
    }
}
