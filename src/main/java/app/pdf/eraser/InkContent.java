/*
 * Annotation content that also exposes its ink strokes as lists of points.
 */
package app.pdf.eraser;

import android.graphics.PointF;

import com.zaltero.uiextensions.annots.AnnotContent;

import java.util.ArrayList;

public interface InkContent extends AnnotContent {
    ArrayList<ArrayList<PointF>> getInkPoints();
}
