/*
 * Runs a golf game on a 128 by 128 canvas: run() loops updateGame, repaint and a 45 ms sleep, and
 * paint only copies backBuffer, the image every state draws into. updateGame is a state machine on
 * the state field, leading from splash, loading and name entry through the menus to a round with
 * seeded hole generation, aiming, club choice, the power gauge, flight or putt animation and
 * scoring. keyPressed and keyReleased keep one bit per key in keyState, which states poll through
 * isKeyHeld. Options go to the record store "golfoptions" and the round to "golfgame", written and
 * read in one shared field order.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Positions on the course are cells of the 36 by 73 course grid. Values from distance() come out
 * about five times the cell length, and the game shows them as yards, so 5 yards make one cell
 * throughout.
 */
public class GolfCanvas
        extends FullCanvas
        implements Runnable {
    Font smallFont;
    static final char[] loadingChars = {'L', 'o', 'a', 'd', 'i', 'n', 'g'};
    /**
     * Raises the loading line this many px above y 108, since drawLoading draws at 108 -
     * loadingOffset. States set it before entering 220 so the text lands on the screen then
     * showing. Example: -10 puts it at y 118, inside the blue strip the splash step fills.
     */
    static int loadingOffset = 0;
    /**
     * Ascending column thresholds along the 86-px power gauge. Each one a column index passes adds
     * 1 px of height, so columns grow from 1 px to 12 px; the last entry, 100, is never passed,
     * which caps the index at 11.
     */
    static final byte[] powerSteps = new byte[]{6, 27, 40, 46, 53, 57, 63, 66, 71, 77, 79, 100};
    /**
     * Index into powerSteps for the gauge column being drawn, kept between ticks by cases 245 and
     * 246. Case 241 resets it to 0 before filling, and case 245 sets it to 11 once the gauge tops
     * out.
     */
    static byte powerIndex = 0;
    final int initialMode = 0;
    /**
     * Blue channel of the empty gauge colours, shared by drawPowerGauge and the shrinking gauge in
     * case 246.
     */
    final int gaugeBlue = 87;
    final int sceneHeight = 60;
    /**
     * Caps colour channels in the gauge ramps, where i * 3 would pass 255 for columns beyond 85.
     */
    final int maxColor = 255;
    final byte greenRadius = 35;
    final byte greenSpan = 122;
    /**
     * Ground colour the gauge arrow row at y 123 is repainted with each tick. drawGreen and
     * drawHorizon set it to the grass colour, and drawHorizon switches it to sand when the ball
     * lies in a sand bonus.
     */
    static int fairwayColor;
    /**
     * When set, the next drawGreen recomputes the cup ellipse from the current ball distance and
     * clears the flag. Otherwise the arc fields keep their last values, so the cup stays put while
     * the green is redrawn during a putt.
     */
    boolean cupPending;
    /**
     * Cup ellipse on the green view, kept between drawGreen calls.
     */
    int arcX;
    int arcY;
    int arcWidth;
    int arcHeight;
    /**
     * Hit, happy and sad tunes, indexed 0 to 2 by playSound. An entry stays null when its resource
     * fails to load.
     */
    public static Sound[] sounds = new Sound[3];
    /**
     * Frame numbers in 52-px columns of golferImage for the full-swing animation. Case 255 reads
     * entry frame / 2, and cases 257 and 258 hold entry 3, the follow-through.
     */
    static final byte[] longSwingOffsets = {0, 1, 0, 3};
    static final byte[] shortSwingOffsets = {0, 1, 0, 2};
    /**
     * Panorama shift plus 64, so 64 means no shift. Case 231 moves it with aimAngle and stops it
     * at 0 and 128, which limits aiming to 64 degrees either side of the line set in case 230.
     */
    static int aimOffset = 64;
    /**
     * Arrow under the power gauge, loaded on first use in case 241.
     */
    Image swingArrowImage;
    /**
     * When set, drawBackdrop rebuilds the horizon from (prevX, prevY) instead of copying
     * backBuffer.
     */
    boolean usePreviousView;
    /**
     * Cell the backdrop is drawn from while usePreviousView is set. drawPreviousView swaps it into
     * ballX and ballY for the length of one drawHorizon call.
     */
    int prevX;
    int prevY;
    /**
     * One bit per key id, bit n - 1 for id n. keyPressed sets a bit, and keyReleased or isKeyHeld
     * with resetFlag clears it.
     */
    int keyState;
    /**
     * Current step of updateGame. Each case sets the next value, and the next tick runs that case.
     */
    int state;
    /**
     * Tick counter shared by the animation states. Most of them set it to 0 or to a start value
     * before handing over, since the next state counts on from it.
     */
    int frame;
    /**
     * Highlighted item in the current menu list, or the column in the club grid in cases 210 and
     * 211.
     */
    int cursorCol;
    /**
     * Which menu list is shown (row index into menuItems), or the row in the club grid. In name
     * entry it is 0 and only offsets the highlight box.
     */
    int cursorRow;
    /**
     * Added to the stat index in drawStatBar. Each shown assignment sets it to 0.
     */
    int subCursor;
    MIDlet midlet;
    /**
     * 128 by 128 off-screen image. All drawing goes into it, and paint copies it to the display.
     */
    Image backBuffer;
    Image[] menuPanels;
    Image splash;
    Image logo;
    /**
     * The constructor points screenGraphics and bufferGraphics at the same Graphics of backBuffer,
     * so drawing through either changes the same image.
     */
    public Graphics screenGraphics;
    public Graphics bufferGraphics;
    /**
     * Reseeded per round in case 215 and per hole in case 220, so a hole's wind, layout, heights,
     * bonus and par repeat whenever it is rebuilt from the same seed.
     */
    Random random;
    /**
     * Rows of bytes read by loadTable from "/test.bin". drawGlyph draws row n byte by byte as
     * chars, so a glyph index stands for one fixed text line.
     */
    static byte[][] font;

    // sine of 0 to 90 degrees, scaled by 10000
    static final int[] sinTable = {0, 175, 349, 523, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2250,
            2419, 2588, 2756, 2924, 3090, 3256, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000,
            5150, 5299, 5446, 5592, 5736, 5878, 6018, 6157, 6293, 6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314,
            7431, 7547, 7660, 7771, 7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988,
            9063, 9135, 9205, 9272, 9336, 9397, 9455, 9511, 9563, 9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877,
            9903, 9925, 9945, 9962, 9976, 9986, 9994, 9998, 10000};

    /**
     * Glyph rows of the items in each menu list, selected by cursorRow: 0 main, 1 game mode, 2
     * options, 3 sound. Case 203 acts on the pair (cursorRow, cursorCol).
     */
    static final byte[][] menuItems = {
            {0, 1, 2, 3, 4}, {5, 6, 7, 8}, {9, 10, 8}, {11, 12}};

    /**
     * Parallel to menuItems: the glyph shown in the hint bar at y 107 for the highlighted item.
     */
    static final byte[][] menuCodes = {
            {13, 14, 15, 16, 17}, {18, 19, 20, 21}, {22, 23, 21}, {24, 25}};

    /**
     * Player name of 1 to 5 letters A to Z from name entry. It is saved in "golfoptions" and
     * printed on the scorecard.
     */
    StringBuffer nameBuffer;
    /**
     * Checked by playSound, and saved and loaded with the options.
     */
    static boolean soundOn = true;
    /**
     * Multiplies powerStep in case 241, so a higher value runs the gauge faster. The speed menu
     * sets 1 to 4.
     */
    int gameSpeed;

    /**
     * 13 labels indexed by club. Entry 12 is the putter, which drawGreen forces on the green.
     */
    static final String[] clubNames = {
            "1W", "3W", "5W", "3", "4", "5", "6", "7", "8", "9", "PW", "SW", "PU"
    };

    /**
     * Indexed by clubIndex values (0, 3, 6, 9). statBars1 also adjusts range: a club's full-power
     * distance is clubDistances[club] + statBars1[clubIndex[club]] - 40. Example: the driver gives
     * 166 + 29 - 40 = 155 yards, and the 3 iron 117 + 25 - 40 = 102.
     */
    static final byte[]
            statBars1 = {29, 50, 15, 25, 33, 50, 15, 33, 47, 29, 29, 29},
            statBars2 = {47, 15, 18, 22, 50, 33, 55, 22, 22, 29, 29, 29},
            statBars3 = {22, 36, 62, 58, 14, 7, 15, 44, 22, 36, 36, 36};

    /**
     * Base full-power range of each club in yards, the same units distance() returns.
     */
    static final short[] clubDistances = {
            166, 153, 135, 117, 111, 107, 98, 92, 86, 80, 62, 49, 31
    };

    /**
     * Leaderboard labels by slot. Case 290 fills slot 0 with the second ball's strokes and slot 6
     * with the player's.
     */
    static final String[] countries = {
            "UK", "CAD", "DEU", "FRA", "ITA", "JAP", "ESP", "USA"
    };

    /**
     * Leaderboard total per countries slot. It is reset at the start of a round and saved with the
     * game.
     */
    int[] totals;
    /**
     * Per club, the 18-px frame in clubsImage and the index into the statBars arrays. It is saved
     * with the game.
     */
    int[] clubIndex;
    /**
     * 0 plays one ball; 1 and 2 add a second ball that case 225 plays by itself, and 2 also shows
     * the leaderboard after each hole.
     */
    int gameMode;
    /**
     * Zero-based index of the hole being played; -1 until a round starts.
     */
    int hole;
    /**
     * Player strokes on this hole. Case 262 adds the stroke just played, and drawShotResult adds
     * penalty strokes.
     */
    int strokes;
    /**
     * Player ball in course cells, x 0 to 35 and y 0 to 72. The tee sits at y 71 and holes at y 10
     * to 32, so play moves toward smaller y.
     */
    int ballX;
    int ballY;
    int aimAngle;
    /**
     * Cell the last player shot started from. It feeds the last-shot distance, the landing view
     * and the putt geometry.
     */
    int prevShotX;
    int prevShotY;
    /**
     * Round seed. All 18 holeSeeds are drawn from it, and it is the only course data the save
     * holds.
     */
    long seed;
    /**
     * Seed of each hole, consumed by case 220 to rebuild that hole.
     */
    long[] holeSeeds;
    /**
     * Cup cell: x 10 to 25 and y 10 to 32 as generated in case 220.
     */
    int holeX;
    int holeY;
    /**
     * Tee cell: x 5 to 30, y always 71.
     */
    int teeX;
    int teeY;
    /**
     * 0 to 7, matching the eight arrows drawn by drawWindArrow; case 250 turns it into side and
     * length changes.
     */
    int windDirection;
    /**
     * Wind in mph: 0 to 9 for directions 4, 5 and 6 and 0 to 40 for the others.
     */
    int windSpeed;
    /**
     * 0 to 12, the index into clubNames, clubDistances and clubIndex; 12 is the putter.
     */
    int club;
    /**
     * Gauge position: 0 to 86 while filling, then back down and below 0 into the accuracy strip.
     * From case 248 on it holds the side error, -15 to 15.
     */
    int powerPct;
    /**
     * Gauge position at the first press as a percentage, powerPct * 100 / 86.
     */
    int powerLevel;
    /**
     * Forward yards of the shot. It is also the peak height and time scale of the flight
     * animation.
     */
    int swingLength;
    /**
     * Sideways yards of the shot, positive to the right of the aim line.
     */
    int swingSide;
    /**
     * Course grid indexed [x][y]: 1 for fairway and the area round the tee, 0 for rough.
     */
    byte[][] course;
    /**
     * Green height field indexed [x][y], values 0 to 7.
     */
    int[][] greenHeights;
    /**
     * Bonus (hazard) cell. Landing near it snaps the ball onto it.
     */
    int bonusX;
    int bonusY;
    /**
     * Kind of bonus, 1 to 5: values below 4 are sand and 4 and 5 are water.
     */
    int bonusType;
    int scrollOffset;
    int spareD;
    int spareE;
    /**
     * Par, player strokes and second-ball strokes for each of the 18 holes.
     */
    int[] holePars;
    int[] holeScores;
    int[] holeSecondStrokes;
    /**
     * Last hole in the scorecard window.
     */
    int scrollIndex;
    /**
     * Gauge pixels per tick, set in case 241 from the lie times gameSpeed.
     */
    int powerStep;
    /**
     * Putt roll speed. It drops by 1875 each tick and the roll stops once it is 0 or less.
     */
    int rollSpeed;
    /**
     * Putt heading in degrees, negative to the left. The keys hold it within -45 to 45, but the
     * accuracy error and the green slope are added on top.
     */
    int spin;
    /**
     * Screen position of the ball while it rolls on the green or drops onto it.
     */
    int flightX;
    int flightY;
    /**
     * Second ball's cell, used when gameMode is above 0.
     */
    int secondBallX;
    int secondBallY;
    /**
     * Second ball's strokes on this hole.
     */
    int secondStrokes;
    /**
     * Set when the second ball lies farther from the hole than the player's ball, so it plays
     * next.
     */
    boolean secondBallTurn;
    Image ballImage;
    /**
     * Art the swing animation draws from. drawHud, case 225 and the bonus states swap it between
     * the swing, putt, sad and happy images.
     */
    Image golferImage;
    Image skyImage;
    Image backgroundImage;
    Image clubsImage;
    Image gaugeImage;
    Image courseLogo;
    Image waterImage1;
    Image waterImage2;
    Image greenImage0;
    Image flagImage;
    Image lieIcons;
    Image minimapMarkers;
    Image hillImage1;
    Image hillImage2;
    Image hillImage3;
    /**
     * Green strip and cup images that drawCupCloseup tiles.
     */
    Image[] closeupImages;
    /**
     * Sand art: 0 is the foreground under the ball, 1 and 2 are near and far bunkers.
     */
    Image[] sandImages;
    Image puttImage;
    Image swingImage;
    Image sadImage;
    Image happyImage;

    /**
     * Sets the start state and allocates the back buffer, course grid, height field and score
     * arrays. Most images, the glyph table and the sounds load later through loadResources, once
     * the splash is up.
     */
    public GolfCanvas(MIDlet midlet) {

        cupPending = false;
        usePreviousView = false;
        keyState = 0;
        // Starts at the splash step of updateGame.
        state = 1;
        frame = 0;
        cursorCol = 0;
        cursorRow = 0;
        subCursor = 0;
        menuPanels = null;
        nameBuffer = new StringBuffer(8);
        gameSpeed = 1;

        totals = new int[]{0, 0, 0, 0, 0, 0, 0, 0};

        // Clubs share frames in threes: clubs 0 to 2 use frame 0, 3 to 9 frame 3, 10 and 11 frame
        // 6, and the putter frame 9.
        clubIndex = new int[]{
                0, 0, 0, 3, 3, 3, 3, 3, 3, 3, 6, 6, 9};

        gameMode = 0;

        // -1 marks that no round has started.
        hole = -1;
        strokes = 0;

        ballX = 0;
        ballY = 0;

        aimAngle = 0;

        prevShotX = 0;
        prevShotY = 0;

        seed = 0L;

        windDirection = 0;
        windSpeed = 0;

        club = 0;

        bonusX = 0;
        bonusY = 0;
        bonusType = 0;

        scrollOffset = 0;
        spareD = 0;
        spareE = 0;

        powerStep = 2;

        closeupImages = new Image[2];
        sandImages = new Image[3];

        smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        random = new Random();
        holeSeeds = new long[18];

        try {
            // All drawing lands in this image, and paint copies it to the screen.
            backBuffer = Image.createImage(128, 128);
            screenGraphics = backBuffer.getGraphics();

            ballImage = loadImage("/golfball.png");

            course = new byte[36][73];
            greenHeights = new int[11][11];

            // Both Graphics fields now draw into backBuffer.
            bufferGraphics = screenGraphics;

            holeScores = new int[18];
            holeSecondStrokes = new int[18];
            holePars = new int[18];

        } catch (Exception err) {
        }

        this.midlet = midlet;

    }

    /**
     * Loads the remaining images, the glyph table and the sounds, calling drawLoading with one
     * more dot after each group so progress shows on the splash. The glyph table comes second
     * because state 2, which runs right after, draws a glyph.
     */
    public void loadResources() {

        skyImage = loadImage("/sky.png");

        // Every drawGlyph call indexes this table, so it has to be loaded before any glyph is
        // drawn.
        font = loadTable("/test.bin");

        drawLoading(1);

        backgroundImage = loadImage("/background.png");

        drawLoading(2);

        loadSounds();
        drawLoading(3);
        clubsImage = loadImage("/clubs.png");

        gaugeImage = loadImage("/gauge.png");

        drawLoading(4);

        closeupImages[0] = loadImage("/closeup1.png");
        closeupImages[1] = loadImage("/closeup2.png");

        courseLogo = loadImage("/courselogo1.png");

        drawLoading(5);

        drawLoading(6);

        waterImage1 = loadImage("/water1.png");
        waterImage2 = loadImage("/water2.png");

        flagImage = loadImage("/flags.png");

        drawLoading(7);

        greenImage0 = loadImage("/green0.png");

        lieIcons = loadImage("/lies.png");

        minimapMarkers = loadImage("/ministuff.png");

        drawLoading(8);

        hillImage1 = loadImage("/green1.png");
        hillImage2 = loadImage("/green2.png");
        hillImage3 = loadImage("/green3.png");

        for (int i = 0; i < 3; i++)
            sandImages[i] =
                    loadImage("/sand" + i + ".png");

        drawLoading(9);

        swingImage = loadImage("/teepitch.png");
        puttImage = loadImage("/putt.png");

        drawLoading(10);

        sadImage = loadImage("/sad.png");
        happyImage = loadImage("/happy.png");

    }

    /**
     * Advances the state machine by one tick. Where a case has no break it falls into the next
     * (100 into 200, 201 and 203; 259 into 260; 290 into 291; 900 into 901; 910 into 911), so one
     * tick can draw a screen and start polling its keys.
     */
    private void updateGame() {

        switch (state) {

            // Splash: the first tick draws the logo and loads the splash image. From the 16th tick
            // on it shows the splash, loads every resource and moves on.
            case 1:
                // frame is 1 only on the first tick here, so the logo is drawn once.
                if (++frame == 1) {
                    screenGraphics.setFont(smallFont);

                    logo = loadImage("/logo.png");

                    screenGraphics.setColor(0x2b2a3c);
                    screenGraphics.fillRect(0, 0, 128, 128);

                    screenGraphics.drawImage(logo, 7, 37, Graphics.TOP |
                            Graphics.LEFT);

                    splash = loadImage("/splash.png");

                    screenGraphics.setColor(0xffffff);

                    logo = null;
                    // Drops the logo reference before collecting, so its memory can be reclaimed
                    // before loadResources allocates the rest.
                    System.gc();
                }

                // frame passes 15 on the 16th tick, about 0.7 s of logo at 45 ms per tick.
                if (frame > 15) {
                    screenGraphics.drawImage(splash, 0, 0, Graphics.TOP |
                            Graphics.LEFT);
                    screenGraphics.setColor(0x1b5fbc);
                    screenGraphics.fillRect(0, 118, 128, 30);
                    splash = null;
                    System.gc();
                    // Puts the loading line at y 118, inside the blue strip drawn just above.
                    loadingOffset = -10;
                    screenGraphics.setColor(0xffffff);

                    // Blocks this tick until every resource is loaded, with the dots drawn as it
                    // goes.
                    loadResources();

                    frame = 0;
                    state = 2;
                }
                break;

            // Replaces the loading line with glyph 105 in the bottom strip, then moves on at once.
            case 2:

                try {
                    screenGraphics.setColor(0x1b5fbc);
                    screenGraphics.fillRect(0, 118, 128, 30);

                    screenGraphics.setColor(0xffffff);

                    drawGlyph(105, 64, 118, screenGraphics, Graphics.HCENTER);

                } catch (Exception err) {
                }

                state = 3;
                break;
            // On any key, reads the saved options in the order the saving code writes them: the
            // sound flag, then the speed, then the name. A missing or unreadable record sends the
            // player to name entry through state 4, and a good one to the menu through state 5.
            case 3:
                if (isKeyHeld(-1, true)) {
                    try {
                        RecordStore nameRecord =
                                RecordStore.
                                openRecordStore("golfoptions", false);

                        byte[] nameData = nameRecord.getRecord(1);
                        nameRecord.closeRecordStore();

                        ByteArrayInputStream buf2 =
                                new ByteArrayInputStream(nameData);
                        DataInputStream dataIn2 = new DataInputStream(buf2);
                        nameBuffer = new StringBuffer(8);

                        // The read order must match the writeBoolean, writeInt and writeUTF order
                        // in case 12 and the options save in case 203.
                        soundOn = dataIn2.readBoolean();
                        gameSpeed = dataIn2.readInt();
                        nameBuffer.append(dataIn2.readUTF());

                        if (soundOn) {
                        }
                        state = 5;
                    } catch (Exception e) {
                        nameBuffer = new StringBuffer(8);
                        // A fresh buffer drops any part of the name read before the failure.
                        state = 4;
                    }
                }
                break;
            // Any key opens name entry.
            case 4:
                if (isKeyHeld(-1, true)) {
                    state = 10;
                }
                break;
            // Any key opens the main menu.
            case 5:

                if (isKeyHeld(-1, true)) {
                    state = 100;
                }
                break;

            case 10:

                // name entry screen
                screenGraphics.setColor(0xffffff);
                screenGraphics.fillRect(0, 0, 128, 128);

                screenGraphics.setColor(0x4000);

                drawGlyph(27, 64, 8, screenGraphics, Graphics.HCENTER);
                drawGlyph(28, 64, 32, screenGraphics, Graphics.HCENTER);

                // Dark pill the name is typed into; the white and black outlines round it off.
                screenGraphics.fillRoundRect(14, 56, 100,
                        16, 16, 16);
                screenGraphics.setColor(0xffffff);
                screenGraphics.drawRoundRect(14, 56, 100,
                        16, 16, 16);
                screenGraphics.setColor(0x0000);
                screenGraphics.drawRoundRect(13, 55, 102,
                        18, 18, 18);
                state = 11;
                break;
            // Resets the name to a single "A" with the cursor on it, then draws the letter arrows
            // and four help lines and moves to editing.
            case 11:

                screenGraphics.setColor(0x4000);

                // Forcing length 6 first makes delete(0, 6) cover the whole buffer, leaving it
                // empty whatever name was there.
                nameBuffer.setLength(6);
                cursorRow = 0;
                cursorCol = 0;

                nameBuffer.delete(0, 6);

                nameBuffer.append("A");

                drawText(nameBuffer.toString(), 24, 60, screenGraphics,
                        Graphics.LEFT);

                // Triangles above and below the first letter cell show that up and down change the
                // letter.
                screenGraphics.setColor(0);
                screenGraphics.drawLine(61, 54, 67, 54);
                screenGraphics.drawLine(61, 54, 64, 51);
                screenGraphics.drawLine(67, 54, 64, 51);
                screenGraphics.drawLine(61, 74, 67, 74);
                screenGraphics.drawLine(61, 74, 64, 77);
                screenGraphics.drawLine(67, 74, 64, 77);
                screenGraphics.setColor(0xffffff);
                screenGraphics.drawLine(63, 53, 65, 53);
                screenGraphics.drawLine(64, 53, 64, 52);
                screenGraphics.drawLine(63, 75, 65, 75);
                screenGraphics.drawLine(64, 75, 64, 76);
                screenGraphics.setColor(0x4000);

                drawGlyph(29, 10, 88, screenGraphics, Graphics.LEFT);
                drawGlyph(30, 10, 98, screenGraphics, Graphics.LEFT);
                drawGlyph(31, 10, 108, screenGraphics, Graphics.LEFT);
                drawGlyph(32, 10, 118, screenGraphics, Graphics.LEFT);

                state = 12;
                break;
            // Each tick applies one edit per key, then redraws the field. The text is drawn while
            // frame is 6 to 11 and hidden for the next 5 ticks, which makes it blink.
            case 12:

                // Down steps the letter under the cursor forward, wrapping Z to A.
                if (isKeyHeld(8, true)) {

                    int j = nameBuffer.charAt(cursorCol);
                    if (++j > 'Z')
                        j = 'A';
                    nameBuffer.setCharAt(cursorCol, (char) j);

                }

                // Up steps the letter back, wrapping A to Z.
                if (isKeyHeld(2, true)) {

                    int j = nameBuffer.charAt(cursorCol);
                    if (--j < 'A')
                        j = 'Z';
                    nameBuffer.setCharAt(cursorCol, (char) j);

                }

                // Right appends a new "A" and moves the cursor onto it, up to 5 letters (cursorCol
                // 0 to 4).
                if (isKeyHeld(6, true) && cursorCol < 4) {
                    nameBuffer.append("A");
                    cursorCol++;
                }
                // The cursor always sits on the last letter, so left removes that letter and moves
                // back one.
                if (isKeyHeld(4, true) && cursorCol > 0) {
                    nameBuffer.deleteCharAt(cursorCol--);
                }
                // Fire writes the options in the order case 3 reads them and opens the menu. If
                // the store write fails the state stays 12 and editing continues.
                if (isKeyHeld(5, true)) {

                    try {

                        ByteArrayOutputStream bos =
                                new ByteArrayOutputStream();
                        DataOutputStream dos =
                                new DataOutputStream(bos);

                        dos.writeBoolean(soundOn);
                        dos.writeInt(gameSpeed);

                        dos.writeUTF(nameBuffer.toString());

                        RecordStore saveNameRecord =
                                RecordStore.
                                openRecordStore("golfoptions", true);

                        // Record ids start at 1. An empty store gets its record through addRecord,
                        // and later saves overwrite id 1.
                        if (saveNameRecord.getNumRecords() < 1) {
                            saveNameRecord.addRecord(bos.toByteArray(), 0,
                                    bos.size());
                        } else {
                            saveNameRecord.setRecord(1, bos.toByteArray(), 0,
                                    bos.size());
                        }

                        saveNameRecord.closeRecordStore();

                        state = 100;

                    } catch (Exception e) {

                    }

                }

                screenGraphics.setColor(0x4000);
                // cursorRow is 0 after case 11, so this clears the whole 80-px field before the
                // name is redrawn.
                screenGraphics.fillRect(24 + cursorRow, 59, 80 - cursorRow, 10);

                screenGraphics.setColor(0xffffff);

                if (++frame > 5) {
                    drawText(nameBuffer.toString(), 24, 60, screenGraphics,
                            Graphics.LEFT);
                    if (frame > 10)
                        frame = 0;
                }

                repaint();
                break;

            // Resets the menu to the main list and falls through to draw it.
            case 100:
                cursorCol = 0;
                cursorRow = 0;
                subCursor = 0;
                state = 200;

            // Redraws the menu screen for the list in cursorRow, then falls into 201 to draw the
            // cursor and into 203 to read keys, all in one tick.
            case 200:
                cursorCol = 0;
                frame = 0;
                screenGraphics.setClip(0, 0, 128, 128);

                try {

                    // 0x07 draws all three drawHoleLayers layers: backdrop, title box and main
                    // panel.
                    drawHoleLayers((byte) 0x07);

                    screenGraphics.setColor(0xffffff);

                    drawGlyph(33, 64, 10, screenGraphics, Graphics.HCENTER);

                } catch (Exception e) {

                }

                for (int col = 0; col < menuItems[cursorRow].length; col++) {
                    int itemIndex = menuItems[cursorRow][col];
                    // Items spread evenly over 70 px from y 22. Example with 5 items: item 0 at 70
                    // * 1 / 6 + 22 = 33 and item 4 at 70 * 5 / 6 + 22 = 80.
                    int yPos = 70 * (col + 1) / (menuItems[cursorRow].length + 1) + 22;

                    drawGlyph(itemIndex, 36, yPos, screenGraphics, Graphics.LEFT);
                }

                state = 201;

            // Redraws only the hint bar and the cursor column, so moving the cursor does not
            // repaint the item text.
            case 201: {
                fillRoundBox(9, 100, 111, 22);
                // A 5-px clip at x 26 makes the panel refill erase only the old ball cursor.
                screenGraphics.setClip(26, 0, 5, 128);
                fillRoundBox(9, 26, 111, 71);
                screenGraphics.setColor(0xffffff);

                // Uses the same spacing as the item layout, 3 px lower, so the ball sits beside
                // its item.
                int cursorY = 70 * (cursorCol + 1) / (menuItems[cursorRow].length + 1) + 25;
                drawClippedImage(ballImage, 13, 5, 18, cursorY, cursorY,
                        Graphics.TOP | Graphics.LEFT);

                screenGraphics.setClip(0, 0, 128, 128);
                // The hint glyph for the highlighted item comes from menuCodes at the same (row,
                // column).
                drawGlyph(menuCodes[cursorRow][cursorCol], 64, 107, screenGraphics,
                        Graphics.HCENTER);
                repaint();
                serviceRepaints();
                state = 203;
            }

            // Polls the menu keys. Down and up move the highlight with wrap-around, and fire acts
            // on the highlighted item.
            case 203:

                // Going back to 201 redraws only the cursor and hint on the next tick.
                if (isKeyHeld(8, true)) {
                    ++cursorCol;
                    if (cursorCol > menuItems[cursorRow].length - 1) {
                        cursorCol = 0;
                        if (soundOn) {
                        }
                    }
                    state = 201;
                }

                if (isKeyHeld(2, true)) {
                    --cursorCol;
                    if (cursorCol < 0) {
                        cursorCol = menuItems[cursorRow].length - 1;
                        if (soundOn) {
                        }
                    }
                    state = 201;
                }

                // Actions return at once, so the break below is only reached when no item matches.
                if (isKeyHeld(5, true)) {
                    if (soundOn) {
                    }

                    switch (cursorRow) {
                        case 0:

                            switch (cursorCol) {
                                case 0: // resume
                                    // loadGame restores the round and holeSeeds. Success jumps
                                    // straight to hole generation; without a save the player is
                                    // sent to the game-mode list.
                                    if (loadGame()) {
                                        fillRoundBox(9, 100, 111, 22);
                                        // loadingOffset 1 puts the loading text at y 107, inside
                                        // the bar just refilled.
                                        loadingOffset = 1;
                                        state = 220;
                                        return;
                                    }
                                    cursorRow = 1;
                                    state = 200;
                                    return;

                                case 1:
                                    cursorRow = 1;
                                    state = 200;
                                    return;

                                case 2:
                                    cursorRow = 2;
                                    state = 200;
                                    return;

                                case 3:

                                    // Opens the help screen, state 700.
                                    state = 700;
                                    return;

                                case 4: // quit

                                    // Ends the application through the MIDlet.
                                    midlet.notifyDestroyed();
                                    return;

                            }
                            break;

                        case 1:

                            switch (cursorCol) {
                                case 0:

                                case 1:

                                case 2:

                                    // Items 0 to 2 fall through to here, so the game mode equals
                                    // the item index. The club screen follows.
                                    gameMode = cursorCol;

                                    state = 210;
                                    return;

                                case 3:
                                    cursorRow = 0;
                                    state = 200;

                                    return;
                            }
                            break;

                        case 2:
                            switch (cursorCol) {
                                case 0: // name entry
                                    state = 10;
                                    return;

                                case 1: // sound menu
                                    // Opens the sound list, menu row 3.
                                    cursorRow = 3;

                                    state = 200;
                                    return;

                                case 2: // save options and return
                                    try {

                                        ByteArrayOutputStream bos =
                                                new ByteArrayOutputStream();
                                        DataOutputStream dos =
                                                new DataOutputStream(bos);

                                        dos.writeBoolean(soundOn);

                                        dos.writeInt(gameSpeed);

                                        dos.writeUTF(nameBuffer.toString());

                                        RecordStore saveNameRecord =
                                                RecordStore.
                                                openRecordStore("golfoptions", true);

                                        if (saveNameRecord.getNumRecords() < 1) {
                                            saveNameRecord.addRecord(bos.toByteArray(), 0,
                                                    bos.size());
                                        } else {
                                            saveNameRecord.setRecord(1, bos.toByteArray(), 0,
                                                    bos.size());
                                        }

                                        saveNameRecord.closeRecordStore();

                                        state = 100;

                                    } catch (Exception e) {

                                    }

                                    // Whether or not the save succeeded, returns to the main list;
                                    // the state 100 set inside the try is overwritten.
                                    cursorRow = 0;
                                    state = 200;
                                    return;
                            }
                            break;

                        case 3:
                            switch (cursorCol) {
                                // Both sound choices return to the options list, row 2.
                                case 0: // sound on
                                    cursorRow = 2;
                                    soundOn = true;
                                    state = 200;
                                    return;

                                case 1: // sound off
                                    soundOn = false;
                                    cursorRow = 2;
                                    state = 200;
                                    return;
                            }
                            break;

                        // Speed choices: item 0 to 3 set gameSpeed 1 to 4 and return to the
                        // options list.
                        case 4:
                            switch (cursorCol) {
                                case 0:
                                    gameSpeed = 1;
                                    cursorRow = 2;
                                    state = 200;
                                    return;

                                case 1:
                                    gameSpeed = 2;
                                    cursorRow = 2;
                                    state = 200;
                                    return;

                                case 2:
                                    gameSpeed = 3;
                                    cursorRow = 2;
                                    state = 200;
                                    return;

                                case 3:
                                    gameSpeed = 4;
                                    cursorRow = 2;
                                    state = 200;
                                    return;
                            }
                            break;

                    }
                }
                break;

            // Club screen: 4 columns by 3 rows of 18-px icons. Club j * 3 + k sits at column j and
            // row k, with its name written over it and the stat labels and empty bars below.
            case 210:

                try {
                    drawHoleLayers((byte) 0x03);

                    screenGraphics.setColor(0xffffff);

                    drawGlyph(34, 64, 10, screenGraphics, Graphics.HCENTER);

                    repaint();

                    for (int j = 0; j < 4; j++)
                        for (int k = 0; k < 3; k++) {
                            // Icons are 22 px apart from (22, 26).
                            int iconX = 22 + j * 22;
                            int iconY = k * 22 + 26;

                            screenGraphics.setClip(iconX, iconY, 19, 19);
                            screenGraphics.setColor(0);
                            screenGraphics.fillRect(iconX, iconY, 18, 18);
                            // Shifting the image left by frame * 18 makes the 19-px clip show that
                            // club's frame.
                            screenGraphics.drawImage(clubsImage,
                                    iconX - clubIndex[j * 3 + k] * 18,
                                    iconY, Graphics.TOP |
                                    Graphics.LEFT);
                            screenGraphics.setColor(0x329633);
                            screenGraphics.drawRect(iconX, iconY, 18, 18);

                            screenGraphics.setColor(0xde0606);

                            drawText(clubNames[j * 3 + k],
                                    iconX + 1, iconY + 1,
                                    screenGraphics,
                                    Graphics.LEFT);
                        }

                    screenGraphics.setClip(0, 0, 128, 128);

                    screenGraphics.setColor(0xffffff);

                    for (int j = 0; j < 3; j++) {
                        // Stat labels at y 91, 100 and 109, beside the bars drawn next.
                        drawGlyph(35 + j, 66, 128 - (37 - j * 9),
                                screenGraphics, Graphics.LEFT);
                    }

                    screenGraphics.setColor(0);

                    // Empty gauge bars at y 93, 102 and 111.
                    for (int i = 0; i < 3; i++)
                        drawGaugeBar(2, 128 - (35 - i * 9));

                    screenGraphics.setColor(0xffffff);
                    drawGlyph(8, 0, 118, screenGraphics, Graphics.LEFT);
                    drawGlyph(38, 128, 118, screenGraphics, Graphics.RIGHT);

                } catch (Exception e) {
                }

                serviceRepaints();
                state = 211;
                break;

            // Moves the highlight with wrap-around on both axes. The left soft key returns to the
            // game-mode list and the right soft key starts the round.
            case 211:
                if (isKeyHeld(2, true)) {
                    --cursorRow;
                    if (cursorRow < 0)
                        cursorRow = 2;
                }

                if (isKeyHeld(8, true)) {
                    ++cursorRow;
                    if (cursorRow > 2)
                        cursorRow = 0;
                }

                if (isKeyHeld(4, true)) {
                    --cursorCol;
                    if (cursorCol < 0)
                        cursorCol = 3;
                }

                if (isKeyHeld(6, true)) {

                    cursorCol++;

                    if (cursorCol > 3) {

                        cursorCol = 0;
                    }
                }

                // Key 11, the left soft key, goes back to the game-mode list.
                if (isKeyHeld(11, true)) {
                    cursorCol = 0;
                    cursorRow = 1;
                    subCursor = 0;

                    state = 200;
                }

                // Key 12, the right soft key, starts the round in state 215.
                if (isKeyHeld(12, true)) {
                    cursorCol = 0;
                    cursorRow = 0;
                    subCursor = 0;
                    state = 215;
                }

                // Redraws every icon border, white for the highlighted one and green for the rest.
                for (int j = 0; j < 4; j++)
                    for (int k = 0; k < 3; k++) {
                        int iconX = 22 + j * 22;
                        int iconY = k * 22 + 26;

                        if (j == cursorCol &&
                                k == cursorRow
                        ) {
                            screenGraphics.setColor(0xffffff);
                        } else {
                            screenGraphics.setColor(0x329633);
                        }

                        screenGraphics.drawRect(iconX, iconY, 18, 18);
                    }

                // club stats
                try {

                    screenGraphics.setColor(0);
                    // drawStatBar reads cursorCol and cursorRow, so the bars show the highlighted
                    // club.
                    drawStatBar(2, 93, statBars1);

                    drawStatBar(2, 102, statBars2);

                    drawStatBar(2, 110, statBars3);
                } catch (Exception e) {
                }

                serviceRepaints();
                break;

            // Starts a round: draws a round seed, derives the 18 hole seeds from it and clears all
            // scores, then shows the course card with a rating and slope.
            case 215:

                seed = nextPositiveLong();
                while (seed < 0)
                    seed = nextPositiveLong();
                // Reseeding before drawing the hole seeds makes them depend on seed alone, which
                // lets loadGame rebuild them from the saved seed.
                random.setSeed(seed);

                for (int i = 0; i < 18; i++) {
                    holeSeeds[i] = nextPositiveLong();
                    while (holeSeeds[i] < 0)
                        holeSeeds[i] = nextPositiveLong();
                }

                // Resets every per-round array so scores from an earlier round do not carry into
                // the totals.
                hole = 0;
                strokes = 0;
                secondStrokes = 0;
                totals = new int[8];
                holeScores = new int[18];
                holeSecondStrokes = new int[18];
                holePars = new int[18];

                try {

                    screenGraphics.setClip(0, 0, 128, 128);
                    screenGraphics.setColor(0x013300);
                    screenGraphics.fillRect(0, 0, 128, 128);

                    screenGraphics.drawImage(courseLogo, 7, 46,
                            Graphics.TOP | Graphics.LEFT);

                    screenGraphics.setColor(0xffffff);
                    drawGlyph(39, 40, 45, screenGraphics, Graphics.LEFT);

                    // The rating (0.0 to 99.9) and slope (0 to 199) come from the seeded
                    // generator, so the same round seed gives the same card.
                    String rating = "Rating " + Math.abs(nextPositiveInt() % 100) +
                            "." + Math.abs(random.nextInt() % 10);
                    drawText(rating, 40, 55, screenGraphics, Graphics.LEFT);

                    String slope = "Slope Rating " +
                            Math.abs(nextPositiveInt() % 200);
                    drawText(slope, 40, 65, screenGraphics, Graphics.LEFT);

                    drawGlyph(40, 40, 75, screenGraphics, Graphics.LEFT);

                } catch (Exception e) {
                }

                state = 216;
                break;
            // Any key starts generating the first hole, with the loading line at y 108.
            case 216:
                if (isKeyHeld(-1, true)) {
                    loadingOffset = 0;
                    state = 220;
                }
                break;

            // Generates the hole. Reseeding from holeSeeds[hole] makes wind, tee, hole, fairway,
            // green heights, bonus and par the same every time this hole is built, including after
            // loadGame. Every value depends on how many nextPositiveInt calls come before it, so
            // inserting a call changes all later values.
            case 220: {

                screenGraphics.setClip(0, 0, 128, 128);

                screenGraphics.setColor(0xffffff);

                drawLoading(1);

                // The same hole seed always leads to the same draws below.
                random.setSeed(holeSeeds[hole]);

                // wind
                windDirection = Math.abs(nextPositiveInt()) % 8;
                // Directions 4, 5 and 6, the arrows pointing down the screen, get 0 to 9 mph; the
                // others 0 to 40.
                if (windDirection == 5 || windDirection == 4 || windDirection == 6) {
                    windSpeed = Math.abs(nextPositiveInt()) % 10;
                } else {
                    windSpeed = Math.abs(nextPositiveInt()) % 41;
                }

                // tee position
                teeX = 5 + Math.abs(nextPositiveInt()) % 26;
                // Fixed near the bottom of the 73-row grid.
                teeY = 71;

                // hole position
                holeX = 10 + Math.abs(nextPositiveInt()) % 16;
                holeY = 10 + Math.abs(nextPositiveInt()) % 23;

                // control point of the fairway curve
                int bendX = Math.abs(nextPositiveInt()) % 36;
                // teeY - holeY - 20 equals 51 - holeY, which is 19 to 41 for holeY 10 to 32, so
                // the modulus stays positive. bendY therefore lands between holeY + 10 and
                // teeY - 11.
                final int bendY = 10 + holeY + Math.abs(nextPositiveInt()) %
                        (teeY - holeY -
                                20);

                // A sum below 36 or above 72 reflects bendX to 36 - bendX. Example: teeX 5, holeX
                // 10, bendX 3 gives a sum of 18, so bendX becomes 33 and the sum becomes 48.
                if (bendX + teeX + holeX < 36)
                    bendX = 36 - bendX;
                // A sum above 72 is reflected the same way. Example: bendX 35, teeX 30, holeX 25
                // gives 90, so bendX becomes 1.
                if (bendX + teeX + holeX > 72)
                    bendX = 36 - bendX;

                drawLoading(2);

                // Rasterises the fairway over all 36 by 73 cells. A cell becomes 1 if it lies
                // within squared distance 16 of the tee or within squared distance 9 of some
                // sampled curve point; each cell is tested against up to 61 samples.
                for (int j = 35; j >= 0; j--) {
                    for (int i = 72; i >= 0; i--) {
                        course[j][i] = 0;

                        // Cells close to the tee are fairway without testing the curve.
                        if ((j - teeX) * (j - teeX) +
                                (i - teeY) * (i - teeY) > 16) {
                            // The loop condition skips cells within squared distance 81 of the
                            // hole, so those never reach the curve test and stay 0.
                            for (int l = 30; l <= 90
                                    && (j - holeX) * (j - holeX) +
                                    (i - holeY) * (i - holeY) > 81; l++) {
                                // With t = l / 100 this is the quadratic Bezier (1 - t)^2 tee +
                                // 2t(1 - t) g + t^2 hole, written as (tee - 2g + hole) l^2 / 10000
                                // + (g - tee) l / 50 + tee, where l / 50 is 2t. Running l from 30
                                // to 90 samples t from 0.3 to 0.9. Example with teeX 20, bendX 10,
                                // holeX 15 at l 50: 15 * 2500 / 10000 - 10 * 50 / 50 + 20 = 3 - 10
                                // + 20 = 13.
                                final int curveX =
                                        ((teeX - bendX - bendX) + holeX) *
                                        l *
                                        l / 10000 +
                                        ((bendX - teeX)) *
                                        l / 50 + teeX;
                                final int curveY =
                                        ((teeY - bendY - bendY) + holeY) *
                                        l *
                                        l / 10000 +
                                        ((bendY - teeY)) *
                                        l / 50 + teeY;
                                // Squared distance 9 or less to a sample marks the cell; the break
                                // skips the remaining samples.
                                if ((j - curveX) * (j - curveX) +
                                        (i - curveY) * (i - curveY) <= 9) {
                                    course[j][i] = 1;
                                    break;
                                }
                            }
                        } else {
                            course[j][i] = 1;
                        }
                    }
                }

                drawLoading(3);

                // Marks the curve's own cells for t from 0.4 to 0.7. The bounds check keeps
                // samples that fall off the grid from indexing outside course.
                for (int l = 40; l <= 70; l++) {
                    final int curveX = ((teeX - bendX - bendX) + holeX) * l * l /
                            10000 +
                            ((bendX - teeX)) *
                            l / 50 + teeX;
                    final int curveY = ((teeY - bendY - bendY) + holeY) * l * l /
                            10000 +
                            ((bendY - teeY)) *
                            l / 50 + teeY;
                    if (curveX >= 0 && curveY >= 0 && curveX < 36 && curveY < 73)
                        course[curveX][curveY] = 1;
                }

                drawLoading(4);

                for (int j = 0; j < 11; j++) {
                    for (int i = 0; i < 11; i++) {

                        // Green heights from 0 to 7 for the 11 by 11 field that drawGreen draws
                        // and case 256 reads as slope.
                        greenHeights[j][i] = nextPositiveInt() % 8;

                    }
                }

                drawLoading(5);

                // bonus locations
                bonusX = 20 + Math.abs(nextPositiveInt()) % -4;
                bonusY = 20 + Math.abs(nextPositiveInt()) % 33;
                // bonusType runs from 1 to 5 and picks the bonus art: values below 4 are sand, 4
                // and 5 are water. drawHorizon, case 259 and drawShotResult all test this value.
                bonusType = Math.abs(nextPositiveInt()) % 5 + 1;

                // Bearing from the provisional bonus point toward the hole.
                int bonusAngle = angleTo(holeX - bonusX, holeY - bonusY);

                // Places the bonus up to 20 cells from the hole, x offset by sin and y by cos of
                // that bearing. Example: hole (15, 20) and provisional (21, 40) give angleTo(-6,
                // -20) = 343, so bonusX = 15 + 20 * -2924 / 10000 = 10 and bonusY = 20 + 20 * 9563
                // / 10000 = 39.
                bonusX = holeX + 20 * sin(bonusAngle) / 10000;
                bonusY = holeY + 20 * cos(bonusAngle) / 10000;

                // Case 281 zeroes strokes before each new hole, so both balls start on the tee.
                // After loadGame in mid-hole strokes is not 0, so the saved positions stay and the
                // farther ball is picked to play.
                if (strokes == 0) {
                    secondBallX = ballX = teeX;
                    secondBallY = ballY = teeY;
                    secondBallTurn = false;
                } else {
                    secondBallTurn = gameMode > 0 &&
                            distance(holeX -
                            secondBallX, holeY - secondBallY) >
                            distance(holeX - ballX, holeY - ballY);
                }

                drawLoading(6);

                // Each hole starts with the driver and a straight putt heading.
                club = 0;

                spin = 0;
                // distance() is about 5 per cell, so every 250 above the tee-to-hole distance adds
                // a stroke to a base of 3. With the tee and hole ranges above the result is 3 or
                // 4: a straight 39-row hole gives 192 and par 3, while 61 rows and 20 columns give
                // 331 and par 4.
                holePars[hole] = distance(Math.abs(holeX -
                        teeX), Math.abs(holeY - teeY)) / 250 + 3;

                state = 230;
                break;
            }

            // Plays the second ball by itself. Within squared distance 49 of the hole it putts;
            // within 120 or within 260 it is chipped to a point 0 to 4 cells past the hole on each
            // axis; farther out it advances 30 to 49 rows. Every branch plays the hit sound and
            // shows the swing in state 255.
            case 225:
                // Squared distance 49 or less, about 7 cells, counts as on the green here and in
                // the other green checks.
                if ((secondBallX - holeX) * (secondBallX - holeX) +
                        (secondBallY -
                        holeY) * (secondBallY - holeY) <= 49) {
                    try {
                        golferImage = puttImage;
                        club = 12;
                    } catch (Exception e) {
                    }

                    // cupPending makes the next drawGreen size the cup for the second ball, since
                    // drawGreen measures from it during its turn.
                    cupPending = true;
                    drawGreen(false);

                    spin = 0;
                    // 150 * 250 = 37500.
                    rollSpeed = 150 * 250;
                    frame = 0;
                    playSound(0);
                    state = 255;
                } else if (distance(secondBallX - holeX, secondBallY - holeY) < 120) {
                    try {
                        golferImage = swingImage;
                        club = 11;
                    } catch (Exception e) {
                    }

                    // The backdrop is drawn from the player's ball while the second ball swings.
                    prevX = ballX;
                    prevY = ballY;
                    usePreviousView = true;

                    // nextPositiveInt is non-negative, so the offsets are 0 to 4, never before the
                    // hole.
                    secondBallY = holeY + nextPositiveInt() % 5;
                    secondBallX = holeX + nextPositiveInt() % 5;

                    frame = 0;
                    playSound(0);
                    state = 255;
                } else if (distance(secondBallX - holeX, secondBallY - holeY) < 260) {

                    try {
                        golferImage = swingImage;
                        club = 0;
                    } catch (Exception e) {
                    }

                    prevX = ballX;
                    prevY = ballY;
                    usePreviousView = true;

                    secondBallY = holeY + nextPositiveInt() % 5;
                    secondBallX = holeX + nextPositiveInt() % 5;

                    frame = 0;
                    playSound(0);
                    state = 255;
                } else {

                    try {
                        golferImage = swingImage;
                        club = 0;
                    } catch (Exception e) {
                    }

                    prevX = ballX;
                    prevY = ballY;
                    usePreviousView = true;

                    // Moves 30 to 49 rows toward the hole.
                    secondBallY -= 30 + Math.abs(nextPositiveInt() % 20);
                    // Each fairway cell on the new row is taken with chance 1 in 4, and the last
                    // one taken wins. If none is taken, x stays where it was.
                    for (int i = 0; i < 36; i++) {
                        if (course[i][secondBallY] == 1 &&
                                nextPositiveInt() % 4 == 0) {
                            secondBallX = i;
                        }
                    }

                    frame = 0;
                    playSound(0);
                    state = 255;

                }
                break;

            // Second ball on the green: the sprite moves up 4 px a tick until it reaches the cup's
            // screen row, 102 minus twice the distance, then the cup close-up is drawn and the
            // drop starts.
            case 226:
                drawGreen(false);

                try {
                    // Twice the distance matches the cup placement used by drawCupCloseup.
                    if (flightY > 102 - (distance(holeX - secondBallX, holeY - secondBallY) << 1)) {
                        flightY -= 4;
                        drawClippedImage(ballImage,
                                25, 128, flightX - 10, 0, flightY,
                                Graphics.TOP | Graphics.LEFT);
                    } else {
                        // Offset 26 places the close-up for this drop.
                        drawCupCloseup(secondBallX, secondBallY, 26);
                        bufferGraphics.setClip(0, 0, 128, 128);

                        frame = 0;
                        state = 227;
                    }
                } catch (Exception e) {
                }
                break;

            case 227: {

                drawGreen(false);
                drawCupCloseup(secondBallX, secondBallY, 26);

                frame += 2;
                // clipHeight grows from 0 to 12, so the ball sprite is revealed one band of rows at
                // a time.
                int clipHeight = frame - 6;
                if (clipHeight > 12)
                    clipHeight = 12;
                if (clipHeight < 0)
                    clipHeight = 0;

                if (clipHeight > 0) {
                    // The ball is drawn at 118 - 2 * distance - frame + 5, so it rises 2 px a tick
                    // while more of it comes into view.
                    screenGraphics.setClip(
                            57, 118 -
                            (distance(holeX -
                            secondBallX, holeY -
                            secondBallY) << 1) - frame +
                            5, 14, clipHeight
                    );
                    screenGraphics.drawImage(ballImage, -118,
                            118 -
                            (distance(holeX -
                            secondBallX, holeY -
                            secondBallY) << 1) - frame +
                            5,
                            Graphics.TOP | Graphics.LEFT);
                }

                // frame passes 25 after 13 ticks (26), and the ball starts down.
                if (frame >= 25)
                    state = 228;
                break;
            }

            // Reverse of 227: frame drops by 4 a tick and the visible band shrinks until the ball
            // has vanished into the cup. From 26, frame reaches -2 after 7 ticks.
            case 228: {

                drawGreen(false);
                drawCupCloseup(secondBallX, secondBallY, 26);

                // The drawn y grows as frame falls, so the ball sinks back toward the cup.
                frame -= 4;
                int clipHeight = frame - 12;
                if (clipHeight > 12) {
                    clipHeight = 12;
                }
                if (clipHeight < 0)
                    clipHeight = 0;

                if (clipHeight > 0) {
                    screenGraphics.setClip(
                            57, 128 -
                            (distance(holeX -
                            secondBallX, holeY -
                            secondBallY) << 1) - 10 - frame +
                            5, 14, clipHeight
                    );
                    screenGraphics.drawImage(ballImage, -118,
                            128 -
                            (distance(holeX -
                            secondBallX, holeY -
                            secondBallY) << 1) - 10 - frame +
                            5, Graphics.TOP |
                            Graphics.LEFT);
                }

                // The ball is gone once frame is 12 or less; the hole-out is recorded at 0 or
                // below.
                if (frame <= 0) {
                    // Putting the second ball on the hole cell is what case 263 checks to treat it
                    // as holed.
                    secondBallX = holeX;
                    secondBallY = holeY;

                    state = 262;
                }
                break;
            }

            case 230:
                // aimOffset 64 puts the panorama shift, aimOffset - 64, at 0.
                aimOffset = 64;
                // Points straight at the hole from the player's ball; drawHoleInfo draws the
                // minimap with this line.
                aimAngle = angleTo(holeX - ballX, holeY - ballY);
                drawHoleInfo(screenGraphics);

                // During the second ball's turn the aim line is measured from that ball.
                if (secondBallTurn) {
                    aimAngle = angleTo(holeX - secondBallX, holeY - secondBallY);
                }

                // Saves before every shot, so resuming restarts from this shot.
                saveGame();
                state = 231;
                break;

            // Left and right turn the aim 1 degree per tick while held, since resetFlag is false,
            // and only for the player's non-putter shots. aimOffset moves with the angle and stops
            // at 0 and 128, undoing the angle step at a stop, and the minimap redraws the aim
            // line.
            case 231:

                // Key 6 is right and key 4 is left.
                if (isKeyHeld(6, false) &&
                        club != 12 &&
                        !secondBallTurn
                ) {
                    aimAngle++;
                    aimOffset++;
                    // At the limit the angle step is undone so aimAngle and aimOffset stay in
                    // step.
                    if (aimOffset > 128) {
                        aimAngle--;
                        aimOffset = 128;
                    }
                    // Angles run 0 to 360, with 360 accepted by sin and cos.
                    if (aimAngle > 360)
                        aimAngle = 0;
                    drawMinimap(screenGraphics);
                }
                if (isKeyHeld(4, false) &&
                        club != 12 &&
                        !secondBallTurn
                ) {
                    aimAngle--;
                    aimOffset--;
                    if (aimOffset < 0) {
                        aimOffset = 0;
                        aimAngle++;
                    }
                    if (aimAngle < 0)
                        aimAngle = 359;
                    drawMinimap(screenGraphics);
                }

                // Fire either hands over to case 225 for the second ball or to club selection
                // (240) for the player.
                if (isKeyHeld(5, true)) {

                    if (secondBallTurn) {

                        if ((secondBallX - holeX) * (secondBallX - holeX) +
                                (secondBallY -
                                holeY) * (secondBallY - holeY) <= 49) {

                            drawGreen(false);

                            state = 225;
                        } else {

                            // drawGreen left club at 12 while on the green. Setting it to 11
                            // brings it back into the 0 to 11 range that case 241 cycles.
                            if (club == 12) club = 11;

                            // Off the green the backdrop is drawn from the ball's cell.
                            prevX = ballX;
                            prevY = ballY;
                            usePreviousView = true;

                            state = 225;
                        }
                    } else {
                        // cupPending makes the next drawGreen size the cup for this ball
                        // position.
                        if ((ballX - holeX) * (ballX - holeX) +
                                (ballY -
                                holeY) * (ballY - holeY) <= 49) {

                            state = 240;
                            cupPending = true;
                        } else {

                            if (club == 12) club = 11;

                            prevX = ballX;
                            prevY = ballY;
                            usePreviousView = true;

                            state = 240;
                        }
                    }

                }

                break;
            // Draws the shot set-up: the green with its grid when within about 7 cells of the
            // hole, otherwise the backdrop, then the HUD and the soft key boxes.
            case 240:
                if ((ballX - holeX) * (ballX - holeX) +
                        (ballY -
                        holeY) * (ballY - holeY) <= 49)
                    drawGreen(true);
                else
                    drawBackdrop();

                // drawGreen sets club to 12, so drawHud shows the putter whenever the green view
                // was chosen.
                drawHud();

                try {
                    screenGraphics.setColor(0x06498d);

                    screenGraphics.fillRect(0, 117, 28, 11);
                    screenGraphics.fillRect(100, 117, 28, 11);

                    screenGraphics.setColor(0xffffff);

                    // Soft key labels in the two boxes just filled.
                    drawGlyph(104, 4, 118, screenGraphics, Graphics.LEFT);
                    drawGlyph(8, 125, 119, screenGraphics, Graphics.RIGHT);
                } catch (Exception e) {
                }

                state = 241;
                break;

            // Reads club, spin and soft keys each tick. Club keys wrap through 0 to 11 and do
            // nothing while putting.
            case 241:

                // Key 1 steps to the previous club and key 3 to the next. isKeyHeld is evaluated
                // first, so the press is consumed even with the putter.
                if (isKeyHeld(1, true) & club != 12) {
                    --club;
                    if (club < 0)
                        club = 11;
                    state = 240;
                }
                if (isKeyHeld(3, true) && club != 12) {
                    ++club;
                    if (club > 11)
                        club = 0;
                    state = 240;
                }

                // Fire sets the gauge speed from the lie: 4 times gameSpeed on the bonus cell, 2
                // times on the green, 3 times in rough after the tee shot, 2 times otherwise. It
                // then redraws the scene with an empty gauge and starts filling (245).
                if (isKeyHeld(5, true)) {

                    // Bonus test comes first, so a bonus cell near the hole still uses the bonus
                    // speed.
                    if (ballX == bonusX && ballY == bonusY) {

                        powerStep = 4 * gameSpeed;
                    } else if ((ballX - holeX) * (ballX - holeX) +
                            (ballY -
                            holeY) * (ballY - holeY) <= 49) {

                        powerStep = 2 * gameSpeed;
                    } else if (course[ballX][ballY] != 1 && strokes != 0) {

                        powerStep = 3 * gameSpeed;
                    } else {

                        powerStep = 2 * gameSpeed;
                    }

                    // Fresh gauge values for this swing.
                    powerPct = 0;
                    powerLevel = 0;

                    if ((ballX - holeX) * (ballX - holeX) +
                            (ballY -
                            holeY) * (ballY - holeY) <= 49)
                        drawGreen(true);
                    else
                        drawBackdrop();

                    drawHud();

                    try {
                        // Loaded only once and kept.
                        if (swingArrowImage == null)
                            swingArrowImage =
                                    Image.createImage("/swingarr.png");
                    } catch (Exception e) {
                    }

                    // Draws the 87 empty gauge columns, x 35 to 121.
                    drawPowerGauge(1255489, (byte) gaugeBlue);

                    screenGraphics.setClip(0, 0, 128, 128);

                    // Accuracy strip from x 5 to 34. The white tick at x 20 is where powerPct is
                    // -15, and case 248 adds 15, so stopping on the tick gives no side error.
                    screenGraphics.setColor(0x36699c);
                    screenGraphics.fillRect(5, 121, 30, 2);

                    screenGraphics.setColor(0xffffff);
                    screenGraphics.fillRect(20, 121, 1, 2);

                    // The fill in case 245 walks powerSteps from the start.
                    powerIndex = 0;

                    state = 245;
                }
                // With the putter, right and left turn the putt heading 1 degree per tick while
                // held, within -45 to 45.
                if (isKeyHeld(6, false) && club == 12) {
                    spin++;
                    if (spin > 45)
                        spin = 45;
                    state = 240;
                }
                if (isKeyHeld(4, false) && club == 12) {
                    spin--;
                    if (spin < -45)
                        spin = -45;
                    state = 240;
                }

                // The left soft key returns to aiming and the right soft key to the menu.
                if (isKeyHeld(11, true)) {
                    state = 230;

                }
                if (isKeyHeld(12, true)) {
                    cursorRow = 0;
                    state = 200;
                }
                break;
            // Fills the gauge by powerStep px per tick up to 86, drawing the new columns in a
            // light green ramp. At 86 the gauge starts back down (246). A press first sets
            // powerLevel; example: powerPct 43 gives 43 * 100 / 86 = 50.
            case 245: {

                powerPct += powerStep;

                // 86 is the full gauge, the column at x 121.
                if (powerPct > 86) {
                    powerPct = 86;
                }

                screenGraphics.setClip(0, 0, 128, 128);

                // Starts at the previous position, so only the columns added this tick are drawn.
                int j = powerPct - powerStep;
                if (j < 0)
                    j = 0;
                for (int i = j; i < powerPct; i++) {

                    // Raises the column height one step each time i passes a threshold, as
                    // drawPowerGauge does for the empty gauge.
                    if (powerSteps[powerIndex] < i)
                        powerIndex++;

                    // Colour (60, 255, min(i * 3, 200)).
                    screenGraphics.setColor(60, maxColor,
                            i * 3 > 200 ? 200 : i * 3);
                    screenGraphics.drawLine(35 + i, 122,
                            35 + i, 122 -
                            (powerIndex + 1));
                }

                // Clears the arrow row before drawing the arrow at its new place.
                screenGraphics.setColor(fairwayColor);
                screenGraphics.fillRect(0, 123, 128, 5);

                screenGraphics.drawImage(swingArrowImage, 35 + powerPct,
                        123, Graphics.TOP | Graphics.HCENTER);

                // Index 11 is the top height for the way back down.
                if (powerPct == 86) {
                    state = 246;
                    powerIndex = 11;
                }

                // The first fire sets the power and starts the arrow back toward 0.
                if (isKeyHeld(5, true)) {
                    powerLevel = powerPct * 100 / 86;

                    state = 247;
                }

                break;
            }

            // The gauge runs back down, repainting passed columns in the empty colours so the fill
            // shrinks. Reaching 0 without a press returns to club selection (241).
            case 246:

                if (powerPct < 0)
                    powerPct = 0;
                // Moves the arrow back by the same step as the fill.
                powerPct -= powerStep;

                screenGraphics.setClip(0, 0, 128, 128);

                screenGraphics.setColor(fairwayColor);
                screenGraphics.fillRect(0, 123, 128, 5);

                screenGraphics.drawImage(swingArrowImage, 35 + powerPct,
                        123, Graphics.TOP | Graphics.HCENTER);

                if (powerPct > 0) {
                    screenGraphics.setColor(1255489);
                    for (int i = powerPct + powerStep; i >= powerPct; i--) {

                        // Steps powerIndex back when i falls to the previous threshold or above
                        // the current one, so heights match the empty gauge.
                        if (powerIndex - 1 >= 0 &&
                                (powerSteps[powerIndex - 1] >= i ||
                                i > powerSteps[powerIndex]))
                            powerIndex--;

                        // Same colour as drawPowerGauge, so the repainted columns look empty
                        // again.
                        screenGraphics.setColor(i * 3 >
                                maxColor ? maxColor : i *
                                3,
                                0, gaugeBlue);
                        screenGraphics.drawLine(35 + i, 122,
                                35 + i, 122 -
                                (powerIndex + 1));
                    }
                } else {
                    // Unused power: the swing is called off and the club screen returns.
                    state = 241;
                }

                // A press on the way down sets power from the lower position.
                if (isKeyHeld(5, true)) {
                    powerLevel = powerPct * 100 / 86;

                    state = 247;
                }

                break;

            // After power is set, the arrow slides back to 0 at powerStep px per tick, the run-up
            // to the accuracy stroke.
            case 247:
                powerPct -= powerStep;
                if (powerPct < 0)
                    powerPct = 0;

                screenGraphics.setClip(0, 0, 128, 128);

                screenGraphics.setColor(fairwayColor);
                screenGraphics.fillRect(0, 123, 128, 5);
                screenGraphics.drawImage(swingArrowImage, 35 + powerPct,
                        123, Graphics.TOP | Graphics.HCENTER);

                // At exactly 0 the arrow enters the accuracy strip.
                if (powerPct == 0)
                    state = 248;
                break;

            // The arrow moves into the accuracy strip, down to -30. A press, or reaching -30, ends
            // the swing.
            case 248:
                powerPct -= powerStep;
                if (powerPct < -30)
                    powerPct = -30;

                screenGraphics.setClip(0, 0, 128, 128);

                screenGraphics.setColor(fairwayColor);
                screenGraphics.fillRect(0, 123, 128, 5);

                screenGraphics.drawImage(swingArrowImage, 35 + powerPct,
                        123, Graphics.TOP | Graphics.HCENTER);

                screenGraphics.setClip(0, 0, 35, 128);

                // An unpressed swing stops at -30, the left end of the strip.
                if (isKeyHeld(5, true) ||
                        powerPct == -30
                ) {

                    state = 250;

                    // Turns the stop point into a side error from -15 to 15, 0 at the white tick.
                    powerPct += 15;
                }

                break;

            // Resolves the shot into swingLength and swingSide, applies wind, moves the ball, and
            // for putts decides a holed putt at once.
            case 250:

                // Full-power range scaled by power. Example: driver at powerLevel 100 gives 155.
                swingLength = powerLevel *
                        (clubDistances[club] +
                        statBars1[clubIndex
                        [club]] -
                        40) /
                        100;
                // Side yards are proportional to the error. Example: powerPct 10 with length 155
                // gives 15.
                swingSide = powerPct * swingLength / 100;
                // Side yards come off the forward distance, so 155 becomes 140 in that example.
                swingLength -= Math.abs(swingSide);

                // Wind skips putts and any shot no longer than the wind speed. The direction
                // numbers match the arrows drawn by drawWindArrow.
                if (club != 12 && swingLength > windSpeed) {
                    switch (windDirection) {
                        case 0:
                            swingSide -= windSpeed >> 1;
                            swingLength += windSpeed >> 1;
                            break;
                        case 1:
                            swingLength += windSpeed;
                            break;
                        case 2:
                            swingSide += windSpeed >> 1;
                            swingLength += windSpeed >> 1;
                            break;
                        case 3:
                            swingSide += windSpeed;
                            break;
                        case 4:
                            swingSide += windSpeed >> 1;
                            swingLength -= windSpeed >> 1;
                            break;
                        case 5:
                            swingLength -= windSpeed;
                            break;
                        case 6:
                            swingSide -= windSpeed >> 1;
                            swingLength -= windSpeed >> 1;
                            break;
                        case 7:
                            swingSide -= windSpeed;
                            break;
                    }
                }

                // frame restarts for the swing animation, and the shot's start is kept for the
                // landing view and putt geometry.
                frame = 0;
                prevShotX = ballX;
                prevShotY = ballY;

                // drawGreen also sets up the green backdrop the putt animation draws over.
                if (club == 12)
                    drawGreen(false);

                // Moves the ball along aimAngle: the forward part along (sin, -cos) and the side
                // part along (cos, sin). Dividing by 50000 removes the 10000 scale and turns yards
                // into 5-yard cells. Example: 150 yards at angle 0 moves ballY 30 rows toward the
                // hole.
                ballY -= swingLength * cos(aimAngle) / 50000;
                ballY += swingSide * sin(aimAngle) / 50000;

                ballX += swingLength * sin(aimAngle) / 50000 +
                        swingSide *
                        cos(aimAngle) / 50000;

                // A putt is holed outright if its side error is at most 2 and its length is more
                // than the distance to the hole but less than five times that distance plus a
                // tenth of the length. The distance is measured from where the ball has just moved
                // to.
                if (club == 12) {
                    if (Math.abs(swingSide) <= 2 &&
                            swingLength >
                            distance(holeX -
                            ballX, holeY -
                            ballY) &&
                            swingLength <
                            distance(holeX -
                            ballX,
                            holeY - ballY) * 5 +
                            swingLength / 10
                    ) {
                        ballX = holeX;
                        ballY = holeY;
                    }
                }

                // Putt roll energy from power. Example: powerLevel 100 gives 75000, 7 px on the
                // first tick.
                rollSpeed = 750 * powerLevel;
                flightX = 64;
                flightY = 116;

                // The accuracy error also bends the putt's heading, in degrees.
                spin += powerPct;

                // Clamps to the course grid, 0 to 35 by 0 to 72. drawShotResult treats x 0, y 72
                // and the corner (35, 0) as edge landings.
                if (ballX < 0)
                    ballX = 0;

                if (ballX > 35)
                    ballX = 35;

                if (ballY < 0)
                    ballY = 0;

                if (ballY > 72)
                    ballY = 72;

                // Landing within 10 cells of the bonus on both axes snaps the ball onto it, unless
                // the shot started there, so a ball can leave the hazard.
                if (ballX > bonusX -
                        11 && ballX < bonusX +
                        11)

                    if (ballY < bonusY +
                            11 && ballY >
                            bonusY -
                            11) {

                        if (prevShotX != bonusX || prevShotY != bonusY) {
                            ballX = bonusX;
                            ballY = bonusY;
                        }
                    }

                // Sound 0 is the hit.
                playSound(0);
                state = 255;
                break;

            case 255:

                // Full swings use 52-px frames of golferImage. Clubs below 9 step through
                // shortSwingOffsets and the others through longSwingOffsets. frame / 2 picks the
                // entry, and frame 6 shows entry 3, the last valid index, before moving on.
                if (club < 12) {

                    // The full-scene clip comes first so the backdrop is drawn whole.
                    screenGraphics.setClip(0, 0, 128, 128);

                    drawBackdrop();

                    if (secondBallTurn) {
                        screenGraphics.setColor(0xb40b23);
                        if (gameMode == 1)
                            drawGlyph(103, 42, 2, screenGraphics,
                                    Graphics.LEFT);
                        else
                        if (gameMode == 2)
                            drawText(countries[0], 42, 2, screenGraphics,
                                    Graphics.LEFT);

                    }

                    // Clip to one 52-px golfer frame at x 17.
                    screenGraphics.setClip(17, 0, 52, 128);

                    if (club < 9) {
                        screenGraphics.
                                drawImage(
                                golferImage,
                                17 -
                                shortSwingOffsets[
                                frame /
                                2] * 52, 113,
                                Graphics.BOTTOM |
                                Graphics.LEFT);
                    } else {
                        screenGraphics.
                                drawImage(
                                golferImage,
                                17 -
                                longSwingOffsets[
                                frame /
                                2] * 52, 113,
                                Graphics.BOTTOM |
                                Graphics.LEFT);
                    }

                    // bufferGraphics draws into backBuffer, so this draws the scene onto itself
                    // shifted by aimOffset - 64, turning the view toward the aim before the
                    // flight.
                    if (frame >= 6) {
                        bufferGraphics.
                                drawImage(backBuffer,
                                aimOffset -
                                64, 0,
                                Graphics.TOP |
                                Graphics.LEFT);

                        frame = 0;
                        state = 257;
                    } else {
                        // Until the swing completes, the ball still shows on the tee.
                        screenGraphics.setClip(64, 101, 6, 6);
                        screenGraphics.drawImage(ballImage, 56, 101,
                                Graphics.TOP | Graphics.LEFT);
                    }

                } else {

                    // Putter branch: 28-px frames of golferImage at x 37, frame / 2 picking the
                    // column, for frames 0 to 5.
                    screenGraphics.setClip(0, 0, 128, 128);

                    drawGreen(false);

                    if (secondBallTurn) {
                        screenGraphics.setColor(0xb40b23);
                        if (gameMode == 1)
                            drawGlyph(103, 42, 2, screenGraphics,
                                    Graphics.LEFT);
                        else
                        if (gameMode == 2)
                            drawText(countries[0], 42, 2, screenGraphics,
                                    Graphics.LEFT);

                    }

                    screenGraphics.setClip(37, 0, 28, 128);

                    screenGraphics.drawImage(
                            golferImage,
                            37 -
                            frame / 2 * 28, 119,
                            Graphics.BOTTOM |
                            Graphics.LEFT);

                    // At frame 5 the stroke is finished and the roll begins.
                    if (frame == 5) {
                        screenGraphics.setClip(0, 0, 128, 128);

                        bufferGraphics.
                                drawImage(backBuffer, 0, 0,
                                Graphics.TOP |
                                Graphics.LEFT);
                        frame = 0;

                        // The second ball drops straight onto the green (226); the player's putt
                        // rolls (256).
                        if (secondBallTurn) {
                            state = 226;
                        } else {
                            state = 256;
                        }
                    } else {
                        screenGraphics.setClip(61, 105, 6, 6);
                        screenGraphics.drawImage(ballImage, 49, 96,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }

                // frame counts up after drawing, so frame 0 is shown first.
                ++frame;
                break;

            // Rolls the putt each tick: moves flightX and flightY along the spin heading by
            // rollSpeed times sin or cos over 100000000 px, slows by 1875, and checks whether the
            // ball is over the cup.
            case 256: {
                frame++;

                drawGreen(false);

                if (rollSpeed > 0) {
                    // sin and cos take 0 to 360, so a negative heading is turned into 360 + spin.
                    if (spin >= 0) {
                        flightX += rollSpeed * sin(spin) / 100000000;
                        flightY -= rollSpeed * cos(spin) / 100000000;
                    } else {
                        flightX += rollSpeed * sin(360 + spin) / 100000000;
                        flightY -= rollSpeed *
                                cos(360 + spin) / 100000000;
                    }

                    // Converts the ball's offset from the cup's screen spot, (64, 78 - 2 *
                    // puttDist), back into a grid offset from the hole, rotated by the putt's
                    // bearing. When that offset rounds to zero on both axes, the ball is over the
                    // cup and case 800 decides whether it drops.
                    int puttDist = distance(holeX - prevShotX,
                            holeY - prevShotY);

                    int gridDist =
                            distance(flightX - 64,
                            flightY - (78 - (puttDist << 1)))
                            * puttDist /
                            ((50 + (puttDist << 1)) - 20) / 5;

                    int gridAngle = angleTo(
                            flightX - 64,
                            flightY - (78 - (puttDist << 1))) +
                            (angleTo(prevShotX - holeX,
                            prevShotY -
                            holeY) +
                            180);

                    while (gridAngle >= 360)
                        gridAngle -= 360;
                    if ((gridDist * sin(gridAngle)) / 50000 == 0 &&
                            (gridDist * cos(gridAngle)) / 50000 == 0) {
                        state = 800;
                        break;
                    }

                    // Past flightY 33 the ball is no longer drawn.
                    if (flightY > 33)
                        drawClippedImage(ballImage,
                                25, 128, flightX - 11, 0, flightY,
                                Graphics.TOP | Graphics.LEFT);

                    try {
                        // Maps the screen position to a greenHeights cell and lets the height
                        // difference bend the roll. A division by zero at flightY 45, or a cell
                        // outside the field, lands in the catch and skips the slope for that tick.
                        final int row = (183 - flightY) / (flightY - 45);
                        final int column = ((flightX - 104) * (row + 1) + 585) /
                                117;
                        spin += (greenHeights[column][row + 1] -
                                greenHeights[column + 1][row + 1]) / 4;
                    } catch (Exception e) {
                    }

                    // 5 * 375 = 1875 less each tick. From 75000 the roll lasts 40 ticks.
                    rollSpeed -= 5 * 375;
                } else {
                    // When the roll stops, the same screen-to-grid conversion sets the ball's new
                    // cell, and the stroke is scored (262).
                    int puttDist = distance(holeX - prevShotX, holeY - prevShotY);
                    int gridDist = distance(flightX - 64, flightY - (78 - (puttDist << 1))) *
                            puttDist /
                            ((50 + (puttDist << 1)) - 20) / 5;
                    int gridAngle = angleTo(flightX - 64,
                            flightY -
                            (78 -
                            (puttDist <<
                            1))) +
                            (angleTo(prevShotX - holeX, prevShotY - holeY) +
                            180);

                    while (gridAngle >= 360)
                        gridAngle -= 360;
                    // The cell comes from the hole plus the rotated offset, using the x += sin, y
                    // -= cos convention.
                    ballX = holeX + (gridDist * sin(gridAngle)) / 50000;
                    ballY = holeY - (gridDist * cos(gridAngle)) / 50000;

                    screenGraphics.setClip(0, 0, 128, 128);

                    state = 262;
                }
                break;
            }

            // Ball flight: frame rises 16 a tick until it passes swingLength. The sprite cycles 7
            // spin frames (frame / 16 % 7) and its y follows a parabola peaking at frame =
            // swingLength. Example: swingLength 160 starts at y 107 and reaches y -53, above the
            // screen, at frame 160.
            case 257:

                frame += 16;
                // A zero length becomes 250 so the divisions by swingLength below never divide by
                // 0.
                if (swingLength == 0)
                    swingLength = 250;

                // The climb ends once frame passes the length, the top of the arc.
                if (frame < swingLength) {
                    screenGraphics.setClip(0, 0, 128, 128);

                    drawBackdrop();

                    screenGraphics.setClip(17, 0, 52, 128);

                    if (club < 9) {
                        screenGraphics.
                                drawImage(
                                golferImage,
                                17 -
                                shortSwingOffsets[3] * 52, 113,
                                Graphics.BOTTOM |
                                Graphics.LEFT);
                    } else {
                        screenGraphics.
                                drawImage(
                                golferImage,
                                17 -
                                longSwingOffsets[3] * 52, 113,
                                Graphics.BOTTOM |
                                Graphics.LEFT);
                    }

                    screenGraphics.setClip(52, 0, 25, 128);

                    // 25-px spin frames of ballImage; the clip shows one.
                    screenGraphics.drawImage(
                            ballImage,
                            52 -
                            frame /
                            16 %
                            7 * 25, 107 -
                            (swingLength -
                            (frame - swingLength) *
                            (frame - swingLength) /
                            swingLength),
                            Graphics.TOP | Graphics.LEFT);

                } else {
                    state = 258;
                }
                break;
            // Descent: frame falls by 16 a tick, 8 here and 8 in the drawing branch, and a white
            // 2-px ball drifts sideways in proportion to progress. The landing is classified once
            // frame is at most half the length and the ball's y is 73 or lower.
            case 258:
                frame -= 8;

                // Same parabola as the climb, so the ball comes down the way it went up.
                if (frame <= swingLength / 2 && 105 -
                        (swingLength -
                        (frame - swingLength) *
                        (frame - swingLength) / swingLength) >= 73) {
                    // The player's ball on the bonus cell goes to the sad reaction (900), near the
                    // hole to the happy one (910), and anything else to the landing view (259).
                    if (ballX == bonusX && ballY == bonusY && !secondBallTurn) {
                        state = 900;
                    } else if ((holeX - ballX) * (holeX - ballX) +
                            (holeY -
                            ballY) * (holeY - ballY) <= 49 && !secondBallTurn) {
                        state = 910;
                    } else {
                        state = 259;
                    }

                } else {

                    screenGraphics.setClip(0, 0, 128, 128);

                    drawBackdrop();

                    screenGraphics.setClip(17, 0, 52, 128);

                    if (club < 9) {
                        screenGraphics.
                                drawImage(
                                golferImage,
                                17 -
                                shortSwingOffsets[3] * 52, 113,
                                Graphics.BOTTOM |
                                Graphics.LEFT);
                    } else {
                        screenGraphics.
                                drawImage(
                                golferImage,
                                17 -
                                longSwingOffsets[3] * 52, 113,
                                Graphics.BOTTOM |
                                Graphics.LEFT);
                    }

                    // Second step of 8, so the descent runs twice as fast as the climb.
                    frame -= 8;
                    screenGraphics.setColor(0xffffff);
                    // Drifts up to swingSide px from x 64 as the ball comes down.
                    screenGraphics.
                            fillRect(64 +
                            swingSide * (swingLength - frame) /
                            swingLength, 105 -
                            (swingLength -
                            (frame - swingLength) *
                            (frame - swingLength) / swingLength), 2, 2);
                }

                break;

            // Sets up the landing view: aim faces the way the ball travelled (or the hole for the
            // second ball), and the horizon is drawn from the landing cell. Water, or the flag
            // when on the green, is stamped at aimOffset - 64 and 128 px either side, then the
            // ball bounces in.
            case 259:

                aimOffset = 64;

                // The player's view turns along the shot, from prevShot to the new cell.
                if (secondBallTurn) {
                    aimAngle = angleTo(holeX - secondBallX, holeY - secondBallY);
                } else {
                    aimAngle = angleTo(ballX - prevShotX,
                            ballY - prevShotY);
                }

                // drawBackdrop draws from here while usePreviousView is set.
                prevX = ballX;
                prevY = ballY;
                usePreviousView = true;

                try {

                    // Water art appears only for water scenes, bonusType 4 and 5.
                    if (ballX == bonusX && ballY == bonusY && bonusType > 3) {
                        // Three copies 128 px apart, matching the panorama width.
                        bufferGraphics.drawImage(
                                waterImage1,
                                aimOffset -
                                64, 103,
                                Graphics.LEFT | Graphics.VCENTER);
                        bufferGraphics.drawImage(
                                waterImage1,
                                aimOffset - 64 -
                                128, 103,
                                Graphics.LEFT | Graphics.VCENTER);
                        bufferGraphics.drawImage(
                                waterImage1,
                                aimOffset - 64 +
                                128, 103,
                                Graphics.LEFT | Graphics.VCENTER);
                    }

                    // On the green the flag is drawn at the centre of the view.
                    if ((ballX - holeX) * (ballX - holeX) +
                            (ballY -
                            holeY) * (ballY - holeY) <= 49) {

                        // 9-px clip shows one flag frame.
                        bufferGraphics.setClip(aimOffset - 4,
                                0, 9, 128);

                        bufferGraphics.
                                drawImage(flagImage,
                                aimOffset - 4, 91,
                                Graphics.BOTTOM | Graphics.LEFT);

                        bufferGraphics.setClip(aimOffset - 4 -
                                128,
                                0, 9, 128);

                        bufferGraphics.
                                drawImage(flagImage,
                                aimOffset - 4 -
                                128, 91,
                                Graphics.BOTTOM | Graphics.LEFT);

                        bufferGraphics.setClip(aimOffset - 4 +
                                128,
                                0, 9, 128);

                        bufferGraphics.
                                drawImage(flagImage,
                                aimOffset - 4 +
                                128, 91,
                                Graphics.BOTTOM | Graphics.LEFT);

                        bufferGraphics.setClip(0, 0, 128, 128);

                    }

                } catch (Exception e) {
                }

                // Falls into 260 in the same tick.
                frame = 0;
                state = 260;

            // First bounce: the ball moves 8 px a tick down and right from (8, 57) until frame
            // reaches 64. A bonus landing ends there (262); otherwise a second hop follows (261).
            case 260:

                frame += 8;

                if (frame < 64) {
                    screenGraphics.setClip(0, 0, 128, 128);

                    drawBackdrop();

                    screenGraphics.setClip(frame, 49 + frame, 25, 25);

                    screenGraphics.drawImage(ballImage,
                            frame, 49 + frame,
                            Graphics.TOP | Graphics.LEFT);
                } else if (ballX == bonusX && ballY == bonusY) {
                    // Bonus landings skip the second hop.
                    frame = 0;
                    state = 262;
                } else {
                    // The second hop starts from the same frame, so x carries on from 64.
                    frame = 64;
                    state = 261;
                }

                break;

            // Second hop along a parabola: at frame 64 y is 108, and at 96, the vertex, y is 48,
            // so the ball rises before the result shows.
            case 261: {

                frame += 4;

                screenGraphics.setClip(0, 0, 128, 128);

                drawBackdrop();

                // Example at frame 64: 960 * 4096 / 16384 = 240, minus 1440 * 64 / 128 = 720, plus
                // 588, gives 108.
                int bounceY = 960 * frame * frame / 128 / 128 -
                        1440 * frame / 128 +
                        128 + 460;

                drawClippedImage(ballImage,
                        25, 25, frame, bounceY, bounceY,
                        Graphics.TOP | Graphics.LEFT);

                // Ends at frame 100, 9 ticks after starting at 64.
                if (frame > 96) {
                    frame = 0;
                    state = 262;
                }

                break;
            }

            // Scores the shot: opens the message box, counts the stroke for the ball that played
            // and writes the result message.
            case 262:

                try {
                    // Fills the message box drawShotResult writes into.
                    clearFrame();
                } catch (Exception e) {
                }

                // The stroke is counted for whichever ball was played, and drawShotResult grades
                // the result against par.
                if (secondBallTurn) {
                    secondStrokes++;

                    drawShotResult(secondBallX, secondBallY, secondStrokes);
                } else {
                    strokes++;

                    drawShotResult(ballX, ballY, strokes);
                }

                screenGraphics.setClip(0, 0, 128, 128);

                state = 263;
                break;

            // On any key: when the player's ball is holed and, outside mode 0, the second ball
            // too, shows the scorecard for this hole; otherwise picks the ball farther from the
            // hole and returns to aiming.
            case 263:

                if (isKeyHeld(-1, true)) {
                    // Mode 0 needs only the player's ball in the cup.
                    if (ballX == holeX && ballY == holeY &&
                            (secondBallX == holeX && secondBallY == holeY || gameMode == 0)) {
                        scrollIndex = hole;

                        state = 280;
                    } else {
                        // Same choice as in case 220: the second ball plays when it lies farther
                        // out.
                        secondBallTurn = gameMode > 0 &&
                                distance(holeX -
                                secondBallX, holeY -
                                secondBallY) >
                                distance(holeX - ballX, holeY - ballY);

                        state = 230;
                    }

                }
                break;

            case 280: {

                // Scorecard rows are hole, par, score and, from mode 1, the second ball's strokes.
                // At most 4 holes fit, 17 px apart from x 59. In mode 2 the score rows are labelled
                // countries[6] and countries[0], the slots case 290 fills with the player's strokes
                // and the second ball's.
                holeScores[hole] = strokes;
                holeSecondStrokes[hole] = secondStrokes;

                try {
                    drawHoleLayers((byte) 0x01);

                    screenGraphics.setClip(0, 69, 128, 59);
                    screenGraphics.setColor(0xffffff);
                    screenGraphics.fillRect(0, 69, 128, 55);
                    screenGraphics.setColor(0x013300);
                    // Label boxes for the four rows, 14 px apart from y 70.
                    for (int j = 0; j < 4; j++)
                        screenGraphics.fillRect(1, 70 + 14 * j,
                                47, 11);

                    screenGraphics.setColor(0x0072bc);

                    // Five 15-px value boxes per row, 17 px apart from x 51.
                    for (int k = 51; k < 128; k += 17) {
                        for (int j = 0; j < 4; j++) {
                            screenGraphics.fillRect(k, 70 + 14 * j,
                                    15, 11);
                        }
                    }

                    screenGraphics.setColor(0xffffff);

                    drawGlyph(42, 3, 71, screenGraphics, Graphics.LEFT);

                    drawGlyph(43, 3, 85, screenGraphics, Graphics.LEFT);

                    // Row labels: the name, plus glyph 44 in mode 1, or two country labels in mode
                    // 2.
                    if (gameMode == 0) {
                        drawText(nameBuffer.toString(), 3, 99, screenGraphics,
                                Graphics.LEFT);
                    } else if (gameMode == 1) {
                        drawText(nameBuffer.toString(), 3, 99, screenGraphics,
                                Graphics.LEFT);

                        drawGlyph(44, 3, 113, screenGraphics, Graphics.LEFT);
                    } else {
                        drawText(countries[6], 3, 99, screenGraphics,
                                Graphics.LEFT);

                        drawText(countries[0], 3, 113, screenGraphics,
                                Graphics.LEFT);
                    }

                } catch (Exception e) {
                }

                // number of earlier holes shown beside the current one
                int k = 3;

                // Before hole 4 the card shows holes 1 to scrollIndex + 1 from the left. Later it
                // shows the four holes ending at scrollIndex; example: scrollIndex 7 shows holes 5
                // to 8 at x 59, 76, 93 and 110.
                if (scrollIndex < k) {
                    for (int i = 0; i <= scrollIndex; i++) {
                        drawText(String.valueOf(i + 1), i * 17 + 59, 71, screenGraphics,
                                Graphics.HCENTER);
                        try {
                            drawText(String.valueOf(holePars[i]), i * 17 + 59, 85, screenGraphics,
                                    Graphics.HCENTER);

                            drawText(String.valueOf(holeScores[i]), i * 17 + 59, 99, screenGraphics,
                                    Graphics.HCENTER);

                            if (gameMode >= 1) {
                                drawText(String.valueOf(holeSecondStrokes[i]), i * 17 + 59, 113, screenGraphics,
                                        Graphics.HCENTER);
                            }
                        } catch (Exception e) {

                        }
                    }
                } else {
                    // Column n of the window is hole scrollIndex - 3 + n.
                    for (int i = scrollIndex - k; i <= scrollIndex; i++) {
                        drawText(String.valueOf(i + 1), (i - scrollIndex + k) * 17 + 59, 71, screenGraphics,
                                Graphics.HCENTER);
                        try {
                            drawText(String.valueOf(holePars[i]), (i - scrollIndex + k) * 17 + 59, 85, screenGraphics,
                                    Graphics.HCENTER);
                            drawText(String.valueOf(holeScores[i]), (i - scrollIndex + k) * 17 + 59, 99, screenGraphics,
                                    Graphics.HCENTER);

                            if (gameMode >= 1) {
                                drawText(String.valueOf(holeSecondStrokes[i]), (i - scrollIndex + k) * 17 + 59, 113, screenGraphics,
                                        Graphics.HCENTER);
                            }
                        } catch (Exception e) {

                        }
                    }
                }

                state = 281;
                break;
            }

            // Right scrolls toward the current hole and left back. Fire goes to the leaderboard in
            // mode 2, otherwise to the next hole or, after 18, the menu.
            case 281:

                // The window cannot pass the hole just played.
                if (isKeyHeld(6, true) && scrollIndex < hole) {
                    scrollIndex++;
                    state = 280;
                }
                // Stops at scrollIndex 3, so the window never starts before hole 1.
                if (isKeyHeld(4, true) && scrollIndex >= 4) {
                    scrollIndex--;
                    state = 280;
                }

                if (isKeyHeld(5, true)) {

                    // Mode 2 moves to the next hole after the leaderboard, in case 291.
                    if (gameMode == 2) {
                        state = 290;
                    } else {

                        hole++;

                        // After hole 18 the round ends and the menu redraws.
                        if (hole == 18)
                            state = 200;
                        else {
                            // Loading line at y 43 on the scorecard screen.
                            loadingOffset = 65;
                            state = 220;
                        }
                    }

                    // Zero strokes make case 220 place both balls on the tee.
                    strokes = 0;
                    secondStrokes = 0;

                }
                break;

            // Leaderboard after each hole in mode 2: refreshes totals, sorts the eight slots by
            // total and lists label, total and score against par.
            case 290:

                try {
                    screenGraphics.setClip(0, 0, 128, 128);

                    drawHoleLayers((byte) 0x03);

                    screenGraphics.setColor(0xffffff);
                    // Title with the one-based hole number.
                    String round = "LEADERS - HOLE " + (hole + 1);
                    drawText(round, 64, 10, screenGraphics,
                            Graphics.HCENTER);

                    fillRoundBox(9, 26, 111, 90);

                    screenGraphics.setColor(0xffffff);

                    drawGlyph(45, 20, 29, screenGraphics, Graphics.LEFT);
                    drawGlyph(46, 56, 29, screenGraphics, Graphics.LEFT);
                    drawGlyph(47, 87, 29, screenGraphics, Graphics.LEFT);

                    // Holes not yet played hold 0, so these are running totals.
                    int totalStrokes = 0;
                    int totalSecondStrokes = 0;
                    int totalPars = 0;
                    for (int i = 0; i < 18; i++) {
                        totalStrokes += holeScores[i];
                        totalSecondStrokes += holeSecondStrokes[i];
                        totalPars += holePars[i];
                    }

                    // Slots 0 and 6 are the running strokes of the second ball and the player,
                    // refreshed from the per-hole arrays. The other six slots gain this hole's par
                    // plus 0 or 1 on each visit.
                    for (int i = 0; i < 8; i++) {
                        if (i == 0)
                            totals[i] = totalSecondStrokes;
                        else if (i == 6)
                            totals[i] = totalStrokes;
                        else
                            totals[i] += holePars[hole] + nextPositiveInt() % 2;
                    }

                    int[] order = {0, 1, 2, 3, 4, 5, 6, 7};

                    // Bubble sort of slot indexes by total, lowest first. Eight passes of seven
                    // comparisons always finish eight entries, and equal totals keep slot order.
                    for (int i = 0; i < 8; i++)
                        for (int i1 = 0; i1 < 7; i1++) {
                            if (totals[order[i1]] > totals[order[i1 + 1]]) {
                                int swap = order[i1];
                                order[i1] = order[i1 + 1];
                                order[i1 + 1] = swap;
                            }
                        }

                    for (int row = 0; row < 8; row++) {

                        drawText(countries[order[row]], 25, 40 + row * 9,
                                screenGraphics, Graphics.LEFT);

                        drawText(String.valueOf(totals[order[row]]), 65, 40 + row * 9,
                                screenGraphics, Graphics.LEFT);

                        // Total minus the summed par of the holes generated so far. Example: 25
                        // against par 24 shows +1.
                        String toPar = String.valueOf(totals[order[row]] - totalPars);

                        // Negative values already carry their sign; the rest get a plus.
                        if (!toPar.startsWith("-"))
                            toPar = "+" + toPar.trim();
                        drawText(toPar, 89, 40 + row * 9,
                                screenGraphics, Graphics.LEFT);
                    }
                } catch (Exception e) {
                }
                state = 291;

            // Case 281 consumed the fire press, so this waits for a fresh key.
            case 291:
                if (isKeyHeld(-1, true)) {
                    // The hole advances here in mode 2, since case 281 skipped it.
                    if (++hole == 18) {
                        state = 200;
                    } else {
                        // Loading line at y 116.
                        loadingOffset = -8;
                        state = 220;
                    }
                }
                break;

            // Help screen: title, five text lines and a label at the bottom; the right soft key
            // returns to the menu.
            case 700:

                try {
                    drawHoleLayers((byte) 0x03);

                    fillRoundBox(2, 26, 126, 71);

                    screenGraphics.setColor(0xffffff);
                    drawGlyph(48, 64, 10, screenGraphics, Graphics.HCENTER);
                    int line;

                    drawGlyph(51, 64, 37, screenGraphics, Graphics.HCENTER);
                    // Leaves line at 4, so the last two glyphs share y 77.
                    for (line = 1; line <= 3; line++) {
                        drawGlyph(52 + line, 64, 37 + line * 10, screenGraphics, Graphics.HCENTER);
                    }

                    drawGlyph(57, 9, 37 + line * 10, screenGraphics, Graphics.LEFT);

                    drawGlyph(58, 84, 37 + line * 10, screenGraphics, Graphics.LEFT);
                    drawGlyph(8, 128, 118, screenGraphics, Graphics.RIGHT);
                } catch (Exception e) {
                }

                state = 701;
                break;

            // Key 12, the right soft key, goes back to the menu.
            case 701:
                if (isKeyHeld(12, true)) {
                    state = 200;
                }
                break;

            // The putt is over the cup cell. It shows the close-up, picks the animation by the
            // ball's screen offset from x 64 (more than 7 left: 810, more than 7 right: 820, else
            // the drop 801), then finishes the roll and converts the end position to a cell.
            case 800: {
                try {
                    drawCupCloseup(prevShotX, prevShotY, 37);

                    bufferGraphics.setClip(0, 0, 128, 128);
                } catch (Exception e) {
                }

                frame = 0;

                // Off-centre balls run past the cup on that side.
                if (flightX - 64 < -7)
                    state = 810;
                else if (flightX - 64 > 7)
                    state = 820;
                else
                    state = 801;

                // Finishes the rest of the roll at once, with the same steps as case 256 but
                // without the slope.
                while (rollSpeed > 0) {
                    if (spin >= 0) {
                        flightX += rollSpeed * sin(spin) / 100000000;
                        flightY -= rollSpeed * cos(spin) / 100000000;
                    } else {
                        flightX += rollSpeed * sin(360 + spin) / 100000000;
                        flightY -= rollSpeed *
                                cos(360 + spin) / 100000000;
                    }
                    rollSpeed -= 5 * 375;
                }

                // Same screen-to-grid conversion as case 256.
                int puttDist = distance(holeX - prevShotX, holeY - prevShotY);

                int gridDist = distance(flightX - 64, flightY - (78 - (puttDist << 1))) *
                        puttDist /
                        ((50 + (puttDist << 1)) - 20) / 5;

                int gridAngle = angleTo(flightX - 64,
                        flightY -
                        (78 -
                        (puttDist <<
                        1))) +
                        (angleTo(prevShotX -
                        holeX, prevShotY - holeY) + 180);

                while (gridAngle >= 360) {
                    gridAngle -= 360;
                }

                ballX = holeX + (gridDist * sin(gridAngle)) / 50000;
                ballY = holeY - (gridDist * cos(gridAngle)) / 50000;

                // A centred ball whose end cell is not the hole cell lips out (830) instead of
                // dropping.
                if (state == 801 && (ballY != holeY || ballX != holeX))
                    state = 830;
                break;
            }

            // Drop into the cup, as in case 227 but with offset 37 and measured from the putt's
            // start.
            case 801: {
                drawGreen(false);
                drawCupCloseup(prevShotX, prevShotY, 37);

                frame += 2;
                int clipHeight = frame - 6;
                if (clipHeight > 12)
                    clipHeight = 12;
                if (clipHeight < 0)
                    clipHeight = 0;

                // The visible band grows with frame while the ball rises.
                if (clipHeight > 0) {
                    screenGraphics.setClip(
                            57, 128 -
                            (distance(holeX -
                            prevShotX, holeY -
                            prevShotY) << 1) - 15 - frame, 14, clipHeight
                    );
                    screenGraphics.drawImage(ballImage, -118,
                            128 -
                            (distance(holeX -
                            prevShotX, holeY -
                            prevShotY) << 1) - 15 -
                            frame, Graphics.TOP |
                            Graphics.LEFT);
                }

                // Turns down after 13 ticks.
                if (frame >= 25)
                    state = 802;
                break;
            }

            // Ball sinks into the cup; at frame 0 or below the happy tune plays and the stroke is
            // scored.
            case 802: {

                drawGreen(false);
                drawCupCloseup(prevShotX, prevShotY, 37);

                frame -= 4;
                int clipHeight = frame - 12;
                if (clipHeight > 12) {
                    clipHeight = 12;
                }
                if (clipHeight < 0)
                    clipHeight = 0;

                if (clipHeight > 0) {
                    screenGraphics.setClip(
                            57, 128 -
                            (distance(holeX -
                            prevShotX, holeY -
                            prevShotY) << 1) - 15 -
                            frame,
                            14, clipHeight
                    );
                    screenGraphics.drawImage(ballImage, -118,
                            128 -
                            (distance(holeX -
                            prevShotX, holeY -
                            prevShotY) << 1) - 15 -
                            frame,
                            Graphics.TOP |
                            Graphics.LEFT);
                }

                // 262 counts the stroke and grades the holed ball.
                if (frame <= 0) {
                    state = 262;
                    playSound(1);
                }
                break;
            }
            // Ball runs past on the left: it moves out by frame / 2 px with a clip that follows
            // it, for 18 ticks, then the result is checked in 840.
            case 810:
                drawGreen(false);

                drawCupCloseup(prevShotX, prevShotY, 37);

                screenGraphics.setColor(0xffffff);
                frame += 2;

                // The clip's left edge moves left with the ball and stops 59 px from the centre.
                screenGraphics.setClip(64 -
                        Math.min(20 + (frame >> 1), 59),
                        Math.max(128 -
                        (distance(holeX - prevShotX,
                        holeY -
                        prevShotY) << 1) - 9 -
                        frame, 128 -
                        (distance(holeX - prevShotX,
                        holeY -
                        prevShotY) << 1) -
                        78),
                        14,
                        Math.min(frame -
                        6, 12));
                // The image shift matches the clip, so the ball frame stays in view.
                screenGraphics.drawImage(ballImage,
                        -131 - (frame >> 1),
                        128 -
                        (distance(holeX -
                        prevShotX, holeY -
                        prevShotY) << 1) - 9 -
                        frame,
                        Graphics.TOP |
                        Graphics.LEFT);

                // frame reaches 36 after 18 ticks.
                if (frame >= 35) {
                    state = 840;
                }

                break;
            // Ball runs past on the right, mirroring case 810.
            case 820:
                drawGreen(false);
                drawCupCloseup(prevShotX, prevShotY, 37);
                screenGraphics.setColor(0xffffff);
                frame += 2;

                // Width and height shrink near the end so the ball leaves the view.
                screenGraphics.setClip(64 +
                        20 * frame / 40,
                        Math.max(128 -
                        (distance(holeX - prevShotX,
                        holeY -
                        prevShotY) << 1) - 15 -
                        frame, 128 -
                        (distance(holeX - prevShotX,
                        holeY -
                        prevShotY) << 1) -
                        78),
                        Math.min(14,
                        38 - (frame >> 1)),
                        Math.min(Math.min(frame - 6, 12),
                        83 - frame));
                screenGraphics.drawImage(ballImage,
                        -111 + (frame >> 1),
                        128 -
                        (distance(holeX -
                        prevShotX, holeY -
                        prevShotY) << 1) - 15 -
                        frame,
                        Graphics.TOP |
                        Graphics.LEFT);

                if (frame >= 35) {
                    state = 840;
                }
                break;

            // Lip-out, first part: the ball rises over the rim as in the drop, until frame reaches
            // 24.
            case 830: {
                drawGreen(false);
                drawCupCloseup(prevShotX, prevShotY, 37);

                // Steps of 4, twice as fast as the drop.
                frame += 4;
                int clipHeight = frame - 6;
                if (clipHeight > 12)
                    clipHeight = 12;
                if (clipHeight < 0)
                    clipHeight = 0;

                if (clipHeight != 0) {
                    screenGraphics.setClip(57,
                            128 -
                            (distance(holeX - prevShotX,
                            holeY -
                            prevShotY) << 1) - 15 -
                            frame, 14,
                            Math.min(frame - 6, 12));
                    screenGraphics.drawImage(ballImage, -118,
                            128 -
                            (distance(holeX -
                            prevShotX, holeY -
                            prevShotY) << 1) - 15 -
                            frame,
                            Graphics.TOP |
                            Graphics.LEFT);
                }

                // At 24 the ball swings round the rim.
                if (frame >= 22) {
                    state = 831;
                }
                break;
            }
            // Ball circles the rim: x follows |frame - 45| * 14 / 10, so the clip and image move
            // together.
            case 831:
                drawGreen(false);
                drawCupCloseup(prevShotX, prevShotY, 37);

                frame += 4;
                // From frame 28 that is 71 - 23 = 48, moving right as frame grows.
                screenGraphics.setClip(71 -
                        Math.abs(frame - 45) * 14 / 10, 128 -
                        (distance(holeX - prevShotX,
                        holeY - prevShotY) << 1) -
                        15 - frame,
                        14,
                        Math.min(frame - 6, 12));
                screenGraphics.drawImage(ballImage,
                        -104 -
                        Math.abs(frame - 45) * 14 / 10, 128 -
                        (distance(holeX -
                        prevShotX, holeY -
                        prevShotY) << 1) - 15 -
                        frame,
                        Graphics.TOP |
                        Graphics.LEFT);

                // Goes on to the last part once frame is 30 or more.
                if (frame >= 30) {
                    state = 832;
                }

                break;
            // Last part of the lip-out: the ball drops back behind the rim, then the sad tune
            // plays and the result is checked.
            case 832: {

                drawGreen(false);
                drawCupCloseup(prevShotX, prevShotY, 37);

                frame += 4;
                // The band shrinks as frame approaches 83, hiding the ball.
                int clipHeight = Math.min(Math.min(frame - 6, 12), 83 - frame);
                if (clipHeight < 0)
                    clipHeight = 0;

                if (clipHeight != 0) {
                    screenGraphics.setClip(57,
                            Math.max(128 -
                            (distance(holeX - prevShotX,
                            holeY -
                            prevShotY) << 1) - 15 -
                            frame, 128 -
                            (distance(holeX - prevShotX,
                            holeY -
                            prevShotY) << 1) -
                            78),
                            14, clipHeight);
                    screenGraphics.drawImage(ballImage, -118,
                            128 -
                            (distance(holeX -
                            prevShotX, holeY -
                            prevShotY) << 1) - 15 -
                            frame,
                            Graphics.TOP |
                            Graphics.LEFT);
                }

                // Sound 2 is the sad tune.
                if (frame >= 30) {
                    playSound(2);
                    state = 840;
                }
                break;
            }
            // If the ball still ended on the hole cell, shows the two holed messages, counts a
            // stroke and waits for a key (841); otherwise it goes straight to scoring.
            case 840:
                // The end cell came from case 800's conversion.
                if (ballX == holeX && ballY == holeY) {
                    try {
                        screenGraphics.setColor(0xffffff);
                        clearFrame();
                    } catch (Exception e) {
                    }

                    drawMessage(59, 78);

                    drawMessage(60, 68);
                    // Counted here, before case 262 runs.
                    strokes++;
                    state = 841;
                } else
                    state = 262;
                break;

            // Any key moves on to scoring.
            case 841:
                if (isKeyHeld(-1, true)) {
                    state = 262;
                }
                break;

            case 900: {

                // prevX and prevY become the shot's start point, so the backdrop is drawn from
                // where the shot was struck.
                prevX = prevShotX;
                prevY = prevShotY;
                usePreviousView = true;

                // Sad tune for a bonus landing.
                playSound(2);

                frame = 0;

                state = 901;

                // Sad golfer art for the reaction.
                try {
                    golferImage = sadImage;
                } catch (Exception e) {
                    state = 259;
                }
            }
            // Sad golfer for 20 ticks, then the landing view.
            case 901:
                if (frame >= 20) {
                    state = 259;
                } else {
                    drawBackdrop();
                    screenGraphics.setClip(55, 0, 18, 128);

                    screenGraphics.drawImage(golferImage,
                            55, 113, Graphics.BOTTOM |
                            Graphics.LEFT);
                    ++frame;
                }
                break;

            // Happy reaction for a landing near the hole: same flow as 900 with the happy art and
            // tune.
            case 910: {

                prevX = prevShotX;
                prevY = prevShotY;
                usePreviousView = true;

                // Sound 1 is the happy tune.
                playSound(1);

                frame = 0;

                state = 911;

                try {
                    golferImage = happyImage;
                } catch (Exception e) {
                    state = 259;
                }
            }
            // Happy golfer for 20 ticks, then the landing view.
            case 911:
                if (frame >= 20) {
                    state = 259;
                } else {
                    drawBackdrop();
                    screenGraphics.setClip(55, 0, 19, 128);

                    screenGraphics.drawImage(golferImage,
                            55, 113, Graphics.BOTTOM |
                            Graphics.LEFT);
                    ++frame;
                }

                break;
        }

    }

    /**
     * Draws the in-play overlay over the current scene: wind arrow and speed, yards to the pin,
     * the golfer and ball for the club type, the putt aim line, and the club box with its full
     * range. It also sets golferImage to the swing or putt art, which case 255 then animates.
     */
    private void drawHud() {

        // Modes 1 and 2 show glyph 102 at the top.
        if (gameMode >= 1) {
            screenGraphics.setColor(0xb40b23);
            drawGlyph(102, 42, 2, screenGraphics, Graphics.LEFT);
        }

        screenGraphics.setColor(0xffffff);

        try {
            drawWindArrow(11, 2);

            // Wind speed under the arrow, in mph.
            String windText = windSpeed + "mph";

            drawText(windText, 18, 16, screenGraphics, Graphics.HCENTER);

            // distance() units, shown as yards.
            String pinText = String.valueOf(distance(holeX - ballX,
                    holeY -
                    ballY)) +
                    "Y to Pin";
            drawText(pinText, 124, 3, screenGraphics, Graphics.RIGHT);

            // Clubs 0 to 11 show the swing art with the ball at (64, 101); both branches draw the
            // same.
            if (club < 10) {

                golferImage = swingImage;
                screenGraphics.setClip(64, 101, 6, 6);

                screenGraphics.drawImage(ballImage, 56, 101,
                        Graphics.TOP | Graphics.LEFT);

                screenGraphics.setClip(17, 0, 52, 128);
                screenGraphics.drawImage(golferImage, 17,
                        113,
                        Graphics.BOTTOM | Graphics.LEFT);
            } else if (club < 12) {

                golferImage = swingImage;
                screenGraphics.setClip(64, 101, 6, 6);

                screenGraphics.drawImage(ballImage, 56, 101,
                        Graphics.TOP | Graphics.LEFT);

                screenGraphics.setClip(17, 0, 52, 128);
                screenGraphics.drawImage(golferImage, 17,
                        113,
                        Graphics.BOTTOM | Graphics.LEFT);
            } else {

                golferImage = puttImage;
                screenGraphics.setClip(61, 108, 6, 6);

                screenGraphics.drawImage(ballImage, 49, 108,
                        Graphics.TOP | Graphics.LEFT);

                screenGraphics.setClip(37, 0, 28, 128);
                screenGraphics.drawImage(golferImage, 37,
                        119,
                        Graphics.BOTTOM | Graphics.LEFT);

                screenGraphics.setClip(0, 0, 128, 128);

                // Dotted style only for the aim line; solid is restored after.
                screenGraphics.setStrokeStyle(Graphics.DOTTED);
                if (spin >= 0)
                    screenGraphics.drawLine(64, 108,
                            50 * sin(spin) /
                            10000 + 64,
                            108 -
                            50 * cos(spin) /
                            10000);
                else
                    screenGraphics.drawLine(64, 108,
                            50 * sin(360 + spin) /
                            10000 + 64,
                            108 -
                            50 * cos(360 + spin) /
                            10000);

                screenGraphics.setStrokeStyle(Graphics.SOLID);
            }

            screenGraphics.setClip(0, 0, 128, 128);

            screenGraphics.setColor(0);
            screenGraphics.fillRoundRect(95, 85,
                    24, 24, 10, 10);

            screenGraphics.setColor(0xffffff);
            screenGraphics.
                    drawRoundRect(95, 85,
                            24, 24, 10, 10);

            // 18-px clip shows this club's frame of clubsImage.
            screenGraphics.setClip(99, 88, 18, 18);
            screenGraphics.drawImage(clubsImage,
                    99 -
                    clubIndex[club] * 18, 88,
                    Graphics.TOP | Graphics.LEFT);

            screenGraphics.setClip(0, 0, 128, 128);

            // Same full-power length case 250 uses, e.g. "155Y" for the driver.
            String distanceStr = String.valueOf(clubDistances[club] +
                    statBars1[clubIndex[club]] -
                    40) + "Y";
            drawText(distanceStr, 98, 76, screenGraphics, Graphics.LEFT);

            drawText(clubNames[club], 97, 100, screenGraphics,
                    Graphics.LEFT);

        } catch (Exception e) {
        }

    }

    /**
     * Draws the putting view into backBuffer and forces club to 12, so every caller switches the
     * player to the putter. With showGrid it overlays the height field as a perspective grid. The
     * cup is drawn from the arc fields, which are recomputed only while cupPending is set.
     */
    private void drawGreen(boolean showGrid) {

        // Any state that draws the green also selects the putter.
        club = 12;

        try {

            bufferGraphics.setColor(0xffffff);
            bufferGraphics.fillRect(0, 0, 128, 128);

            for (int i = 0; i < 4; i++)
                bufferGraphics.drawImage(backgroundImage, i * 32, 6,
                        Graphics.TOP | Graphics.LEFT);

            bufferGraphics.setColor(0x5c6c08);
            // The gauge arrow row is repainted in this grass colour.
            fairwayColor = 0x5c6c08;
            bufferGraphics.fillRect(0, 97, 128, 31);

            // Drawn through screenGraphics, which targets the same image.
            screenGraphics.setColor(0x6b852f);
            screenGraphics.fillRect(0, 40, 128, 88);

            bufferGraphics.drawImage(greenImage0, 0, 32,
                    Graphics.TOP | Graphics.LEFT);

            if (showGrid) {
                bufferGraphics.setColor(0xff00);
                final int gridWidth = 85;
                final int gridDepth = 23;
                // Perspective grid over the 11 by 11 height field. Row j2 from -5 to 5 divides by
                // 1 to 11, so near rows spread wide and far rows bunch toward y 42. Heights are
                // added before the divide. The j < 5 and j2 < 5 guards keep j + 6 and j2 + 6
                // inside greenHeights.
                for (int j = -5; j < 6; j++)
                    for (int j2 = -5; j2 < 6; j2++) {

                        if (j < 5) {
                            // + binds tighter than >>, so x is halved after 128 is added. Example:
                            // cell (0, 0) with height 0 lands at x (0 / 6 + 128) >> 1 = 64 and y
                            // 128 - 0 - 86 = 42.
                            bufferGraphics.drawLine(
                                    (j * gridWidth + greenHeights[j + 5][j2 + 5]) /
                                    (j2 + 6) + 128 >> 1,
                                    128 -
                                    (j2 * gridDepth + greenHeights[j + 5][j2 + 5]) /
                                    (j2 + 6) - 86,
                                    ((j + 1) * gridWidth + greenHeights[j + 6][j2 + 5]) /
                                    (j2 + 6) + 128 >> 1,
                                    128 -
                                    (j2 * gridDepth + greenHeights[j + 6][j2 + 5]) /
                                    (j2 + 6) - 86);
                        }

                        // Joins each point to the next row toward the far edge.
                        if (j2 < 5) {
                            bufferGraphics.drawLine(
                                    (j * gridWidth + greenHeights[j + 5][j2 + 5]) /
                                    (j2 + 6) + 128 >> 1,
                                    128 -
                                    (j2 * gridDepth + greenHeights[j + 5][j2 + 5]) /
                                    (j2 + 6) - 86,
                                    (j * gridWidth + greenHeights[j + 5][j2 + 6]) /
                                    (j2 + 7) + 128 >> 1,
                                    128 -
                                    ((j2 + 1) * gridDepth + greenHeights[j + 5][j2 + 6]) /
                                    (j2 + 7) - 86);
                        }

                    }

            }

            // Measured from the ball about to play.
            int dist;
            if (secondBallTurn) {
                dist = distance(holeX - secondBallX, holeY - secondBallY);
            } else {
                dist = distance(holeX - ballX, holeY - ballY);
            }
            bufferGraphics.setColor(0x271d17);

            // The cup ellipse is sized only when cupPending is set and is reused on later
            // redraws. Example at dist 16: y is 98 - 32 = 66, width is 6 - 1 = 5, height is 3 - 0
            // = 3.
            if (cupPending) {
                arcX = 61;
                arcY = 98 - (dist << 1);
                arcWidth = 6 - dist / 16;
                arcHeight = 3 - dist / 25;
                cupPending = false;
            }
            // Drawn every call, using the last sizes when cupPending was not set.
            bufferGraphics.fillArc(arcX, arcY, arcWidth, arcHeight, 0, 360);

        } catch (Exception e) {
        }

    }

    /**
     * Hole card before each shot: title, a lie icon and captions, par, shot number, distance to
     * the pin, the last shot's length, the wind, and then the minimap.
     */
    private void drawHoleInfo(Graphics g) {

        final int mapX = 7;
        final int mapY = 26;

        g.setClip(0, 0, 128, 128);

        try {
            drawHoleLayers((byte) 0x03);

            g.setColor(0);
            // Three dark panels for the lie, the distances and the last-shot line.
            fillRoundBox(49, 25, 72, 25);
            fillRoundBox(49, 53, 72, 46);
            fillRoundBox(6, 102, 115, 24);

            g.setColor(0xffffff);

            String text = "HOLE " + (hole + 1);

            drawText(text, 64, 10, g, Graphics.HCENTER);

            // Lie checks run in order: tee, bonus cell, within 40 of the hole, fairway, rough.
            // Captions 61 to 67 go with them.
            if (strokes == 0)
                drawLieIcon(0, 61, 62);
            else if (ballX == bonusX && ballY == bonusY)
                drawLieIcon(3, 63, 64);
            else if (distance(holeX - ballX, holeY - ballY) < 40)
                drawLieIcon(1, 61, 65);
            else if (course[ballX][ballY] == 1)
                drawLieIcon(1, 61, 66);
            else
                drawLieIcon(2, 61, 67);

            g.setColor(0);
            // Frame 1 px outside the 36 by 73 map.
            g.drawRect(mapX - 1, mapY - 1, 36 + 1, 73 + 1);

            g.setColor(0xffffff);

            // Shot number is the next stroke, strokes + 1.
            drawText("Par " + holePars[hole],
                    mapX + 10, mapY + 73 + 7, g, Graphics.LEFT);
            drawText("Shot " + (strokes + 1), mapX + 10, mapY + 73 + 16, g,
                    Graphics.LEFT);

            drawGlyph(68, mapX + 36 + 22, 59, g, Graphics.LEFT);

            text = "Dist " + distance(holeX - ballX, holeY - ballY) + "Y";
            drawText(text, mapX + 36 + 14, 69, g, Graphics.LEFT);

            // The last-shot length shows only after the first stroke.
            if (strokes > 0) {
                drawGlyph(69, mapX + 36 + 17, 106, g, Graphics.LEFT);
                text = "Dist " + distance(prevShotX - ballX, prevShotY - ballY) + "Y";

                drawText(text, mapX + 36 + 17, 115, g, Graphics.LEFT);
            }

            // Same arrow as the HUD, at (99, 78).
            drawWindArrow(99, 78);
            text = windSpeed + " mph";
            drawText(text, 92, 84, g, Graphics.RIGHT);
        } catch (Exception e) {
        }

        // Drawn after the panels, with its own clip.
        drawMinimap(g);
    }

    /**
     * A 36 by 73 px map at (7, 26), one pixel per course cell. Fairway is drawn as horizontal runs
     * per row, and runStart 0 doubles as "no run open".
     */
    private void drawMinimap(Graphics g) {

        final int mapX = 7;
        final int mapY = 26;

        try {

            g.setClip(mapX, mapY, 36,
                    73);

            // Rough green fills the whole map first.
            g.setColor(0x6500);
            g.fillRect(mapX, mapY, 36, 73);

            g.setColor(0x679942);

            // Each row is scanned left to right; a run opens at a fairway cell and is drawn up to
            // the cell before the next rough one.
            for (int j = 0; j < 73; j++) {
                int runStart = 0;
                for (int i = 0; i < 36; i++) {
                    if (runStart == 0) {
                        if (course[i][j] == 1)
                            runStart = i;
                    } else {
                        if (course[i][j] == 0) {
                            g.drawLine(runStart + mapX, j + mapY,
                                    i - 1 + mapX, j + mapY);
                            runStart = 0;
                        }
                    }
                }
            }

            // 16-px clip centred on the hole shows frame 0, the hole marker.
            g.setClip(mapX + holeX - 8,
                    mapY + holeY - 8,
                    16,
                    16);
            g.drawImage(minimapMarkers, mapX + holeX - 8,
                    mapY + holeY - 8,
                    Graphics.TOP | Graphics.LEFT);

            // Narrows the bonus clip near the map edges. Example: bonusX 4 gives 12, and bonusX 32
            // gives 36 - 32 + 8 = 12.
            int clipWidth = 16;
            if (bonusX + 8 > 36)
                clipWidth = 36 - bonusX + 8;

            if (bonusX < 8)
                clipWidth = 8 + bonusX;

            // The left edge is clamped to the map so the marker does not spill outside.
            g.setClip(Math.max(mapX + bonusX - 8, mapX), mapY, clipWidth, 73);
            // minimapMarkers holds 16-px frames: frame 0 is the hole marker and frame bonusType (1
            // to 5) the bonus marker.
            g.drawImage(minimapMarkers,
                    mapX + bonusX - 8 - bonusType * 16,
                    mapY + bonusY - 8,
                    Graphics.TOP | Graphics.LEFT);

            // Ball marker at the player's cell.
            g.setClip(mapX + ballX - 8, 0, 24, 128);
            g.drawImage(ballImage, mapX + ballX - 10,
                    mapY + ballY,
                    Graphics.TOP | Graphics.LEFT);

            // Second ball marker in modes 1 and 2.
            if (gameMode > 0) {
                g.setClip(mapX + secondBallX - 10, 0, 24,
                        128);
                g.drawImage(ballImage, mapX + secondBallX - 8,
                        mapY + secondBallY,
                        Graphics.TOP | Graphics.LEFT);
            }

            // 9-px clip shows the same flag frame drawFlagPole uses with frameOffset 40.
            g.setClip(mapX + holeX - 4, 0, 9, 128);
            g.drawImage(flagImage, mapX + holeX - 40,
                    mapY + holeY + 1,
                    Graphics.BOTTOM | Graphics.LEFT);

        } catch (Exception e) {
        }

        // Aim line clipped to the map.
        g.setClip(mapX, mapY, 36, 73);
        g.setColor(0xffffff);
        // Length is the full-power range over 60000, 5/6 of the cells a full shot covers. Example:
        // driver at angle 0 draws 155 * 10000 / 60000 = 25 px up.
        g.drawLine(
                mapX + ballX, mapY + ballY,
                mapX + ballX +
                sin(aimAngle) *
                (clubDistances[club] +
                statBars1[clubIndex[club]] - 40) / 60000,
                mapY + ballY -
                cos(aimAngle) *
                (clubDistances[club] +
                statBars1[clubIndex[club]] - 40) / 60000
        );

        g.setColor(0xffffff);

        g.setClip(0, 0, 128, 128);

    }

    /**
     * Writes the round to record 1 of "golfgame". Case 230 calls it before every shot; any
     * exception is ignored.
     */
    private void saveGame() {

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            // The field order is the save format: int mode, long seed, then ints for hole,
            // strokes, ball, previous shot and second-ball positions, and the second ball's strokes.
            // After those come 18 triples of par, score and second-ball strokes, then 8 totals and
            // 13 club indices. loadGame reads in the same order, and changing one side alone
            // misreads every later field. Only the seed is stored, not the course, which is
            // regenerated from it.
            dos.writeInt(gameMode);

            dos.writeLong(seed);

            dos.writeInt(hole);
            dos.writeInt(strokes);

            dos.writeInt(ballX);
            dos.writeInt(ballY);
            dos.writeInt(prevShotX);
            dos.writeInt(prevShotY);
            dos.writeInt(secondBallX);
            dos.writeInt(secondBallY);

            dos.writeInt(secondStrokes);

            for (int i = 0; i < 18; i++) {
                dos.writeInt(holePars[i]);

                dos.writeInt(holeScores[i]);

                dos.writeInt(holeSecondStrokes[i]);
            }

            for (int i = 0; i < 8; i++)
                dos.writeInt(totals[i]);

            for (int i = 0; i < 13; i++) {
                dos.writeInt(clubIndex[i]);
            }

            // Created on first save.
            RecordStore golfRecord =
                    RecordStore.openRecordStore("golfgame", true);

            // The first save adds record 1; later saves overwrite it.
            if (golfRecord.getNumRecords() < 1) {
                golfRecord.addRecord(bos.toByteArray(), 0, bos.size());
            } else {
                golfRecord.setRecord(1, bos.toByteArray(), 0, bos.size());
            }
            golfRecord.closeRecordStore();

        } catch (Exception e) {
        }
    }

    /**
     * Reads the save in saveGame's order and rebuilds holeSeeds from the seed with the same
     * setSeed and 18 nextPositiveLong calls as case 215, so case 220 regenerates the same holes.
     * Returns false if the store or record is missing or short; fields read before the failure
     * keep their new values.
     */
    private boolean loadGame() {

        try {
            RecordStore loadRecord =
                    RecordStore.openRecordStore("golfgame", false);

            // The game lives in record 1.
            byte[] data = loadRecord.getRecord(1);

            loadRecord.closeRecordStore();

            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);

            gameMode = dis.readInt();

            seed = dis.readLong();

            hole = dis.readInt();
            strokes = dis.readInt();

            ballX = dis.readInt();
            ballY = dis.readInt();

            prevShotX = dis.readInt();
            prevShotY = dis.readInt();

            secondBallX = dis.readInt();
            secondBallY = dis.readInt();

            secondStrokes = dis.readInt();

            for (int i = 0; i < 18; i++) {
                holePars[i] = dis.readInt();

                holeScores[i] = dis.readInt();

                holeSecondStrokes[i] = dis.readInt();
            }

            for (int i = 0; i < 8; i++)
                totals[i] = dis.readInt();

            for (int i = 0; i < 13; i++) {
                clubIndex[i] = dis.readInt();
            }

            // The course itself is not stored; the seed rebuilds it.
            random.setSeed(seed);

            for (int i = 0; i < 18; i++)
                holeSeeds[i] = nextPositiveLong();

            // The caller then regenerates the current hole in case 220.
            return true;

        } catch (Exception e) {
            // The caller falls back to the game-mode list.
            return false;
        }

    }

    /**
     * Draws the fairway panorama from the ball about to play: sky and ground, then, unless within
     * about 7 cells of the hole, a hill and flag sized by distance, and the bonus drawn by its
     * bearing relative to the hole. Sand under the ball fills the foreground and turns
     * fairwayColor to sand.
     */
    private void drawHorizon() {

        try {

            // During the second ball's turn the view is from that ball, whatever ballX and ballY
            // hold.
            final int x = secondBallTurn ? secondBallX : ballX;
            final int y = secondBallTurn ? secondBallY : ballY;

            // Resets any clip left by earlier drawing.
            bufferGraphics.setClip(0, 0, 128, 128);
            bufferGraphics.setColor(0x82a8d2);
            bufferGraphics.fillRect(0, 0, 128, 50);
            bufferGraphics.setColor(0x5c6c08);
            bufferGraphics.fillRect(0, 91, 128, 37);

            // 32-px tiles, four across the width.
            for (int i = 0; i < 128; i += 32) {
                bufferGraphics.drawImage(skyImage, i, 42,
                        Graphics.TOP | Graphics.LEFT);
                bufferGraphics.drawImage(backgroundImage, i, 91,
                        Graphics.BOTTOM | Graphics.LEFT);
            }

            fairwayColor = 0x5c6c08;

            int holeScreenX = 64;
            // Roughly cells to the hole, since distance() is about 5 per cell.
            int targDist = distance(holeX - x, holeY - y) / 5;

            // Near the hole no hill or flag is drawn here; the green view shows the cup instead.
            if ((x - holeX) * (x - holeX) +
                    (y -
                    holeY) * (y - holeY) > 49) {
                // Nearer holes get the bigger hill and a higher flag: bands under 12, 22 and 37
                // cells, then a flag only.
                if (targDist < 12) {
                    drawHill(hillImage1, holeScreenX, 49, 129, -1);
                    drawFlagPole(holeScreenX, 13, 129, -1, 49);
                } else if (targDist < 22) {
                    drawHill(hillImage2, holeScreenX, 52, 128, 0);
                    drawFlagPole(holeScreenX, 22, 128, 0, 52);
                } else if (targDist < 37) {
                    drawHill(hillImage3, holeScreenX, 55, 128, 0);
                    drawFlagPole(holeScreenX, 31, 128, 0, 55);
                } else {
                    drawFlagPole(holeScreenX, 40, 128, 0, 58);
                }
            }

            bufferGraphics.setClip(0, 0, 128, 128);

            // Bearing of the bonus minus the bearing of the hole, wrapped to -180 to 180, plus 64.
            // One degree is one px and the hole sits at x 64. Example: hole at 10 and bonus at 350
            // give 340, wrapped to -20, drawn at x 44.
            int bonusScreenX = -angleTo(holeX - x, holeY - y) + angleTo(bonusX - x, bonusY - y);

            // Keeps the difference the short way round.
            if (bonusScreenX > 180)
                bonusScreenX -= 360;

            if (bonusScreenX < -180)
                bonusScreenX = 360 + bonusScreenX;

            bonusScreenX += 64;

            // Again about cells.
            int bonusDist = distance(bonusX - x, bonusY - y) / 5;

            // Sand under the ball: eight strips 2 px apart fill the foreground.
            if (bonusX == x && bonusY == y && bonusType < 4) {

                for (int j = 0; j <= 14; j += 2) {
                    bufferGraphics.drawImage(sandImages[0], 0,
                            128 -
                            j,
                            Graphics.BOTTOM | Graphics.LEFT);
                }
                // The gauge arrow row is repainted in sand colour.
                fairwayColor = 0xd4ceb8;

            } else if (bonusDist < 18 && bonusType < 4) {

                // Sand ahead: the near and far art by bands under 18 and 37 cells; water uses the
                // same bands.
                drawHill(sandImages[1], bonusScreenX, 49, 129, -1);
            } else if (bonusDist < 37 && bonusType < 4) {

                drawHill(sandImages[2], bonusScreenX, 52, 128, 0);
            } else if (bonusDist < 18) {

                drawHill(waterImage1, bonusScreenX, 37, 129, -1);
            } else if (bonusDist < 37) {

                drawHill(waterImage2, bonusScreenX, 52, 128, 0);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Redraws the scene behind sprites: the horizon from the previous view when usePreviousView is
     * set. Otherwise backBuffer already holds the scene and is drawn onto itself at (0, 0).
     */
    private void drawBackdrop() {
        screenGraphics.setClip(0, 0, 128, 128);

        // The previous view rebuilds the horizon each call, so moving sprites do not leave trails.
        if (usePreviousView)
            drawPreviousView();
        else
            screenGraphics.drawImage(backBuffer, 0, 0,
                    Graphics.TOP | Graphics.LEFT);

        screenGraphics.setColor(0xffffff);
    }

    /**
     * Writes the message for where the ball stopped, based on its cell and the stroke count, which
     * already includes this shot. Edge landings and water add a penalty stroke for the ball
     * played, and water also moves that ball 12 rows back.
     */
    private void drawShotResult(int targetX, int targetY, int strokeCount) {
        screenGraphics.setColor(0xffffff);
        // Holed: one message per score against par, from 3 under or better to more than 3 over.
        // Example: par 4 holed in 3 matches the third test and shows glyph 72.
        if (targetX == holeX && targetY == holeY) {
            // The tests are cumulative, so the first that holds wins.
            if (strokeCount <= holePars[hole] - 3) {
                drawMessage(70, 68);
            } else if (strokeCount <= holePars[hole] - 2) {
                drawMessage(71, 68);
            } else if (strokeCount <= holePars[hole] - 1) {
                drawMessage(72, 68);
            } else if (strokeCount <= holePars[hole]) {
                drawMessage(43, 68);
            } else if (strokeCount <= holePars[hole] + 1) {
                drawMessage(73, 68);
            } else if (strokeCount <= holePars[hole] + 2) {
                drawMessage(74, 68);
            } else if (strokeCount <= holePars[hole] + 3) {
                drawMessage(75, 68);
            } else {
                drawMessage(76, 78);
                drawMessage(77, 68);
                drawMessage(78, 68 - 10);
            }
        } else if (targetX == 0 || (targetX == 35 && targetY == 0) || targetY == 72) {
            // Edge landing: the clamps in case 250 put the ball on these cells.
            drawMessage(79, 68);
            // Penalty stroke for the ball that played.
            if (secondBallTurn) secondStrokes++; else strokes++;
        } else if (targetX == bonusX && targetY == bonusY &&
                bonusType <
                4) {

            // Sand bonus: a message only.
            drawMessage(80, 68);

        } else if (targetX == bonusX && targetY == bonusY) {

            // Water bonus: message and a penalty stroke.
            drawMessage(81, 68);

            if (secondBallTurn) secondStrokes++; else strokes++;

            // Water moves the played ball 12 rows toward the tee.
            if (secondBallTurn) secondBallY += 12; else ballY += 12;
        } else if ((holeX - targetX) * (holeX - targetX) +
                (holeY -
                targetY) * (holeY - targetY) < 100) {

            // Within 10 cells of the hole (squared distance under 100): a comment graded by
            // strokes against par, with strict comparisons here.
            if (strokeCount < holePars[hole] - 3) {
                drawMessage(82, 78);
                drawMessage(83, 68);
            } else if (strokeCount < holePars[hole] - 2) {
                drawMessage(84, 78);
                drawMessage(85, 68);
            } else if (strokeCount < holePars[hole] - 1) {
                drawMessage(86, 78);
                drawMessage(87, 68);
            } else if (strokeCount < holePars[hole]) {
                drawMessage(88, 78);
                drawMessage(89, 68);
            } else if (strokeCount < holePars[hole] + 2) {
                drawMessage(90, 78);
                drawMessage(91, 68);
            } else if (strokeCount < holePars[hole] + 4) {
                drawMessage(92, 78);
                drawMessage(93, 68);
            } else {
                drawMessage(94, 78);
                drawMessage(95, 68);
                drawMessage(96, 68 - 10);
            }
        } else if (course[targetX][targetY] == 1) {
            // Fairway: two lines.
            drawMessage(97, 78);
            drawMessage(98, 68);
        } else {
            // Rough: three lines.
            drawMessage(99, 78);
            drawMessage(100, 68);
            drawMessage(101, 68 - 10);
        }
    }

    /**
     * Quadrant lookup into the 0 to 90 table, scaled by 10000: mirrored for 91 to 180, negated for
     * 181 to 360. Valid for 0 to 360; other values index outside sinTable. Example: sin(200) =
     * -sinTable[20] = -3420.
     */
    private static final int sin(int a) {
        if (a <= 90)
            return sinTable[a];
        else if (a > 90 && a <= 180)
            return sinTable[180 - a];
        else if (a > 180 && a <= 270)
            return -sinTable[a - 180];
        else
            return -sinTable[360 - a];
    }

    /**
     * cos a is sin(a + 90); from 270 up, a - 270 keeps the argument within 0 to 360. Example:
     * cos(300) = sin(30) = 5000.
     */
    private static final int cos(int a) {
        if (a < 270)
            return sin(a + 90);
        else
            return sin(a - 270);
    }

    /**
     * Scaled by 10000 like sin. angleTo calls it only for 0 to 89, where cos is at least 175 and
     * never 0.
     */
    private static final int tan(int a) {
        return sin(a) * 10000 / cos(a);
    }

    /**
     * Returns the heading from the origin to (x, y) in whole degrees: 0 toward negative y, 90
     * toward positive x, 180 toward positive y, 270 toward negative x. This matches x += sin and y
     * -= cos elsewhere. A point straight toward negative y returns 360 rather than 0, and (0, 0)
     * returns 270. Example: for angleTo(10, -10) the ratio 10000 first reaches tan(45) = 10000,
     * giving 45.
     */
    private static final int angleTo(int x, int y) {
        int i;

        // The axis cases come first, which also keeps the divisions by y below safe.
        if (y == 0) {
            if (x > 0)
                return 90;
            else
                return 270;
        }

        // y < 0 is toward the top; the loop finds the first whole degree whose tangent is at least
        // |x| / |y|.
        if (y < 0) {

            if (x > 0)
                for (i = 0; i < 90; i++) {
                    // y is negative, so -x * 10000 / y is |x| / |y| scaled by 10000.
                    if (-x * 10000 / y <= tan(i))
                        return i;
                }
            else
                for (i = 0; i < 90; i++) {
                    if (x * 10000 / y <= tan(i))
                        return 360 - i;
                }

        } else if (x > 0) {
            for (i = 0; i < 90; i++) {

                if (x * 10000 / y <= tan(i))
                    return 180 - i;
            }
        } else {
            for (i = 0; i < 90; i++) {

                if (-x * 10000 / y <= tan(i))
                    return 180 + i;
            }
        }
        // Reached only when |x| / |y| is above tan(89), about 57 to 1, a nearly horizontal vector.
        return 0;
    }

    // integer approximation of the euclidean length
    private static final int distance(int x, int y) {
        int small, large, approx;

        // Works on absolute values, so all four quadrants give the same length.
        if (x < 0)
            x = -x;
        if (y < 0)
            y = -y;

        // small is the shorter side and large the longer.
        if (x < y) {
            small = x;
            large = y;
        } else {
            small = y;
            large = x;
        }

        // 441 and 1007 weight the shorter and longer side.
        approx = 441 * small + 1007 * large;
        // 40 * large is taken off unless the longer side is at least 16 times the shorter.
        if (large < (small << 4)) {
            approx -= 40 * large;
        }

        // (5 * approx + 512) >> 10 divides by about 205 with rounding, so the result is about 5
        // times the length. Example: (3, 4) gives 441 * 3 + 1007 * 4 - 160 = 5191 and (25955 +
        // 512) >> 10 = 25; (10, 0) gives 49.
        return ((approx << 2) + approx + 512) >> 10;

    }

    /**
     * Game loop: one updateGame per pass, then repaint and serviceRepaints so paint runs before
     * the 45 ms sleep.
     */
    public void run() {

        while (true) {
            try {
                updateGame();
                repaint();
                serviceRepaints();
                // Sets the pace of every per-tick step in the animations.
                Thread.sleep(45);
            } catch (Exception e) {
                // An exception is printed and the loop goes on with whatever state was set before
                // the throw.
                e.printStackTrace();
            }
        }
    }

    /**
     * Only copies the finished frame; all drawing happens in updateGame.
     */
    protected void paint(Graphics g) {
        g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws until a non-negative int. A negative draw calls again, taking more values from random,
     * so seeded generation stays repeatable only while the call order is unchanged.
     */
    int nextPositiveInt() {
        int v = random.nextInt();
        while (v < 0) {
            v = nextPositiveInt();
        }
        return v;
    }

    /**
     * Same as nextPositiveInt for longs, looping instead of recursing.
     */
    long nextPositiveLong() {
        long v = random.nextLong();
        while (v < 0) {
            v = random.nextLong();
        }
        return v;
    }

    // Key ids follow the keypad: 2 up, 8 down, 4 left, 6 right, 5 fire,
    // 10 for key 0, 11 left soft key, 12 right soft key; key id n sets bit n - 1.
    protected void keyPressed(int keyCode) {
        // The negative device codes and the keypad digits map to the same id; for example -5 and
        // '5' both set 0x10, id 5 (fire).
        switch (keyCode) {
            case -7:
            case Canvas.KEY_POUND:
                keyState |= 0x800;
                break;
            case -6:
            case Canvas.KEY_STAR:
                keyState |= 0x400;
                break;
            case -5:
            case Canvas.KEY_NUM5:
                keyState |= 0x10;
                break;
            case -4:
            case Canvas.KEY_NUM6:
                keyState |= 0x20;
                break;
            case -3:
            case Canvas.KEY_NUM4:
                keyState |= 0x8;
                break;
            case -2:
            case Canvas.KEY_NUM8:
                keyState |= 0x80;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                keyState |= 0x2;
                break;
            case Canvas.KEY_NUM0:
                keyState |= 0x200;
                break;
            case Canvas.KEY_NUM1:
                keyState |= 0x1;
                break;
            case Canvas.KEY_NUM3:
                keyState |= 0x4;
                break;
            case Canvas.KEY_NUM7:
                keyState |= 0x40;
                break;
            case Canvas.KEY_NUM9:
                keyState |= 0x100;
                break;
        }
    }

    /**
     * Clears the bits keyPressed sets, so a held key stays visible to isKeyHeld(key, false) until
     * it is released.
     */
    protected void keyReleased(int keyCode) {
        switch (keyCode) {
            case -7:
            case Canvas.KEY_POUND:
                keyState &= ~0x800;
                break;
            case -6:
            case Canvas.KEY_STAR:
                keyState &= ~0x400;
                break;
            case -5:
            case Canvas.KEY_NUM5:
                keyState &= ~0x10;
                break;
            case -4:
            case Canvas.KEY_NUM6:
                keyState &= ~0x20;
                break;
            case -3:
            case Canvas.KEY_NUM4:
                keyState &= ~0x8;
                break;
            case -2:
            case Canvas.KEY_NUM8:
                keyState &= ~0x80;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                keyState &= ~0x2;
                break;
            case Canvas.KEY_NUM0:
                keyState &= ~0x200;
                break;
            case Canvas.KEY_NUM1:
                keyState &= ~0x1;
                break;
            case Canvas.KEY_NUM3:
                keyState &= ~0x4;
                break;
            case Canvas.KEY_NUM7:
                keyState &= ~0x40;
                break;
            case Canvas.KEY_NUM9:
                keyState &= ~0x100;
                break;

        }

    }

    // key -1 matches any key
    protected boolean isKeyHeld(int key, boolean resetFlag) {
        // With resetFlag the bit is cleared, so each press is seen once even while the key is
        // still down. Key -1 with resetFlag clears every pending bit.
        int mask;
        if (key == -1) mask = 0xffffff;
        else {
            // Key id n maps to bit n - 1, as in keyPressed.
            mask = (1 << (key - 1));
        }
        if ((keyState & mask) != 0) {
            if (resetFlag) {
                keyState &= ~mask;
            }
            return true;
        }
        return false;
    }

    /**
     * Text is always anchored at its top.
     */
    public void drawText(String value, int x, int y, Graphics g, int anchor) {
        g.drawString(value, x, y, anchor | Graphics.TOP);
    }

    /**
     * The glyph is row glyphIndex of the font table.
     */
    public void drawGlyph(int glyphIndex, int x, int y, Graphics g, int anchor) {

        drawBytes(font[glyphIndex], x, y, g, anchor | Graphics.TOP);
    }

    /**
     * Each byte becomes one char; a negative byte sign-extends to a char from 0xFF80 up.
     */
    public void drawBytes(byte[] arg, int x, int y, Graphics g, int anchor) {
        int length = arg.length;
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) arg[i];
        }
        g.drawChars(chars, 0, length, x, y, anchor | Graphics.TOP);
    }

    /**
     * Reads a count byte, then for each row a length byte and that many bytes. A read that fails
     * keeps the last value read, so a short file gives rows padded with the last byte instead of
     * an exception.
     */
    byte[][] loadTable(String filename) {
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(filename));

        if (stream == null)
            return null;
        byte[][] rows = null;

        byte rowLength = 0;
        byte value = 0;
        byte rowCount = 0;

        try {
            // A failed first read leaves rowCount 0 and an empty table.
            rowCount = stream.readByte();
        } catch (Exception err) {
            err.printStackTrace();
        }

        rows = new byte[rowCount][];

        for (int i = 0; i < rowCount; i++) {
            try {
                rowLength = stream.readByte();
            } catch (Exception err) {
            }

            rows[i] = new byte[rowLength];

            for (int k = 0; k < rowLength; k++) {
                try {
                    value = stream.readByte();
                } catch (Exception e) {
                }

                // value holds the last byte read if this read failed.
                rows[i][k] = value;
            }
        }

        try {
            stream.close();
        } catch (Exception e) {
        }

        return rows;
    }

    /**
     * Returns null when the image cannot be created, and callers go on with null.
     */
    Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
        }
        return image;
    }

    /**
     * Centres the image at (x, 128 - height).
     */
    void drawHill(Image image, int x, int height, int maxX, int minX) {
        bufferGraphics.drawImage(image, x, 128 - height,
                Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Draws a 9-px slice of flagImage at x, with the frame chosen by frameOffset and the bottom at
     * 128 - flagHeight. When x is within 5 px of maxX or minX it also draws a copy 128 px the
     * other way, so a flag at the panorama edge shows on the other side.
     */
    void drawFlagPole(int x, int frameOffset, int maxX, int minX, int flagHeight) {
        bufferGraphics.setClip(x - 4,
                0, 9, 128);

        bufferGraphics.drawImage(flagImage, x - frameOffset, 128 -
                flagHeight,
                Graphics.BOTTOM | Graphics.LEFT);

        // Copy 128 px to the left.
        if (x + 5 >= maxX) {
            bufferGraphics.setClip(x - 133,
                    0,
                    9,
                    128);

            bufferGraphics.drawImage(flagImage,
                    x -
                    (128 + frameOffset),
                    128 - flagHeight,
                    Graphics.BOTTOM | Graphics.LEFT);
        }

        // Copy 128 px to the right.
        if (x - 5 <= minX) {
            bufferGraphics.setClip(x + 123,
                    0, 9,
                    128);
            bufferGraphics.drawImage(flagImage, x +
                    (128 - frameOffset),
                    128 - flagHeight,
                    Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Centres glyph value at y 128 - offset; callers use 78, 68 and 58 for up to three lines in
     * the message box.
     */
    void drawMessage(int value, int offset) {
        drawGlyph(value, 64, 128 - offset,
                screenGraphics, Graphics.HCENTER);
    }

    /**
     * Draws a full gauge bar, then blacks out its left part so the visible length grows with the
     * stat value. Example: the 3 iron (column 1, row 0, clubIndex 3) with statBars1[3] = 25 blacks
     * 35 px and leaves about 26 px of ramp.
     */
    void drawStatBar(int x, int y, byte[] data) {

        drawGaugeBar(x, y);

        screenGraphics.setColor(0x0000);
        // The stat index is the highlighted club's clubIndex, rounded down to a multiple of 3,
        // plus subCursor.
        screenGraphics.fillRect(x + 1, y, 60 -
                data[clubIndex[
                cursorCol * 3 +
                cursorRow] / 3 * 3 +
                subCursor], 5);

    }

    /**
     * Draws "Loading" at x 20 and dotCount dots at x 60, both at y 108 - loadingOffset. Nothing is
     * cleared, so a smaller count than before leaves the earlier dots showing.
     */
    void drawLoading(int dotCount) {
        char[] dots = new char[2 * dotCount];

        for (int i = 0; i < 2 * dotCount; i += 2) {
            dots[i] = '.';
            dots[i + 1] = ' ';
        }

        // loadingChars holds 7 chars.
        screenGraphics.drawChars(loadingChars, 0, 7, 20, 108 - loadingOffset,
                Graphics.TOP | Graphics.LEFT);
        screenGraphics.drawChars(dots, 0, 2 * dotCount, 60, 108 - loadingOffset,
                Graphics.TOP | Graphics.LEFT);
        repaint();
    }

    /**
     * Icons sit 15 px apart in lieIcons. The image is shifted so the 15 by 15 clip at (60, 30)
     * shows column 1 + 15 * index.
     */
    void drawLieIcon(int index, int glyph1, int glyph2) {
        screenGraphics.setClip(60, 30, 15, 15);
        screenGraphics.drawImage(lieIcons, 49 -
                (index * 15 - 10), 30,
                Graphics.TOP | Graphics.LEFT);
        screenGraphics.setClip(0, 0, 128, 128);

        drawGlyph(glyph1, 80, 29, screenGraphics, Graphics.LEFT);
        drawGlyph(glyph2, 80, 38, screenGraphics, Graphics.LEFT);
        // Frame 1 px outside the 15-px icon clip.
        screenGraphics.drawRect(60 - 1, 30 -
                1, 15, 15);
    }

    /**
     * Clips to (x, y, w, h) and draws at (x, drawY). Callers pass y equal to drawY to show the
     * image's top rows, or y 0 with a tall clip.
     */
    void drawClippedImage(Image image, int w, int h, int x, int y, int drawY, int anchor) {
        screenGraphics.setClip(x, y, w, h);
        screenGraphics.drawImage(image, x, drawY, anchor);
    }

    /**
     * Reads up to 1000 bytes of a tone resource and builds a Sound from them. Any exception leaves
     * null.
     */
    static Sound loadSound(String path) {
        byte[] buffer = new byte[1000];
        byte[] data;
        Sound sound = null;
        DataInputStream dis = new DataInputStream(buffer.getClass().getResourceAsStream(path));
        try {

            // Read length sizes the copy below.
            int length = dis.read(buffer);
            data = new byte[length];
            System.arraycopy(buffer, 0, data, 0, data.length);
            // FORMAT_TONE reads the bytes as a tone sequence.
            sound = new Sound(data, Sound.FORMAT_TONE);
            dis.close();

        } catch (Exception err) {
        }

        return sound;

    }

    /**
     * Index 0 plays on hits, 1 on good results, 2 on bonus landings and lip-outs.
     */
    public static void loadSounds() {
        sounds[0] = loadSound("/hit.ott");

        sounds[1] = loadSound("/happy.ott");
        sounds[2] = loadSound("/sad.ott");

    }

    /**
     * Plays the tune once when sound is on. Exceptions, such as a null entry, are printed.
     */
    public static void playSound(int soundID) {

        if (!soundOn)
            return;

        try {
            sounds[soundID].play(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Bit 0 draws sky and ground, bit 1 the title box and bit 2 the main panel. So 0x07 draws all
     * three, 0x03 backdrop and title, and 0x01 the backdrop only. The test % 2 == 1 works only for
     * non-negative layers, which every shown caller passes.
     */
    void drawHoleLayers(byte layers) {
        // Bit 0 set gives remainder 1.
        if (layers % 2 == 1) {

            bufferGraphics.setColor(0x82a8d2);
            bufferGraphics.fillRect(0, 0, 128, 45);
            bufferGraphics.setColor(0x5c6c08);
            bufferGraphics.fillRect(0, 91, 128, 37);

            // Tiles are 32 px wide, so four copies span 128 px.
            for (int i = 0; i <= 3; i++) {
                screenGraphics.drawImage(skyImage, i * 32, 42,
                        Graphics.TOP | Graphics.LEFT);
                screenGraphics.drawImage(backgroundImage, i * 32, 91,
                        Graphics.BOTTOM | Graphics.LEFT);
            }
            // The plain sky and ground are filled again after the tiles.
            bufferGraphics.setColor(0x82a8d2);
            bufferGraphics.fillRect(0, 0, 128, 45);
            bufferGraphics.setColor(0x5c6c08);
            bufferGraphics.fillRect(0, 91, 128, 37);
        }

        // Bit 1 draws the title box at the top.
        if ((layers >> 1) % 2 == 1) {
            fillRoundBox(9, 2, 111, 22);
        }

        if ((layers >> 2) % 2 == 1) {
            fillRoundBox(9, 26, 111, 71);
        }

    }

    /**
     * Nested boxes shrink inward with a colour gradient up to half the shorter side. Example (9,
     * 26, 111, 71): 18 inner layers.
     */
    void fillRoundBox(int x, int y, int width, int height) {

        screenGraphics.setColor(0x000000);
        screenGraphics.fillRoundRect(x,
                y, width, height, 12, 12);

        // The shorter side limits how many layers fit.
        int size = width < height ? width : height;

        for (int i = 0; i < size / 2; i += 2) {
            // Each layer keeps its left edge at x + 2 and its bottom at y + height - 2, losing i
            // px of width and i / 2 of height, so the lighter layers pile toward the lower left.
            // Colours run from (60, 67, 106) to (77, 67, 140) in the 18-layer example.
            screenGraphics.setColor(60 + i / 2, 0x43, 106 + i);
            screenGraphics.
                    fillRoundRect(x + 2,
                            y + 2 +
                            i / 2,
                            width - 4 -
                            i,
                            height - 4 -
                            i / 2,
                            12, 12);

        }
    }

    /**
     * Tiles closeupImages[1] 89 times from x 20 to 108 as the green strip, then the cup image at x
     * 48, both centred on y 135 - distanceOffset - 2 * distance from (fromX, fromY). Example: 4
     * cells below the hole with offset 37 gives distance 20 and y 135 - 37 - 40 = 58.
     */
    void drawCupCloseup(int fromX, int fromY, int distanceOffset) {

        for (int i = 0; i < 89; i++) {
            bufferGraphics.
                    drawImage(closeupImages[1],
                            20 +
                            i, 128 -
                            distanceOffset +
                            7 -
                            (distance(holeX -
                            fromX, holeY -
                            fromY) << 1),
                            Graphics.LEFT | Graphics.VCENTER);
        }

        // The cup goes over the strip, at the row the drop animations aim for.
        bufferGraphics.
                drawImage(closeupImages[0],
                        48, 128 -
                        distanceOffset +
                        7 -
                        (distance(holeX -
                        fromX, holeY -
                        fromY) << 1),
                        Graphics.LEFT | Graphics.VCENTER);

    }

    /**
     * Message box from (10, 37), 107 by 50, which drawShotResult and case 840 write into.
     */
    void clearFrame() {
        screenGraphics.setClip(0, 0, 128, 128);

        fillRoundBox(10, 37, 107, 50);

    }

    /**
     * drawHorizon reads ballX and ballY, so they hold prevX and prevY during the call and are
     * restored after. With secondBallTurn set, drawHorizon uses the second ball and the swap has
     * no effect.
     */
    private void drawPreviousView() {
        int savedX = ballX;
        int savedY = ballY;
        ballX = prevX;
        ballY = prevY;
        drawHorizon();
        ballX = savedX;
        ballY = savedY;
    }

    /**
     * Draws the given number of columns from x 35. Each column is one px taller for every
     * powerSteps entry that i has passed.
     */
    void drawPowerGauge(int color, byte columns) {
        // k mirrors powerIndex, so heights match the filling gauge.
        int k = 0;

        screenGraphics.setColor(0, 0, gaugeBlue);

        for (int i = 0; i < columns; i++) {

            if (powerSteps[k] < i)
                k++;

            screenGraphics.setColor(i * 3 > maxColor ? maxColor : i * 3,
                    0, gaugeBlue);
            screenGraphics.drawLine(35 + i,
                    122,
                    35 + i, 122 -
                    (k + 1));
        }
    }

    /**
     * Black 62 by 5 box with a ramp in rows y + 1 to y + 3; green grows i * 3 from red toward
     * yellow, reaching 183 at column 61.
     */
    void drawGaugeBar(int x, int y) {
        screenGraphics.setColor(0x0000);
        screenGraphics.fillRect(x, y, 62, 5);

        for (int i = 1; i < 62; i++) {
            screenGraphics.setColor(maxColor, i * 3, 0);
            screenGraphics.drawLine(x + i, y + 1, x + i, y + 3);
        }
    }

    // arrow showing the wind direction
    void drawWindArrow(int x, int y) {
        // Draws a 10-px arrow in the box at (x, y): case 0 points to the top-left, 1 up, 2
        // top-right, 3 right, 4 bottom-right, 5 down, 6 bottom-left, 7 left. Case 250 reads the
        // same numbers: up adds length, down takes it away, right adds side, left takes it away,
        // and the diagonals split half and half.
        final int size = 10;
        screenGraphics.setColor(0xb40b23);
        switch (windDirection) {
            // Each case draws the shaft, then two head lines from the tip; the white set at the
            // end is left for the text drawn next.
            case 0:
                screenGraphics.drawLine(x, y, x + size, y + size);
                screenGraphics.drawLine(x, y, x, y + size / 2);
                screenGraphics.drawLine(x, y, x + size / 2, y);
                screenGraphics.setColor(0xffffff);
                break;
            case 1:
                screenGraphics.drawLine(x + size / 2, y, x + size / 2, y + size);
                screenGraphics.drawLine(x + size / 2, y, x, y + size / 2);
                screenGraphics.drawLine(x + size / 2, y, x + size, y + size / 2);
                screenGraphics.setColor(0xffffff);
                break;
            case 2:
                screenGraphics.drawLine(x + size, y, x, y + size);
                screenGraphics.drawLine(x + size, y, x + size / 2, y);
                screenGraphics.drawLine(x + size, y, x + size, y + size / 2);
                screenGraphics.setColor(0xffffff);
                break;
            case 3:
                screenGraphics.drawLine(x, y + size / 2, x + size, y + size / 2);
                screenGraphics.drawLine(x + size, y + size / 2, x + size / 2, y);
                screenGraphics.drawLine(x + size, y + size / 2, x + size / 2,
                        y +
                        size);
                screenGraphics.setColor(0xffffff);
                break;
            case 4:
                screenGraphics.drawLine(x, y, x + size, y + size);
                screenGraphics.drawLine(x + size, y + size, x + size, y + size / 2);
                screenGraphics.drawLine(x + size, y + size, x + size / 2, y + size);
                screenGraphics.setColor(0xffffff);
                break;
            case 5:
                screenGraphics.drawLine(x + size / 2, y, x + size / 2, y + size);
                screenGraphics.drawLine(x +
                        size / 2, y +
                        size, x + size, y +
                        size / 2);
                screenGraphics.drawLine(x + size / 2, y + size, x, y + size / 2);
                screenGraphics.setColor(0xffffff);
                break;
            case 6:
                screenGraphics.drawLine(x + size, y, x, y + size);
                screenGraphics.drawLine(x, y + size, x, y + size / 2);
                screenGraphics.drawLine(x, y + size, x + size / 2, y + size);
                screenGraphics.setColor(0xffffff);
                break;
            case 7:
                screenGraphics.drawLine(x, y + size / 2, x + size, y + size / 2);
                screenGraphics.drawLine(x, y + size / 2, x + size / 2, y);
                screenGraphics.drawLine(x, y + size / 2, x + size / 2, y + size);
                screenGraphics.setColor(0xffffff);
                break;

        }
    }

}
