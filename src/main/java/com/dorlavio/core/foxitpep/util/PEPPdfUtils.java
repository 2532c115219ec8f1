package com.dorlavio.core.foxitpep.util;

import android.graphics.Bitmap;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.db.model.Resource;
import com.dorlavio.core.foxitpep.db.model.Section;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File and page helpers of the reader: text files in the user's folders, the book page a reader
 * page shows, and a new user resource made from a picture.
 */
public class PEPPdfUtils {

    /** Writes the text to the path (UTF-8), making its folder. */
    public void saveFile(String content, String path) throws IOException {
        File file = new File(path);
        File folder = file.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The book's page number (as its sections count pages, from 1) that the reader's page index
     * (from 0) shows; a book's pages may start after exPages - 1 front pages. -1 when the book is
     * not on the user's shelf or the page is a front page.
     */
    public int getRealPage(String bookId, int currentPage) {
        Book book = PepApp.getBookDataBase().getBookDao().getBook(PepApp.getCurrentUserId(), bookId);
        if (book == null) {
            return -1;
        }
        int realPage = currentPage + 1 - Math.max(book.exPages - 1, 0);
        return realPage < 1 ? -1 : realPage;
    }

    /**
     * A new resource of the user on the section of the current page: the picture saved as a JPEG
     * in the user's folder for the book, named name. null when no section holds the page or the
     * picture cannot be saved.
     */
    public Resource getResResource(String bookId, String name, Bitmap photo, int currentPage) {
        int realPage = getRealPage(bookId, currentPage);
        if (realPage == -1) {
            return null;
        }
        Section section = PepApp.getBookDataBase().getSectionDao().getSectionByPagenum(bookId, String.valueOf(realPage));
        if (section == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        String filePath = PepApp.getUploadBookPath(bookId) + "res/" + now + ".jpg";
        File file = new File(PepApp.getAppFilePath() + filePath);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        Resource resource = new Resource();
        resource.userId = PepApp.getCurrentUserId();
        resource.tbId = bookId;
        resource.chapterId = section.id;
        resource.resourceName = name;
        resource.resourceType = Resource.ResourceType.WD_RES;
        resource.resourceStatus = Resource.ResourceType.STATE_NON;
        resource.resourcePosition = "1";
        resource.filePath = filePath;
        resource.loaclPath = filePath;
        resource.fileFormat = ".jpg";
        resource.fileSize = String.valueOf(file.length());
        resource.sModifyTime = DateUtils.getYmdhms(now);
        return resource;
    }
}
