/*
 * Bundles several annotation edit events so that one add, delete or modify call is applied to each
 * of them in list order. Each method returns false when the list is null or empty and true
 * otherwise, whatever the individual events return.
 */
package app.pdf.eraser;

import com.zaltero.uiextensions.annots.common.EditAnnotEvent;

import java.util.ArrayList;
import java.util.Iterator;

public class EditAnnotGroupEvent extends EditAnnotEvent {
    /**
     * Held by reference, not copied: EraserUndoItem passes in its own live list.
     */
    public ArrayList<EditAnnotEvent> events;

    public EditAnnotGroupEvent(int type, ArrayList<EditAnnotEvent> eventList) {
        this.mType = type;
        this.events = eventList;
    }

    @Override
    public boolean add() {
        if (this.events == null || this.events.size() == 0) {
            return false;
        }
        Iterator<EditAnnotEvent> it = this.events.iterator();
        while (it.hasNext()) {
            it.next().add();
        }
        return true;
    }

    @Override
    public boolean delete() {
        if (this.events == null || this.events.size() == 0) {
            return false;
        }
        Iterator<EditAnnotEvent> it = this.events.iterator();
        while (it.hasNext()) {
            it.next().delete();
        }
        return true;
    }

    @Override
    public boolean modify() {
        if (this.events == null || this.events.size() == 0) {
            return false;
        }
        Iterator<EditAnnotEvent> it = this.events.iterator();
        while (it.hasNext()) {
            it.next().modify();
        }
        return true;
    }
}
