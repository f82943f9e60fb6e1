/*
 * Runs the BMDPhoneTester MIDlet inside a windowless MicroEmulator and checks each menu entry by
 * firing the screen's own commands at its commandAction. Each test starts from a fresh MIDlet
 * whose welcome form must already be current. Screen checks first drain the host's event queue
 * through callSerially, because a screen change is only seen once the event thread has handled it.
 * The colour test paints the canvas into off-screen images and checks the fill and the caption
 * pixels. The sound test watches the file in target until it holds all 16000 bytes of the tone.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the MIDlet in MicroEmulator with no window, as its host does, and drives it through its
 * own commandAction with the commands that it put on its screens, as a menu choice does.
 */
public class BMDPhoneTesterTest {
    /** The samples of /alarm1.wav: 1 s at 8000 Hz, 16-bit mono. */
    private static final long TONE_BYTES = 16000;
    private BMDPhoneTester tester;

    @Before
    public void start() throws Exception {
        // Set before the emulator starts, so that no AWT window is opened.
        System.setProperty("java.awt.headless", "true");
        // Passes the emulator its options and the MIDlet class name; the MIDlet it starts is then
        // read back through MIDletBridge.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "BMDPhoneTester"});
        tester = (BMDPhoneTester) MIDletBridge.getCurrentMIDlet();
        shows(tester.form);
    }

    /** Runs r on the host's event thread after all that was asked of it before, setCurrent among it. */
    private void onEventThread(final Runnable r) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        tester.display.callSerially(new Runnable() {
            public void run() {
                r.run();
                done.countDown();
            }
        });
        // Fails the test if the event thread has not run r within 5 seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private Displayable current() throws InterruptedException {
        // An empty task queued behind every earlier event, so a pending setCurrent has taken
        // effect before getCurrent is read.
        onEventThread(new Runnable() {
            public void run() {
            }
        });
        return tester.display.getCurrent();
    }

    private Displayable shows(Displayable d) throws InterruptedException {
        assertSame(d, current());
        return d;
    }

    private Displayable shows(String title) throws InterruptedException {
        Displayable d = current();
        assertEquals(title, d.getTitle());
        return d;
    }

    /** Chooses the command with this label from the current screen's menu. */
    private void choose(String label) {
        Displayable current = tester.display.getCurrent();
        // Reads the commands from the emulator's UI for the current screen; the first one whose
        // label matches is fired, and fail is reached only if none match.
        Vector commands = MIDletBridge.getMIDletAccess(tester).getDisplayAccess().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                // Calls commandAction directly on the test thread, not on the event thread, so
                // callers check the result through current().
                tester.commandAction(c, current);
                return;
            }
        }
        fail("no command " + label + " on " + current.getTitle());
    }

    private static String text(Form form, int item) {
        return ((StringItem) form.get(item)).getText();
    }

    @Test
    public void startShowsTheWelcomeForm() {
        assertEquals("BMDPhoneTester", tester.form.getTitle());
        assertTrue(text(tester.form, 0).startsWith("Welcome!"));
    }

    @Test
    public void testCharactersShowsPrintableAsciiAndExits() throws Exception {
        choose("Test Characters");
        Form chars = (Form) shows("Are all the chars correctly drawn?");
        StringBuilder ascii = new StringBuilder();
        // Builds the 95 printable ASCII characters, from space (32) through tilde (126), which the
        // form's text must end with.
        for (char c = 32; c <= 126; c++) ascii.append(c);
        assertTrue(text(chars, 0).endsWith(ascii.toString()));
        choose("Exit");
        shows(tester.form);
    }

    /** The menu choice shows the titled form, its button leaves it showing, and Exit goes back. */
    private void keepsShowingOnItsButtonAndExits(String choice, String title, String button) throws Exception {
        choose(choice);
        Displayable form = shows(title);
        choose(button);
        shows(form);
        choose("Exit");
        shows(tester.form);
    }

    @Test
    public void testVibrationKeepsItsFormAndExits() throws Exception {
        keepsShowingOnItsButtonAndExits("Test Vibration", "Vibrate test", "Vibrate");
    }

    @Test
    public void testBackLightKeepsItsFormAndExits() throws Exception {
        keepsShowingOnItsButtonAndExits("Test BackLight", "Backlight test", "Light");
    }

    @Test
    public void exitDestroysTheMIDlet() throws Exception {
        choose("Exit");
        // Exit must clear form as well as hand the emulator over from this MIDlet.
        assertNull(tester.form);
        assertNotSame(tester, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void testColorsStepsThroughSevenColoursAndKey0GoesBack() throws Exception {
        choose("Test Colors");
        final BMDPhoneTester.xCanvas canvas = (BMDPhoneTester.xCanvas) current();
        final int w = canvas.getWidth(), h = canvas.getHeight();
        final Image[] steps = new Image[9];
        // Painted on the host's event thread, so that no paint of the host's steps pas in between.
        onEventThread(new Runnable() {
            public void run() {
                // Resets the step counter so the nine paints start from the first step, with no
                // host paint able to advance it in between.
                canvas.pas = 0;
                for (int i = 0; i < steps.length; i++) {
                    steps[i] = Image.createImage(w, h);
                    canvas.paint(steps[i].getGraphics());
                }
            }
        });
        int[] colours = {0xFFFFFF, 0x00FFFF, 0x0000FF, 0x000000, 0xFF00FF, 0xFF0000, 0xFFFFFF, 0xFFFFFF, 0x00FFFF};
        int[] pixels = new int[w * h];
        for (int i = 0; i < steps.length; i++) {
            steps[i].getRGB(pixels, 0, w, 0, 0, w, h);
            // The bottom-right pixel, index w*h-1, stands for the fill colour; the alpha byte is
            // masked off.
            assertEquals("fill of step " + i, colours[i], pixels[w * h - 1] & 0xFFFFFF);
            boolean caption = false;
            // Looks through the top 20 rows for a pixel in the inverted fill colour, e.g. fill
            // 0x0000FF needs a caption pixel of 0xFFFF00.
            for (int p = 0; p < w * 20; p++) caption |= (pixels[p] & 0xFFFFFF) == (~colours[i] & 0xFFFFFF);
            assertTrue("caption of step " + i, caption);
        }
        canvas.keyPressed(Canvas.KEY_NUM0);
        shows(tester.form);
    }

    /** Waits for the whole tone to reach the sound device stand-in's file. */
    private static void played(File device) throws InterruptedException {
        // Polls every 50 ms for at most 100 rounds, about 5 seconds, then requires exactly 16000
        // bytes: 8000 samples of 2 bytes.
        for (int i = 0; i < 100 && device.length() < TONE_BYTES; i++) Thread.sleep(50);
        assertEquals(TONE_BYTES, device.length());
    }

    @Test
    public void testSoundsPlaysTheToneAndPlayReplaysIt() throws Exception {
        File device = new File("target/sound.raw");
        // Deleted first so the length measured next comes only from this run's tone.
        device.delete();
        choose("Test Sounds");
        shows("Sound Test!");
        played(device);
        // The delete must succeed, which proves the file existed, and it resets the length to zero
        // so the Play replay is measured on its own.
        assertTrue(device.delete());
        choose("Play");
        played(device);
        choose("Exit");
        shows(tester.form);
    }
}
