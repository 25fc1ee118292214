/*
 * Pins down the game's number rules. The static helpers are checked through GameDriver.rule. Shot
 * landings are checked by jumping straight to state 250 with chosen fields, so each result is an
 * exact cell. The golfgame save layout is checked by writing a record before resuming. Shots
 * repeat on one seeded first hole, with next returning to club choice between them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules the jobs rest on: geometry, wind, landings, penalties and the save format. */
public class GolfRulesTest {
    static final int SELECT = GameDriver.SELECT;

    /** A game on the first tee of a seeded course, at club choice. */
    static GameDriver atClubChoice() throws Exception {
        GameDriver g = GameDriver.firstTee(0);
        g.press(SELECT);
        return g;
    }

    /** After a shot's result, the next shot's club choice. */
    static void next(GameDriver g) throws Exception {
        // From a result, SELECT goes back to aim and SELECT again to club choice, where
        // GameDriver.shoot waits.
        g.press(SELECT);
        g.waitState(231);
        g.press(SELECT);
    }

    /**
     * Plays a driver shot from (x, y) with the given aim, power and accuracy, in calm air and with
     * the bonus spot off the map; more fields may follow and override these.
     */
    static void shoot(GameDriver g, int aim, int x, int y, int power, int accuracy, Object... more)
            throws Exception {
        // Club 0 is the driver, and powerPct carries accuracy because the arrow shares that field.
        // A bonus at 100, 100 lies off the 36-column grid, so no landing snaps to it.
        Object[] fields = {"ballX", x, "ballY", y, "aimAngle", aim, "club", 0, "powerLevel", power,
                "powerPct", accuracy, "windSpeed", 0, "bonusX", 100, "bonusY", 100};
        Object[] all = new Object[fields.length + more.length];
        System.arraycopy(fields, 0, all, 0, fields.length);
        // Extra pairs go last, so they are set after the defaults and win.
        System.arraycopy(more, 0, all, fields.length, more.length);
        g.shoot(all);
    }

    static void assertBall(GameDriver g, int x, int y) throws Exception {
        assertEquals(x + "," + y, g.i("ballX") + "," + g.i("ballY"));
    }

    @Test
    public void distanceAndAnglesFollowTheirExamples() throws Exception {
        // distance is not plain length: (3, 4) gives 25 and (10, 0) gives 49. Angles run clockwise
        // from straight up, which is 360, and (0, 0) gives 270.
        assertEquals(25, GameDriver.rule("distance", 3, 4));
        assertEquals(25, GameDriver.rule("distance", -3, -4));
        assertEquals(49, GameDriver.rule("distance", 10, 0));
        assertEquals(45, GameDriver.rule("angleTo", 10, -10));
        assertEquals(360, GameDriver.rule("angleTo", 0, -5));
        assertEquals(90, GameDriver.rule("angleTo", 5, 0));
        assertEquals(180, GameDriver.rule("angleTo", 0, 5));
        assertEquals(225, GameDriver.rule("angleTo", -10, 10));
        assertEquals(270, GameDriver.rule("angleTo", 0, 0));
        // sin and cos work in ten-thousandths: sin 210 is -5000 and cos 300 is 5000.
        assertEquals(-5000, GameDriver.rule("sin", 210));
        assertEquals(5000, GameDriver.rule("cos", 300));
        assertEquals(10000, GameDriver.rule("cos", 0));
    }

    @Test
    public void windChangesTheShotByItsDirection() throws Exception {
        GameDriver g = atClubChoice();
        // Half power carries 77, 15 rows up the map; a 20 mph wind adds or takes 10 or 20.
        int[][] moves = {{-2, -17}, {0, -19}, {2, -17}, {4, -15}, {2, -13}, {0, -11}, {-2, -13},
                {-4, -15}};
        // Every shot starts from (18, 60) aimed straight up. Direction 1 adds 4 rows to the calm
        // 15, and direction 5 takes 4 away.
        for (int direction = 0; direction < 8; direction++) {
            shoot(g, 0, 18, 60, 50, 0, "windDirection", direction, "windSpeed", 20);
            assertBall(g, 18 + moves[direction][0], 60 + moves[direction][1]);
            next(g);
        }
        // A wind faster than the shot is long leaves it alone.
        shoot(g, 0, 18, 60, 50, 0, "windDirection", 1, "windSpeed", 80);
        // The wind is ignored, so the ball lands as in calm air, 15 rows up.
        assertBall(g, 18, 45);
    }

    @Test
    public void theSideErrorLandsRightOfTheAim() throws Exception {
        GameDriver g = atClubChoice();
        // Full power and accuracy 10: side 15, 3 cells, and length 140, 28 cells.
        shoot(g, 90, 5, 30, 100, 10);
        // Aimed right, the ball goes 28 cells along and 3 to the right of the aim, which is down
        // the map: (5 + 28, 30 + 3).
        assertBall(g, 33, 33);
        next(g);
        shoot(g, 270, 33, 40, 100, 10);
        // Aimed left, right of the aim is up the map: (33 - 28, 40 - 3).
        assertBall(g, 5, 37);
        next(g);
        shoot(g, 45, 5, 60, 100, 10);
        // At 45 degrees the same two lengths mix both axes: 21 across and 17 up.
        assertBall(g, 26, 43);
    }

    @Test
    public void landingsClampToTheGridAndSnapOntoTheBonus() throws Exception {
        GameDriver g = atClubChoice();
        shoot(g, 90, 30, 40, 100, 0);
        // Aimed right from column 30, the ball would leave the grid, so it stops on the last
        // column, 35.
        assertBall(g, 35, 40);
        next(g);
        // Lands at (18, 40), within 10 cells of the bonus at (20, 30) on both axes.
        shoot(g, 0, 18, 50, 33, 0, "bonusX", 20, "bonusY", 30, "bonusType", 1);
        assertBall(g, 20, 30);
        next(g);
        // A shot struck from the bonus does not snap back onto it.
        shoot(g, 0, 20, 30, 33, 0, "bonusX", 20, "bonusY", 30, "bonusType", 1);
        // Without the snap, a third-power shot rises 10 rows, just as the shot from (18, 50)
        // reached row 40 before snapping.
        assertBall(g, 20, 20);
    }

    @Test
    public void outOfBoundsAndWaterCostThePlayedBallAStroke() throws Exception {
        GameDriver g = atClubChoice();
        shoot(g, 270, 3, 40, 100, 0);
        // Off the left edge the ball clamps to column 0, and the stroke count is two: the shot and
        // its penalty.
        assertBall(g, 0, 40);
        assertEquals(2, g.i("strokes"));
        next(g);
        shoot(g, 0, 18, 50, 33, 0, "bonusX", 20, "bonusY", 30, "bonusType", 4);
        // Water also moves the played ball 12 rows back toward the tee.
        assertBall(g, 20, 42);
        // Strokes go from 2 to 4: the shot and the water penalty.
        assertEquals(4, g.i("strokes"));
        g.set("secondBallTurn", true);
        // With secondBallTurn set, drawShotResult charges secondStrokes and leaves strokes alone.
        g.call("drawShotResult", 0, 30, 1);
        assertEquals(1, g.i("secondStrokes"));
        assertEquals(4, g.i("strokes"));
        g.set("secondBallX", 20);
        g.set("secondBallY", 30);
        // With 2 as its third argument, the call also moves the second ball 12 rows back, as water
        // does, while the first ball stays put.
        g.call("drawShotResult", 20, 30, 2);
        assertEquals(2, g.i("secondStrokes"));
        assertEquals(42, g.i("secondBallY"));
        assertBall(g, 20, 42);
        g.set("secondBallTurn", false);
        g.set("ballX", g.i("holeX"));
        g.set("ballY", g.i("holeY"));
        g.press(SELECT);
        g.waitState(281);
        // In this one-ball mode the card takes strokes, 4, without the second ball's 2.
        assertEquals(4, ((int[]) g.get("holeScores"))[0]);
    }

    static byte[] saved(int ints) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The mode comes first, then the long that the hole seeds are drawn from.
        out.writeInt(1);
        out.writeLong(99);
        // hole, strokes, ball, previous shot, second ball, its strokes
        int[] head = {3, 4, 12, 40, 12, 50, 14, 45, 5};
        for (int k = 0; k < ints; k++)
            out.writeInt(k < head.length ? head[k] : k % 4 * 3);
        return bytes.toByteArray();
    }

    static GameDriver resume(byte[] record) throws Exception {
        GameDriver g = new GameDriver();
        g.toMenu();
        // The record is written once the menu is up and before SELECT resumes, so the game reads
        // this record.
        RecordStore.openRecordStore("golfgame", true).addRecord(record, 0, record.length);
        g.press(SELECT);
        return g;
    }

    @Test
    public void resumeReadsTheSaveFormat() throws Exception {
        // 9 ints of the shot, 18 triples of par, score and second-ball strokes, 8 totals, 13 club groups.
        GameDriver g = resume(saved(9 + 54 + 8 + 13));
        g.waitState(231);
        assertEquals(1, g.i("gameMode"));
        assertEquals(3, g.i("hole"));
        assertEquals(4, g.i("strokes"));
        assertBall(g, 12, 40);
        assertEquals(12, g.i("prevShotX"));
        assertEquals(50, g.i("prevShotY"));
        assertEquals(14, g.i("secondBallX"));
        assertEquals(45, g.i("secondBallY"));
        assertEquals(5, g.i("secondStrokes"));
        // Each later int k holds k % 4 * 3, which is also a valid club group.
        assertEquals((9 + 3 * 17 + 1) % 4 * 3, ((int[]) g.get("holeScores"))[17]);
        // Int 70 holds 6 and int 92 holds 0.
        assertEquals((9 + 54 + 7) % 4 * 3, ((int[]) g.get("totals"))[7]);
        assertEquals((9 + 54 + 8 + 12) % 4 * 3, ((int[]) g.get("clubIndex"))[12]);
        // The hole seeds come from a Random seeded with the saved 99: 18 longs are drawn, and
        // negative ones are skipped.
        Random random = new Random(99);
        long[] seeds = new long[18];
        for (int k = 0; k < 18; k++)
            do
                seeds[k] = random.nextLong();
            while (seeds[k] < 0);
        assertArrayEquals(seeds, (long[]) g.get("holeSeeds"));
    }

    @Test
    public void aShortSaveStartsANewGameInstead() throws Exception {
        GameDriver g = resume(saved(20));
        // Twenty ints are too few, so the game stays in the menu, 203, with the cursor on row 1.
        g.await(() -> g.i("cursorRow") == 1);
        g.waitState(203);
    }
}
