/*
 * Runs a phone hardware tester with a main menu form and one test screen per command: colour
 * fills, character rendering, vibration, backlight flashing and a bundled wave sound. Every
 * command on every screen goes to commandAction, which builds the chosen test screen or acts on
 * that screen's buttons. Screens are shared through the display field, which startApp sets, so no
 * test can run before startApp. Each test's Exit button leads back to the main form.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class BMDPhoneTester extends MIDlet  implements CommandListener, PlayerListener {
    public Form form;
    public Display display;
    /**
     * Only slots 0 to 5 are filled: slot 0 is the main Exit command and slots 1 to 5 open the five
     * tests.
     */
    private final Command[] but=new Command[100];
    /**
     * These hold the buttons of the current test screen and are replaced each time a test screen
     * is built.
     */
    private Command exitTest,butVib,butLig,butSnd;
    public BMDPhoneTester() {
        form=new Form("BMDPhoneTester");
        // The main form carries a welcome text and a feedback note, with the test commands added
        // below.
        form.append("Welcome!\n\n*Thanks for using BMD Phone Tester*\nTo test just select the desired option from the command menu!");
        form.append("\nFor any suggestion please write to feedback@mail.example.");
        but[1]=new Command("Test Colors",Command.OK, 1);
        form.addCommand(but[1]);
        but[2]=new Command("Test Characters",Command.OK, 1);
        form.addCommand(but[2]);
        but[3]=new Command("Test Vibration",Command.OK, 1);
        form.addCommand(but[3]);
        but[4]=new Command("Test BackLight",Command.OK, 1);
        form.addCommand(but[4]);
        but[5]=new Command("Test Sounds",Command.OK, 1);
        form.addCommand(but[5]);
        but[0]=new Command("Exit",Command.EXIT,1);
        form.addCommand(but[0]);   
        form.setCommandListener(this);
    }

    public void startApp() {
        display=Display.getDisplay(this);
        display.setCurrent(form);
    }

    public void TestCol() {
        display.setCurrent(new xCanvas(this));
    }


    public void TestCar() {
        Form formC=new Form("Are all the chars correctly drawn?");
        display.setCurrent(formC);
        String s="\nNormal Characters:\n";
        // Codes 32 to 126 give the printable ASCII range, 95 characters, which a working font
        // should draw fully.
        for(int j=32;j<=126;j++)s+=(char)j;
        formC.append(s);
        s="\nOther characters, some may not be drawable:\n";
        // Control codes 0 to 31 and codes 127 to 512 follow, where gaps or boxes can be expected
        // on limited fonts.
        for(int j=0;j<=31;j++)s+=(char)j;
        for(int j=127;j<=512;j++)s+=(char)j;
        formC.append(s);
        exitTest=new Command("Exit",Command.EXIT,1);
        formC.addCommand(exitTest);
        formC.setCommandListener(this);
    }
    
    public void TestVib(){
        Form formV=new Form("Vibrate test");
        formV.append("Note: This test may not work with all phones.");
        formV.append("Pressing the vibrate button will start vibrating for one second.");
        exitTest=new Command("Exit",Command.EXIT,1);
        formV.addCommand(exitTest);
        butVib=new Command("Vibrate",Command.OK, 1);
        formV.addCommand(butVib);
        display.setCurrent(formV);
        // A one-second vibration starts as soon as the screen opens, before its Vibrate button is
        // used.
        display.vibrate(1000);
        formV.setCommandListener(this);
    }
    
    public void TestLig(){
        Form formL=new Form("Backlight test");
        formL.append("Note: This test may not work with all phones");
        formL.append("Pressing the Light button will start flashing your screen backlight for three seconds.");
        exitTest=new Command("Exit",Command.EXIT,1);
        formL.addCommand(exitTest);
        butLig=new Command("Light",Command.OK, 1);
        formL.addCommand(butLig);
        display.setCurrent(formL);
        // The screen flashes for one second on entry, while the Light button later asks for three
        // seconds.
        display.flashBacklight(1000);
        formL.setCommandListener(this);
    }

    public void playSnd() {
        Player p=null;
        try {
            // A creation failure leaves p null, so nothing is started.
            p=Manager.createPlayer(getClass().getResourceAsStream("/alarm1.wav"),"audio/x-wav");
        }catch(IOException e) {System.out.println("1:"+e);}
        catch(MediaException e) {System.out.println("2:"+e);} 
        catch(Exception e){System.out.println("3:"+e);}
        // The listener is registered before start so the END_OF_MEDIA event can close the player.
        if(p!=null)try{p.addPlayerListener(this);p.start();}catch(MediaException e) {System.out.println("4:"+e);} 
    }

    public void playerUpdate(Player p,String event,Object data) {
        // Each tone's player is closed when it ends, so repeated plays do not hold the sound device.
        if(END_OF_MEDIA.equals(event))p.close();
    }

    public void TestSnd(){
        Form formS=new Form("Sound Test!");
        formS.append("You should hear a sound tone if your phone supports wave sounds !");
        formS.append("Press the Play button to play it again.");
        butSnd=new Command("Play",Command.OK, 1);
        exitTest=new Command("Exit",Command.EXIT,1);
        formS.addCommand(exitTest);
        formS.addCommand(butSnd);
        // The tone starts before the form is shown, so it plays as soon as the test opens.
        playSnd();
        display.setCurrent(formS);
        formS.setCommandListener(this);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // Dropping the form reference is the only cleanup done here.
        form=null;
    }

    /**
     * Commands are matched by reference, so each test screen's fresh exitTest, butVib, butLig or
     * butSnd replaces the previous one, and only buttons on the most recently built screen are
     * recognised.
     */
    public void commandAction(Command c,Displayable s) {
        if(c==but[0]){
            destroyApp(true);
            notifyDestroyed();
        }
        else if (c==but[1])TestCol();
        else if (c==but[2])TestCar();
        else if (c==but[3])TestVib();
        else if (c==but[4])TestLig();
        else if (c==but[5])TestSnd();
        else if (c==exitTest) {display.vibrate(0);display.setCurrent(form);}
        else if (c==butVib) display.vibrate(1000);
        else if (c==butLig) display.flashBacklight(3000);
        else if (c==butSnd) playSnd();   
    }

    static class xCanvas extends Canvas{
        /**
         * Holds the step of the colour cycle, from 0 to 6, that the next paint will draw.
         */
        public int pas;
        private final BMDPhoneTester tester;

        int screenHeight,screenWidth;
        public xCanvas(BMDPhoneTester tester) {
            super();
            this.tester=tester;
            pas=0;
            try{
                // Exceptions are ignored so the canvas still works if full-screen mode cannot be
                // set.
                setFullScreenMode(true);
            }catch(Exception e){}

        }
        public void paint(Graphics g){
            // Each paint advances pas, so any repaint, whether from a key or from the system,
            // moves to the next colour.
            int r=0,b=0,gg=0;
            screenHeight=getHeight();
            screenWidth=getWidth();
            // The cycle runs white, cyan, blue, black, magenta, red and white, then starts again
            // at step 0.
            if(pas==0) {r=255;gg=255;b=255;}
            else if(pas==1) {r=0;gg=255;b=255;}
            else if(pas==2) {r=0;gg=0;b=255;}
            else if(pas==3) {r=0;gg=0;b=0;}
            else if(pas==4) {r=255;gg=0;b=255;}
            else if(pas==5) {r=255;gg=0;b=0;}
            else if(pas==6) {r=255;gg=255;b=255;}
            g.setColor(r,gg,b);
            g.fillRect(0,0,screenWidth,screenHeight);
            // The text colour is the inverse of the fill so it stays readable; red (255,0,0) gives
            // cyan text (0,255,255).
            g.setColor(255-r,255-gg,255-b);
            g.drawString("Press 0 to exit and any other key to continue!",0,0,Graphics.TOP|Graphics.LEFT);
            if(pas==6) pas=0;
            else pas++;
        }
        public void keyPressed(int keyCode) {
            // Key 0 returns to the main form, and any other key triggers a repaint, which draws
            // the next colour.
            if(keyCode == KEY_NUM0) tester.display.setCurrent(tester.form);
            else repaint();
        }
    }
}
