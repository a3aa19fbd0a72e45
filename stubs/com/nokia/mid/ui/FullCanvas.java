package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for Nokia's full-screen canvas from the Nokia UI API, which no registry serves. It
 * puts the canvas into MIDP 2.0 full-screen mode, which the emulator then does for real.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
