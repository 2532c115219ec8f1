/*
 * On click, shows the eraser's property bar anchored at the property item's on-screen rect, with
 * its arrow shown only when the display is a pad.
 */
package app.pdf.eraser;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.zaltero.uiextensions.utils.AppDisplay;
import com.dorlavio.core.foxitpep.handler.ink.EraserToolHandler;

public class EraserPopupClickListener implements View.OnClickListener {
    public final EraserToolHandler handler;
    /**
     * Reused buffer that each click overwrites with the item's current global visible rect.
     */
    public final Rect rect;

    public EraserPopupClickListener(EraserToolHandler eraserToolHandler, Rect rect) {
        this.handler = eraserToolHandler;
        this.rect = rect;
    }

    @Override
    public void onClick(View view) {
        this.handler.propertyBar.setArrowVisible(AppDisplay.getInstance(this.handler.context).isPad());
        this.handler.propertyItem.getContentView().getGlobalVisibleRect(this.rect);
        this.handler.propertyBar.show(new RectF(this.rect), true);
    }
}
