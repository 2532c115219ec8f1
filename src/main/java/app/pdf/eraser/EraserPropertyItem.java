/*
 * Eraser property circle item. Whenever it is laid out while the eraser is the current tool and
 * its property bar is showing, it moves the bar to the item's new global rect.
 */
package app.pdf.eraser;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zaltero.uiextensions.controls.toolbar.impl.PropertyCircleItemImp;
import com.dorlavio.core.foxitpep.handler.ink.EraserToolHandler;

public class EraserPropertyItem extends PropertyCircleItemImp {
    public final EraserToolHandler handler;

    public EraserPropertyItem(EraserToolHandler eraserToolHandler, Context context) {
        super(context);
        this.handler = eraserToolHandler;
    }

    @Override
    public void onItemLayout(int l, int t, int r, int b) {
        // Both checks must hold, so layout passes while another tool is active, or while the bar
        // is hidden, leave the bar alone.
        if (this.handler == this.handler.uiExtensionsManager.getCurrentToolHandler() && this.handler.propertyBar.isShowing()) {
            Rect rect = new Rect();
            this.handler.propertyItem.getContentView().getGlobalVisibleRect(rect);
            this.handler.propertyBar.update(new RectF(rect));
        }
    }
}
