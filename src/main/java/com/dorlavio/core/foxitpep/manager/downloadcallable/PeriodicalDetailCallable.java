/*
 * Saves a periodical to the local database from a center model. call takes the periodical id from
 * the model and inserts a book row marked as a periodical, with relative paths built from that id.
 * It then fetches the chapter list and stores it as section rows. The result reflects only the
 * book insert: 1 when a row id above zero came back, else 0.
 */
package com.dorlavio.core.foxitpep.manager.downloadcallable;

import app.pdf.support.PepApiService;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.db.model.Section;
import com.dorlavio.core.foxitpep.model.CenterPeriodicalModel;
import com.dorlavio.core.foxitpep.model.PeriodicalSectionModel;
import com.dorlavio.core.libcommon.PEPLog;
import com.dorlavio.core.libnet.PEPHttpManager;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

// 保存刊本详情及章节
public class PeriodicalDetailCallable implements Callable<Integer> {
    public CenterPeriodicalModel centerPeriodicalModel;
    public String periodicalId;
    public PeriodicalDetailCallable(CenterPeriodicalModel centerPeriodicalModel ){
        this.centerPeriodicalModel = centerPeriodicalModel;
    }

    /**
     * The Integer.valueOf conversions throw NumberFormatException on non-numeric fields, and call
     * passes that on. Paths use periodicalId, so call must set it first. For id p1 the PDF is
     * "/pub_cloud/100/51/p1/p1.pdf", the zip "/pub_cloud/100/51/p1/p1.zip" and the cover
     * "/pub_cloud/100/10/p1/1001.JPG".
     */
    private boolean insertPeriodical(CenterPeriodicalModel  periodicalDetailResultModel) throws ParseException {
        Book book = new Book();
        book.bookId = periodicalDetailResultModel.id;
        book.userId = PepApp.getCurrentUserId();

        book.name = periodicalDetailResultModel.name;
        book.subHeading = periodicalDetailResultModel.subHeading;
        book.perAmount = periodicalDetailResultModel.perAmount+"";
        book.perMonth = periodicalDetailResultModel.perMonth;
        book.exBooks = Integer.valueOf(periodicalDetailResultModel.exBookS);
        book.exBooke = Integer.valueOf(periodicalDetailResultModel.exBookE);
        book.exPages = Integer.valueOf(periodicalDetailResultModel.exPageS);
        book.resSize = periodicalDetailResultModel.resSize;
        book.publicationTime = periodicalDetailResultModel.publicationTime;
        book.sModifierName = periodicalDetailResultModel.sModifierName;
        book.tbVersion = periodicalDetailResultModel.tbVersion;
        book.resVersion = periodicalDetailResultModel.resVersion;
        book.status = 1;
        book.sModifyTime = periodicalDetailResultModel.sModifyTime;

        String bookPath = periodicalId+".pdf";
        String zipPath = "/pub_cloud/100/51/"+periodicalId+ "/" + periodicalId+ ".zip";
        String url = "/pub_cloud/100/51/" + periodicalId+ "/" + bookPath;
        String imageUrl = "/pub_cloud/100/10/" + periodicalId + "/1001.JPG";
        long bookResourceSize = periodicalDetailResultModel.bookSize;
        book.coverImage = imageUrl;
        // downloadPath and localPath both hold the same relative PDF path.
        book.downloadPath = url;
        book.localPath = url;
        book.status = 1;
        book.bookSize = bookResourceSize;
        book.zipUrl = zipPath;
        book.lastReadTime = System.currentTimeMillis();
        book.isPeriodical = true;
        long dbResult = PepApp.getBookDataBase().getBookDao().insertBook(book);
        // A row id above zero counts as a successful insert; anything else is logged and returns
        // false.
        if (dbResult > 0) {
            PEPLog.d(BookDetailCallable.class, "BookDetailCallable --->>> Book db sucess!");
            return true;
        } else {
            PEPLog.e(BookDetailCallable.class, "BookDetailCallable --->>> Book db error!");
            return false;
        }
    }

    /**
     * Fetches chapters.json for the periodical through the host helper and turns each entry into a
     * Section with status 2, parsing its start and end indexes from text. The sections are
     * inserted in one batch. Returns the number of row ids, or 0 for an empty or missing list or
     * an IOException.
     */
    private int insertSection(){
        String url = HostsConfig.getHostThread("10000", "/pub_cloud/100/" + periodicalId + "/chapters.json");
        try {
            List<PeriodicalSectionModel> models = PEPHttpManager.getInstance().getService(PepApiService.class).getPeriodicalSections(url).execute().body();
            if(null != models && models.size() > 0){
                List<Section> sections = new ArrayList<>();
                for (int i = 0; i < models.size(); i++) {
                    PeriodicalSectionModel section = models.get(i);
                    Section dbSection = new Section();
                    dbSection.id = section.id;
                    dbSection.tbId = section.tbId;
                    dbSection.name = section.name;
                    dbSection.indexStart = Integer.valueOf(section.indexS);
                    dbSection.indexEnd = Integer.valueOf(section.indexE);
                    dbSection.level = section.level;
                    dbSection.status = 2;
                    sections.add(dbSection);
                }
                long[] rowIds = PepApp.getBookDataBase().getSectionDao().insertSections(sections.toArray(new Section[]{}));
                return rowIds.length;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public Integer call() throws Exception {
        // Set before insertPeriodical, which builds its paths from it.
        periodicalId = centerPeriodicalModel.id;
        boolean result = insertPeriodical(centerPeriodicalModel);
        // Sections are inserted whatever the book insert returned, and their count does not affect
        // the result.
        insertSection();
        if (result){
            return 1;
        } else {
            return 0;
        }
    }
}
