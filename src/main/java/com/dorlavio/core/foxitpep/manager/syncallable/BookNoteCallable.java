/*
 * Reuses the parent's annotation sync for a book's note file by overriding the four hooks the
 * parent calls: where the local file is and how new it is, which cloud list to read, and which
 * message to post when the sync ends. Each message carries the book id as its obj, so the handler
 * can tell which book finished.
 */
package com.dorlavio.core.foxitpep.manager.syncallable;

import android.os.Message;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.manager.BookSynManager;
import com.dorlavio.core.foxitpep.model.FdfModel;
import com.dorlavio.core.foxitpep.util.DateUtils;

import java.io.File;

/**
 * Syncs one book's note file (bookId.note in the user's folder for the book) with the cloud the
 * way BookFdfCallable syncs the annotation file: by modification time against the cloud list
 * (TextBookNote.json). It reports 102 (success) or 302 (failure) to BookSynManager's handler.
 */
public class BookNoteCallable extends BookFdfCallable {

    public BookNoteCallable(String bookId) {
        super(bookId);
    }

    @Override
    public FdfModel getLocaFdf() {
        // The path is the app folder plus the book's upload path plus bookId.note. A missing path,
        // or one naming a directory, gives null. The time is written with DateUtils.getYmdhms, the
        // same pattern DateUtils parses when comparing times.
        File noteFile = new File(getAppFilePath() + getUploadBookPath() + bookId + ".note");
        if (noteFile.isFile()) {
            FdfModel noteModel = new FdfModel();
            noteModel.fdfName = noteFile.getName();
            noteModel.lastModifyTime = DateUtils.getYmdhms(noteFile.lastModified());
            return noteModel;
        }
        return null;
    }

    @Override
    public String getBookFdflist() {
        return PepApp.getUploadBookPath(bookId) + "TextBookNote.json";
    }

    @Override
    public void sendSucessHandler() {
        send(BookSynManager.NOTE_SUCESS);
    }

    @Override
    public void sendSucessHandlerFailed() {
        send(BookSynManager.SYNC_NOTE_ERROR);
    }

    private void send(int what) {
        // Message.obtain takes a message from the platform pool rather than allocating one, and
        // obj carries the book id.
        Message message = Message.obtain();
        message.what = what;
        message.obj = bookId;
        BookSynManager.getInstance().handler.sendMessage(message);
    }
}
