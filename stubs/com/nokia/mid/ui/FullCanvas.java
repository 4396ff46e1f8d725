// Stand-in for the Nokia UI API's FullCanvas (a device API that no served package gives):
// a Canvas that covers the whole screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    /**
     * Unlike Nokia's FullCanvas, this stub lets commands be added without throwing.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
