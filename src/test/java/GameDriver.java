/*
 * Starts a fresh GolfMaster under the Headless emulator and then drives it only through the
 * emulator's key events and reflective access to the running canvas. The constructor fixes midlet
 * and canvas once, and every other helper reads or writes through them with field and call. The
 * waiting helpers poll the game's state field, because key presses are handled on the game's own
 * ticks rather than at once. Menu helpers such as toMenu, newGame and swing must be called in the
 * order the game's states follow, each starting from the state the one before it waits for.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GolfMaster the way the emulator does, under MicroEmulator's Headless host with its RMS in
 * memory, presses the device's keys and reads the game's fields. The game's classes come from the
 * emulator's MIDlet class loader, so their fields are reached by reflection.
 */
class GameDriver {
    /**
     * Key codes passed to the emulator's display. The arrows, select and soft keys are negative
     * device codes, while KEY1 and KEY3 are the characters '1' and '3', the values MIDP's
     * Canvas.KEY_NUM1 and KEY_NUM3 hold.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7, KEY1 = '1', KEY3 = '3';

    final MIDlet midlet;
    final Object canvas;

    GameDriver() throws Exception {
        // The MIDlet that is current before launch is kept because an earlier driver's game can
        // still be current in this JVM, and waiting only for a non-null screen could return that
        // old one.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "memory", "GolfMaster"});
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for up to 10 s until a new MIDlet is current and its display shows a
        // screen, which then becomes canvas.
        while (MIDletBridge.getCurrentMIDlet() == before
                || Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() == null) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("GolfMaster did not start");
            Thread.sleep(20);
        }
        midlet = MIDletBridge.getCurrentMIDlet();
        canvas = Display.getDisplay(midlet).getCurrent();
    }

    private Field field(String name) throws Exception {
        // getDeclaredField sees only fields of the canvas's own class, not those of its
        // superclasses; setAccessible lets private fields be read and written.
        Field f = canvas.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    Object get(String name) throws Exception {
        return field(name).get(canvas);
    }

    int i(String name) throws Exception {
        return field(name).getInt(canvas);
    }

    void set(String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    /** Calls one of the game's static int functions, such as distance or angleTo. */
    static int rule(String name, int... args) throws Exception {
        // Every parameter type is int, and the result is cast from Integer, so the method must
        // return int; rule("distance", 3, 4) calls distance(int, int).
        Class<?>[] types = new Class<?>[args.length];
        Object[] values = new Object[args.length];
        for (int k = 0; k < args.length; k++) {
            types[k] = int.class;
            values[k] = args[k];
        }
        // The method is looked up on GolfCanvas.class rather than on the running canvas, so no
        // game need be started for these static functions.
        Method m = GolfCanvas.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return (Integer) m.invoke(null, values);
    }

    Object call(String name, Object... args) throws Exception {
        // Matches by name and argument count only, taking the first declared method that fits;
        // reflection unboxes Integer arguments into int parameters.
        for (Method m : canvas.getClass().getDeclaredMethods())
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(canvas, args);
            }
        throw new NoSuchMethodException(name);
    }

    /**
     * Lets a lambda call i and get, which throw checked exceptions.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    void await(Check check) throws Exception {
        // Checks every 2 ms for up to 15 s; a timeout reports the game's state to show where it
        // stuck.
        long end = System.currentTimeMillis() + 15000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out in state " + i("state"));
            Thread.sleep(2);
        }
    }

    /** Waits until the game's state is one of the given ones. */
    void waitState(int... states) throws Exception {
        await(() -> {
            for (int want : states)
                if (i("state") == want)
                    return true;
            return false;
        });
    }

    /** From the title to the main menu on a first start: a key, a key, then 5 saves the name. */
    void toMenu() throws Exception {
        // Each wait comes before the next press, so that a press cannot land while the previous
        // screen is still showing.
        waitState(3);
        press(SELECT);
        waitState(4);
        press(SELECT);
        waitState(12);
        press(SELECT);
        waitState(203);
    }

    /**
     * A first start, then a new game in the given mode up to the first tee. The course is seeded:
     * its first hole has no wind and the pin a little right of straight up the map.
     */
    static GameDriver firstTee(int mode) throws Exception {
        GameDriver g = new GameDriver();
        g.toMenu();
        g.newGame(mode);
        return g;
    }

    /** From the main menu's first row, a new game in the given mode up to its seeded first tee. */
    void newGame(int mode) throws Exception {
        press(DOWN, SELECT);
        waitState(203);
        // Each DOWN moves the cursor one mode row before SELECT takes it.
        for (int i = 0; i < mode; i++)
            press(DOWN);
        press(SELECT);
        waitState(211);
        ((Random) get("random")).setSeed(2);
        press(SOFT_RIGHT);
        waitState(216);
        press(SELECT);
        waitState(231);
    }

    /**
     * From club choice, a swing: 5 starts the meter, 5 stops it once powerPct reaches power, and 5
     * stops the accuracy arrow once it reaches accuracy. Each press lands on the next tick.
     */
    void swing(int power, int accuracy) throws Exception {
        waitState(241);
        press(SELECT);
        waitState(245);
        // The meter moves on game ticks, so the stop lands a tick later and can pass power; asking
        // for 60 gives 62 in aFullSwing.
        await(() -> i("powerPct") >= power);
        press(SELECT);
        waitState(248);
        // powerPct also carries the accuracy arrow, which falls after the meter stops, so this
        // waits until it reaches accuracy or below.
        await(() -> i("powerPct") <= accuracy);
        press(SELECT);
        waitState(263);
    }

    /** Plays a shot from club choice with the given fields set, as case 250 finds them. */
    void shoot(Object... fields) throws Exception {
        waitState(241);
        // Fields go in as name and value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int k = 0; k < fields.length; k += 2)
            set((String) fields[k], fields[k + 1]);
        set("state", 250);
        waitState(263);
    }

    /** Holds the key down for the given time, which must span at least one 45 ms tick. */
    void hold(int key, int millis) throws Exception {
        // Keys go through the emulator's display access, as a device would send them; the sleep
        // keeps the key down across the game's ticks.
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(key);
        Thread.sleep(millis);
        display.keyReleased(key);
    }

    void press(int... keys) throws Exception {
        // Each key is held 110 ms, over two 45 ms ticks, and released before the next key goes
        // down.
        for (int key : keys)
            hold(key, 110);
    }

    /** Draws nothing and keeps the text that the game writes, with its position. */
    static class TextRecorder extends Graphics {
        final List<String> texts = new ArrayList<String>();

        public void drawString(String text, int x, int y, int anchor) {
            // Each text is kept as "x,y:text", which the tests split at the first comma and at the
            // colon.
            texts.add(x + "," + y + ":" + text);
        }

        public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
            // Goes through drawString so that both kinds of text are kept in the same form.
            drawString(new String(data, offset, length), x, y, anchor);
        }

        public void setClip(int x, int y, int width, int height) {
        }

        public void setColor(int rgb) {
        }

        public void setColor(int red, int green, int blue) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void drawRect(int x, int y, int width, int height) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }

        public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        }

        public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        }

        public void drawImage(Image image, int x, int y, int anchor) {
        }

        public Font getFont() {
            // Returns the emulator's default font, so game code that asks for the font still gets
            // a usable one.
            return Font.getDefaultFont();
        }
    }
}
