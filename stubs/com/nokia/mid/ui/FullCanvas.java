// Stand-in for the Nokia UI API class com.nokia.mid.ui.FullCanvas (not served by any registry): a full-screen Canvas.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
