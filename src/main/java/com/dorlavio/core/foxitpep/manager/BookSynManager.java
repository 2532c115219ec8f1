/*
 * Syncs one book's notes, resources, marks and fdf data, and tells listeners when each part and
 * then all four have succeeded. synBook resets the success counter and, from a pool thread,
 * submits four tasks to ThreadTool.executorServiceSingle, keeping their Futures in fields. handler
 * expects messages whose what is a result code and whose obj is the book id. It forwards each
 * message to that book's listeners and counts successes until four arrive, while any error code
 * resets the counter, cancels all four Futures and calls onFailed. The counter and Futures are
 * single fields, so overlapping syncs of different books share them.
 */
package com.dorlavio.core.foxitpep.manager;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorlavio.core.foxitpep.manager.syncallable.BookFdfCallable;
import com.dorlavio.core.foxitpep.manager.syncallable.BookMarkCallable;
import com.dorlavio.core.foxitpep.manager.syncallable.BookNoteCallable;
import com.dorlavio.core.foxitpep.manager.syncallable.BookResourceCallable;
import com.dorlavio.core.libcommon.PEPLog;
import com.dorlavio.core.libcommon.ThreadTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Future;

public class BookSynManager {
    // note 同步成功
    public static final int NOTE_SUCESS = 102;
    // resource 同步成功
    public static final int RESOURCE_SUCESS = 103;
    // fdf 同步成功
    public static final int FDF_SUCESS = 101;
    // mark 同步成功
    public static final int MARK_SUCESS = 100;
    // 同步笔记报错
    public static final int SYNC_NOTE_ERROR = 302;
    // 同步resource报错
    public static final int SYNC_RESOURCE_ERROR = 303;
    // 同步fdf报错
    public static final int SYNC_FDF_ERROR = 301;
    // 同步mark报错
    public static final int SYNC_MARK_ERROR = 300;

    /**
     * Set on a pool thread inside synBook, so right after synBook returns they may still hold the
     * previous sync's Futures.
     */
    public Future<Integer> fdfCallable;
    public Future<Integer> resourceCallable;
    public Future<Integer> noteCallable;
    public Future<Integer> markCallable;

    /**
     * Listener lists per book id; the same listener can be added twice and is then called twice.
     */
    public HashMap<String, ArrayList<OnBookSynListener>> onBookSynListeners = new HashMap<>();

    /**
     * Successes seen since the last reset; reset by synBook, by any error code and after reaching
     * four.
     */
    public int countSucess;

    public static class InnerObject {
        public static BookSynManager single = new BookSynManager();
    }

    public static BookSynManager getInstance() {
        return InnerObject.single;
    }

    /**
     * An empty book id is ignored.
     */
    public void addOnBookSynListeners(String bookId, OnBookSynListener onBookSynListener) {
        if (!TextUtils.isEmpty(bookId)) {
            ArrayList<OnBookSynListener> onBookSynListeners = this.onBookSynListeners.get(bookId);
            if (onBookSynListeners == null) {
                onBookSynListeners = new ArrayList<>();
            }
            onBookSynListeners.add(onBookSynListener);
            this.onBookSynListeners.put(bookId, onBookSynListeners);
        }
    }

    /**
     * If the book has no list, an empty one is stored. Afterwards handler finds a list for that
     * book and still counts its successes, just with nobody to notify.
     */
    public void removeOnBookSynListeners(String bookId, OnBookSynListener onBookSynListener) {
        ArrayList<OnBookSynListener> onBookSynListeners = this.onBookSynListeners.get(bookId);
        if (onBookSynListeners == null) {
            onBookSynListeners = new ArrayList<>();
        }
        onBookSynListeners.remove(onBookSynListener);
        this.onBookSynListeners.put(bookId, onBookSynListeners);
    }

    /**
     * Built without a Looper argument, so it is bound to the looper of the thread that first calls
     * getInstance(); Android's Handler constructor throws if that thread has none.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                long type = msg.what;
                // obj must be the book id as a String; any other type throws ClassCastException,
                // which the catch below only prints.
                String bookId = (String) msg.obj;
                ArrayList<OnBookSynListener> onBookSynListeners = BookSynManager.this.onBookSynListeners.get(bookId);
                // With no list for the book the message is dropped entirely: no counting, no
                // cancel and no callbacks.
                if (onBookSynListeners == null)
                    return false;

                // The error branch does not return. Still, none of the later success checks match
                // an error code, and the counter is now 0, so onAllSucess cannot fire for this
                // message.
                if (type == SYNC_MARK_ERROR || type == SYNC_FDF_ERROR || type == SYNC_NOTE_ERROR || type == SYNC_RESOURCE_ERROR) {

                    PEPLog.d(BookSynManager.class, "BookSynManager SYNC_ERROR");
                    countSucess = 0;
                    cancelAllSync();
                    Iterator<OnBookSynListener> it = onBookSynListeners.iterator();
                    while (it.hasNext()) {
                        OnBookSynListener onBookSynListener = it.next();
                        onBookSynListener.onFailed();
                    }
                }

                if (type == MARK_SUCESS) {
                    Iterator<OnBookSynListener> it = onBookSynListeners.iterator();
                    while (it.hasNext()) {
                        OnBookSynListener onBookSynListener = it.next();
                        onBookSynListener.onCurrentSucess(MARK_SUCESS);
                    }
                    PEPLog.d(BookSynManager.class, "BookSynManager countSucess:" + countSucess + ", type = MARK_SUCESS");
                    // Listeners are notified before the increment, so the log shows the count from
                    // before this success.
                    countSucess++;
                }

                if (type == FDF_SUCESS) {
                    Iterator<OnBookSynListener> it = onBookSynListeners.iterator();
                    while (it.hasNext()) {
                        OnBookSynListener onBookSynListener = it.next();
                        onBookSynListener.onCurrentSucess(FDF_SUCESS);
                    }
                    PEPLog.d(BookSynManager.class, "BookSynManager countSucess:" + countSucess + ", type = FDF_SUCESS");
                    countSucess++;
                }

                if (type == NOTE_SUCESS) {
                    Iterator<OnBookSynListener> it = onBookSynListeners.iterator();
                    while (it.hasNext()) {
                        OnBookSynListener onBookSynListener = it.next();
                        onBookSynListener.onCurrentSucess(NOTE_SUCESS);
                    }
                    PEPLog.d(BookSynManager.class, "BookSynManager countSucess:" + countSucess + ", type = NOTE_SUCESS");
                    countSucess++;
                }

                if (type == RESOURCE_SUCESS) {
                    Iterator<OnBookSynListener> it = onBookSynListeners.iterator();
                    while (it.hasNext()) {
                        OnBookSynListener onBookSynListener = it.next();
                        onBookSynListener.onCurrentSucess(RESOURCE_SUCESS);
                    }
                    PEPLog.d(BookSynManager.class, "BookSynManager countSucess:" + countSucess + ", type = RESOURCE_SUCESS");
                    countSucess++;
                }

                // Counts messages, not distinct parts: mark, fdf, note and resource arriving once
                // each reach 4, but so would one success code arriving four times.
                if (countSucess >= 4) {
                    Iterator<OnBookSynListener> it = onBookSynListeners.iterator();
                    while (it.hasNext()) {
                        OnBookSynListener onBookSynListener = it.next();
                        onBookSynListener.onAllSucess();
                    }
                    // Reset so the next sync starts from zero.
                    countSucess = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    });

    /**
     * cancel(true) interrupts tasks that are running; tasks that have already finished are
     * unaffected, and a future the worker has not assigned yet is skipped.
     */
    private void cancelAllSync() {
        if (noteCallable != null) noteCallable.cancel(true);
        if (resourceCallable != null) resourceCallable.cancel(true);
        if (markCallable != null) markCallable.cancel(true);
        if (fdfCallable != null) fdfCallable.cancel(true);
    }

    /**
     * The counter is reset at once on the caller's thread, while the four submissions happen later
     * on a pool thread in the order note, resource, mark, fdf. bookId is not stored, so handler
     * relies on the book id carried in each message.
     */
    public void synBook(String bookId) {

        countSucess = 0;
        ThreadTool.executorServiceFixed.execute(new Runnable() {
            @Override
            public void run() {
                noteCallable = ThreadTool.executorServiceSingle.submit(new BookNoteCallable(bookId));
                resourceCallable = ThreadTool.executorServiceSingle.submit(new BookResourceCallable(bookId));
                markCallable = ThreadTool.executorServiceSingle.submit(new BookMarkCallable(bookId));
                fdfCallable = ThreadTool.executorServiceSingle.submit(new BookFdfCallable(bookId));
            }
        });
    }

    /**
     * Called on handler's thread; onCurrentSucess receives MARK_SUCESS, FDF_SUCESS, NOTE_SUCESS or
     * RESOURCE_SUCESS.
     */
    public interface OnBookSynListener {
        public void onCurrentSucess(int type);

        public void onAllSucess();

        public void onFailed();
    }
}
