// Stand-in for the phone maker's full-screen canvas, which no registry serves: a Canvas that
// takes the whole screen, with no title or soft-key labels of the host's.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can still be added here, unlike the phone maker's FullCanvas, whose addCommand throws
 * IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
