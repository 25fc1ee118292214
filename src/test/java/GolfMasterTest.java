/*
 * Plays GolfMaster from launch through its menus, a hole and a tournament, with each test on a
 * freshly started emulator through GameDriver. The tests check the game's own fields, its record
 * stores and the text it draws. Tests that play a hole go through GameDriver.firstTee, whose
 * seeded course makes the first hole the same on every run, and the private holeOut carries such a
 * tee to the scorecard. Records are read back with DataInputStream in the order the game writes
 * them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job, each through GolfMaster as the emulator starts it. */
public class GolfMasterTest {
    static final int UP = GameDriver.UP, DOWN = GameDriver.DOWN, LEFT = GameDriver.LEFT,
            RIGHT = GameDriver.RIGHT, SELECT = GameDriver.SELECT, SOFT_LEFT = GameDriver.SOFT_LEFT,
            SOFT_RIGHT = GameDriver.SOFT_RIGHT;

    static byte[] record(String store) throws Exception {
        // Opens an existing store only, so a missing store throws, and reads just record 1.
        RecordStore records = RecordStore.openRecordStore(store, false);
        byte[] data = records.getRecord(1);
        records.closeRecordStore();
        return data;
    }

    static int distance(int x, int y) throws Exception {
        // The game's own measure, not plain length: the rules test shows 25 for (3, 4) and 49 for
        // (10, 0), about five units to a cell.
        return GameDriver.rule("distance", x, y);
    }

    static int distanceToHole(GameDriver g, String x, String y) throws Exception {
        // x and y name one ball's field pair, such as ballX and ballY.
        return distance(g.i("holeX") - g.i(x), g.i("holeY") - g.i(y));
    }

    @Test
    public void titleScreenWaitsForAKey() throws Exception {
        GameDriver g = new GameDriver();
        g.waitState(3);
        // State 3 is the title. The test also proves that the current screen is a class named
        // GolfCanvas in the default package.
        assertSame(g.canvas, Display.getDisplay(g.midlet).getCurrent());
        assertEquals("GolfCanvas", g.canvas.getClass().getName());
    }

    @Test
    public void firstStartAsksForTheNameAndALaterStartReadsIt() throws Exception {
        GameDriver g = new GameDriver();
        g.waitState(3);
        g.press(SELECT);
        g.waitState(4);
        g.press(SELECT);
        g.waitState(12);
        // Name entry starts as one letter A: DOWN steps it to B, and two UPs go back past A to Z.
        g.press(DOWN);
        g.await(() -> g.get("nameBuffer").toString().equals("B"));
        g.press(UP, UP);
        g.await(() -> g.get("nameBuffer").toString().equals("Z"));
        // Five presses of RIGHT add only four letters, because the buffer holds at most five.
        g.press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        g.await(() -> g.get("nameBuffer").toString().equals("ZAAAA"));
        // LEFT drops the last letter before SELECT saves ZAAA and opens the main menu, 203.
        g.press(LEFT, SELECT);
        g.waitState(203);
        // The options record holds a boolean (true here, false once
        // optionsTurnSoundOffAndOpenNameEntry turns sound off), then an int, then the name as UTF.
        byte[] options = record("golfoptions");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(options));
        assertTrue(in.readBoolean());
        assertEquals(1, in.readInt());
        assertEquals("ZAAA", in.readUTF());

        // The emulator's RMS keeps the store between starts; this one starts with it.
        GameDriver later = new GameDriver();
        later.waitState(3);
        // The record is written while the title waits. The next key reaches state 5 instead of 4,
        // so the game has read the stored name by then.
        RecordStore.openRecordStore("golfoptions", true).addRecord(options, 0, options.length);
        later.press(SELECT);
        later.waitState(5);
        later.press(SELECT);
        later.waitState(203);
        // The later game's buffer holds the stored name without going through name entry.
        assertEquals("ZAAA", later.get("nameBuffer").toString());
    }

    @Test
    public void optionsTurnSoundOffAndOpenNameEntry() throws Exception {
        GameDriver g = new GameDriver();
        g.toMenu();
        // These menus stay in state 203, so each step waits on cursorRow, the only field that
        // shows the key was handled.
        g.press(DOWN, DOWN, SELECT);
        g.await(() -> g.i("cursorRow") == 2);
        g.press(DOWN, SELECT);
        g.await(() -> g.i("cursorRow") == 3);
        g.press(DOWN, SELECT);
        g.await(() -> g.i("cursorRow") == 2);
        g.press(DOWN, DOWN, SELECT);
        g.await(() -> g.i("cursorRow") == 0);
        // The first boolean of golfoptions is now false, written when sound was turned off.
        assertFalse(new DataInputStream(new ByteArrayInputStream(record("golfoptions"))).readBoolean());
        g.press(DOWN, DOWN, SELECT);
        g.await(() -> g.i("cursorRow") == 2);
        // SELECT on this row opens name entry, state 12.
        g.press(SELECT);
        g.waitState(12);
    }

    @Test
    public void helpOpensAndTheRightSoftKeyReturns() throws Exception {
        GameDriver g = new GameDriver();
        g.toMenu();
        g.press(DOWN, DOWN, DOWN, SELECT);
        g.waitState(701);
        // 701 is the help screen, and leaving it resets the menu cursor to row 0.
        g.press(SOFT_RIGHT);
        g.waitState(203);
        assertEquals(0, g.i("cursorRow"));
    }

    @Test
    public void newGameBuildsTheFirstHole() throws Exception {
        GameDriver g = new GameDriver();
        g.toMenu();
        g.press(DOWN, SELECT);
        // DOWN then SELECT on the main menu opens its new-game rows with the cursor on row 1,
        // still in state 203.
        g.await(() -> g.i("cursorRow") == 1);
        g.press(SELECT);
        g.waitState(211);
        // LEFT and DOWN move the setup cursor to column 3, row 2. SOFT_LEFT then backs out to the
        // menu, which keeps row 1.
        g.press(LEFT, DOWN);
        g.await(() -> g.i("cursorCol") == 3 && g.i("cursorRow") == 2);
        g.press(SOFT_LEFT);
        g.waitState(203);
        assertEquals(1, g.i("cursorRow"));
        g.press(SELECT);
        g.waitState(211);
        g.press(SOFT_RIGHT);
        g.waitState(216);
        g.press(SELECT);
        g.waitState(231);

        // No seed is set here, so the hole is checked by ranges and rules rather than cell by
        // cell.
        int teeX = g.i("teeX"), holeX = g.i("holeX"), holeY = g.i("holeY");
        assertEquals(0, g.i("hole"));
        assertEquals(71, g.i("teeY"));
        assertTrue(teeX >= 5 && teeX <= 30);
        assertTrue(holeX >= 10 && holeX <= 25 && holeY >= 10 && holeY <= 32);
        // Par is the tee-to-pin distance divided by 250 in integer steps, plus 3; a distance of
        // 600 gives par 5.
        assertEquals(distance(holeX - teeX, holeY - 71) / 250 + 3, ((int[]) g.get("holePars"))[0]);
        byte[][] course = (byte[][]) g.get("course");
        // Every cell within radius 4 of the tee must be 1. Rows stop at 72, so only the disc's
        // upper part is checked.
        for (int x = teeX - 4; x <= teeX + 4; x++)
            for (int y = 67; y <= 72; y++)
                if ((x - teeX) * (x - teeX) + (y - 71) * (y - 71) <= 16)
                    assertEquals(1, course[x][y]);
    }

    @Test
    public void aimTurnsAndStops64DegreesFromThePin() throws Exception {
        GameDriver g = GameDriver.firstTee(0);
        // aimAngle starts on the pin. Holding RIGHT long enough stops aimOffset at 128, with the
        // angle 64 degrees right of the pin.
        int pin = g.i("aimAngle");
        g.hold(RIGHT, 300);
        g.await(() -> g.i("aimAngle") > pin);
        g.hold(RIGHT, 4000);
        assertEquals(128, g.i("aimOffset"));
        assertEquals(pin + 64, g.i("aimAngle"));
        // Holding LEFT sweeps back past the pin to offset 0, which is 64 degrees left. The modulo
        // wraps a pin angle under 64, so a pin of 10 gives 306.
        g.hold(LEFT, 7000);
        assertEquals(0, g.i("aimOffset"));
        assertEquals((pin + 360 - 64) % 360, g.i("aimAngle"));
    }

    @Test
    public void clubChoiceCyclesAndForcesThePutterNearThePin() throws Exception {
        GameDriver g = GameDriver.firstTee(0);
        g.press(SELECT);
        g.waitState(241);
        assertEquals(0, g.i("club"));
        // Club choice starts at club 0. KEY1 steps back and wraps to 11, and two KEY3s step
        // forward through 0 to 1.
        g.press(GameDriver.KEY1);
        g.await(() -> g.i("club") == 11);
        g.press(GameDriver.KEY3, GameDriver.KEY3);
        g.await(() -> g.i("club") == 1);
        g.press(SOFT_LEFT);
        g.waitState(231);

        // With the ball 3 cells right of the pin and 5 below it, club choice picks the putter, 12,
        // and KEY3 no longer changes it.
        g.set("ballX", g.i("holeX") + 3);
        g.set("ballY", g.i("holeY") + 5);
        g.press(SELECT);
        g.waitState(241);
        assertEquals(12, g.i("club"));
        g.press(GameDriver.KEY3);
        // Spin stops at 45 either way, so 40 plus about eleven ticks of RIGHT gives 45.
        g.set("spin", 40);
        g.hold(RIGHT, 500);
        assertEquals(45, g.i("spin"));
        g.set("spin", -40);
        g.hold(LEFT, 500);
        assertEquals(-45, g.i("spin"));
        assertEquals(12, g.i("club"));
    }

    @Test
    public void aFullSwingMovesTheBallAndADrainedMeterTakesNoStroke() throws Exception {
        GameDriver g = GameDriver.firstTee(0);
        int before = distanceToHole(g, "ballX", "ballY");
        g.press(SELECT);
        g.swing(60, -12);
        int power = g.i("powerLevel");
        // The meter stopped a tick late at 62, and powerLevel scales that by 100/86: 6200 / 86 =
        // 72.
        assertEquals(62 * 100 / 86, power);
        assertEquals(1, g.i("strokes"));
        int carried = distance(g.i("ballX") - g.i("prevShotX"), g.i("ballY") - g.i("prevShotY"));
        // The driver carries about 155 units at full power, so 72 gives 111, with 6 allowed either
        // way.
        assertTrue("carried " + carried, Math.abs(carried - power * 155 / 100) <= 6);
        assertTrue(distanceToHole(g, "ballX", "ballY") < before - 100);

        // The meter is started again and never stopped. It runs out through state 246 and returns
        // to 241 with the stroke count and the ball unchanged.
        g.press(SELECT);
        g.waitState(231);
        int x = g.i("ballX"), y = g.i("ballY");
        g.press(SELECT);
        g.waitState(241);
        g.press(SELECT);
        g.waitState(246);
        g.waitState(241);
        assertEquals(1, g.i("strokes"));
        assertEquals(x, g.i("ballX"));
        assertEquals(y, g.i("ballY"));
    }

    @Test
    public void aPuttFromBesideTheCupDropsAndEndsTheHole() throws Exception {
        GameDriver g = GameDriver.firstTee(0);
        // The ball starts two cells below the cup; the putt must stop exactly in the cup.
        g.set("ballX", g.i("holeX"));
        g.set("ballY", g.i("holeY") + 2);
        g.press(SELECT);
        g.swing(50, -12);
        assertEquals(g.i("holeX"), g.i("ballX"));
        assertEquals(g.i("holeY"), g.i("ballY"));
        assertEquals(1, g.i("strokes"));
        // 281 follows the result, so the hole is over after one stroke.
        g.press(SELECT);
        g.waitState(281);
    }

    @Test
    public void theSecondBallPlaysWhenFartherAndCountsItsStrokes() throws Exception {
        // Mode 1 plays a second ball. After the first ball's drive the second ball is farther from
        // the pin, so its turn comes next.
        GameDriver g = GameDriver.firstTee(1);
        g.press(SELECT);
        g.swing(60, -12);
        g.press(SELECT);
        g.waitState(231);
        assertTrue((Boolean) g.get("secondBallTurn"));
        int before = distanceToHole(g, "secondBallX", "secondBallY");
        // For the second ball, one SELECT from aim reaches the result with no meter, and its
        // stroke goes to secondStrokes.
        g.press(SELECT);
        g.waitState(263);
        assertEquals(1, g.i("secondStrokes"));
        assertEquals(1, g.i("strokes"));
        assertTrue(distanceToHole(g, "secondBallX", "secondBallY") < before);
    }

    @Test
    public void theScorecardShowsTheHoleThenGoesOnAndEndsAfterHole18() throws Exception {
        GameDriver g = GameDriver.firstTee(0);
        holeOut(g);
        // holeScores[0] takes the single stroke, and the card opens at scrollIndex 0.
        assertEquals(1, ((int[]) g.get("holeScores"))[0]);
        assertEquals(0, g.i("scrollIndex"));
        g.press(SELECT);
        g.waitState(231);
        assertEquals(1, g.i("hole"));
        assertEquals(0, g.i("strokes"));
        assertEquals(71, g.i("teeY"));

        // Jumping to hole 17 makes the next hole-out the last one, so SELECT then returns to the
        // menu with hole at 18.
        g.set("hole", 17);
        holeOut(g);
        g.press(SELECT);
        g.waitState(203);
        assertEquals(18, g.i("hole"));
    }

    @Test
    public void theLeaderboardSortsTheEightTotals() throws Exception {
        GameDriver g = GameDriver.firstTee(2);
        holeOut(g);
        // The game draws through screenGraphics, so the recorder is swapped in while the
        // leaderboard, 291, is drawn, and the real one is put back afterwards.
        Object screen = g.get("screenGraphics");
        GameDriver.TextRecorder recorder = new GameDriver.TextRecorder();
        g.set("screenGraphics", recorder);
        g.press(SELECT);
        g.waitState(291);
        g.set("screenGraphics", screen);

        int[] totals = (int[]) g.get("totals");
        // The player's total sits in slot 6: one stroke.
        assertEquals(1, totals[6]);
        List<String> names = new ArrayList<String>();
        List<Integer> shown = new ArrayList<Integer>();
        // Names are drawn at x 25 and totals at x 65. Rows must not decrease, and each total must
        // match the entry for the same name in countries.
        for (String text : recorder.texts) {
            if (text.startsWith("25,"))
                names.add(text.substring(text.indexOf(':') + 1));
            if (text.startsWith("65,"))
                shown.add(Integer.valueOf(text.substring(text.indexOf(':') + 1)));
        }
        assertEquals(8, names.size());
        String[] countries = (String[]) g.get("countries");
        for (int row = 0; row < 8; row++) {
            if (row > 0)
                assertTrue(shown.get(row - 1) <= shown.get(row));
            assertEquals(totals[Arrays.asList(countries).indexOf(names.get(row))],
                    (int) shown.get(row));
        }
    }

    /** From the tee, one shot that lands in the cup, up to the scorecard. */
    private static void holeOut(GameDriver g) throws Exception {
        g.press(SELECT);
        g.swing(60, -12);
        // Both balls go onto the cup after the swing, whichever one was played, so the result ends
        // the hole.
        for (String ball : new String[] {"ball", "secondBall"}) {
            g.set(ball + "X", g.i("holeX"));
            g.set(ball + "Y", g.i("holeY"));
        }
        g.press(SELECT);
        g.waitState(281);
    }

    @Test
    public void aNewTournamentStartsFromFreshTotals() throws Exception {
        GameDriver g = GameDriver.firstTee(2);
        holeOut(g);
        g.press(SELECT);
        g.waitState(291);
        g.press(SELECT);
        g.waitState(231);
        g.press(SELECT);
        g.waitState(241);
        // A secondStrokes of 2 is left in the game that is quit. totals[6] of 1 in the new
        // tournament shows it was not carried over.
        g.set("secondStrokes", 2);
        g.press(SOFT_RIGHT);
        g.waitState(203);
        g.newGame(2);
        holeOut(g);
        g.press(SELECT);
        g.waitState(291);

        int[] totals = (int[]) g.get("totals");
        int par = ((int[]) g.get("holePars"))[0];
        // After one hole, every other slot except 0 is at most one over par, so no earlier totals
        // remain; slot 0 stays 0.
        for (int slot = 1; slot < 6; slot++)
            assertTrue(totals[slot] <= par + 1);
        assertTrue(totals[7] <= par + 1);
        assertEquals(1, totals[6]);
        assertEquals(0, totals[0]);
    }

    @Test
    public void resumeRebuildsTheSavedHoleWithItsStrokes() throws Exception {
        GameDriver g = GameDriver.firstTee(0);
        // The golfgame record already exists at the first tee, and its first int is the mode, 0.
        assertEquals(0, new DataInputStream(new ByteArrayInputStream(record("golfgame"))).readInt());
        int par = ((int[]) g.get("holePars"))[0];
        // Strokes and ball are changed here, and leaving through the menu saves them, as the
        // restored values show.
        g.set("strokes", 2);
        g.set("ballY", 50);
        g.press(SELECT);
        g.waitState(241);
        g.press(SOFT_LEFT);
        g.waitState(231);
        g.press(SELECT);
        g.waitState(241);
        g.press(SOFT_RIGHT);
        g.waitState(203);

        int holeX = g.i("holeX"), holeY = g.i("holeY"), teeX = g.i("teeX");
        byte[][] course = (byte[][]) g.get("course");
        // The course is copied, then it and the fields are wiped, so only a rebuild from the save
        // can match.
        byte[][] saved = new byte[36][];
        for (int x = 0; x < 36; x++)
            saved[x] = course[x].clone();
        for (byte[] column : course)
            Arrays.fill(column, (byte) 0);
        g.set("holeX", 0);
        g.set("strokes", 0);
        g.set("ballY", 0);
        // SELECT on the menu's first row resumes the saved hole.
        g.press(SELECT);
        g.waitState(231);
        assertEquals(holeX, g.i("holeX"));
        assertEquals(holeY, g.i("holeY"));
        assertEquals(teeX, g.i("teeX"));
        assertArrayEquals(saved, (byte[][]) g.get("course"));
        assertEquals(2, g.i("strokes"));
        assertEquals(50, g.i("ballY"));
        assertEquals(par, ((int[]) g.get("holePars"))[0]);
    }

    @Test
    public void quitDestroysTheMidlet() throws Exception {
        GameDriver g = new GameDriver();
        g.toMenu();
        // UP from the first row reaches quit. A destroyed MIDlet is no longer current.
        g.press(UP, SELECT);
        g.await(() -> MIDletBridge.getCurrentMIDlet() != g.midlet);
        assertNotSame(g.canvas, Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent());
    }
}
