/*
 * Click handler that leaves the eraser: it calls changeState(4) on the handler's UI extensions
 * manager, then clears the current tool handler.
 */
package app.pdf.eraser;

import android.view.View;

import com.dorlavio.core.foxitpep.handler.ink.EraserToolHandler;

public class EraserCloseListener implements View.OnClickListener {
    public final EraserToolHandler handler;

    public EraserCloseListener(EraserToolHandler eraserToolHandler) {
        this.handler = eraserToolHandler;
    }

    @Override
    public void onClick(View view) {
        this.handler.uiExtensionsManager.changeState(4);
        this.handler.uiExtensionsManager.setCurrentToolHandler(null);
    }
}
