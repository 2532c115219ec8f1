/*
 * Stand-in back end helper: makes the PDF files the stand-in serves (and runs use), with Apache
 * PDFBox: one page per size, each with a framed box and the title on it.
 */
package standin;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.File;
import java.io.IOException;

public final class PdfFiles {
    private PdfFiles() {
    }

    /** sizes: {width, height} in points, one per page. */
    public static File make(File file, String title, float[]... sizes) throws IOException {
        file.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (int i = 0; i < sizes.length; i++) {
                PDPage page = new PDPage(new PDRectangle(sizes[i][0], sizes[i][1]));
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.addRect(20, 20, sizes[i][0] - 40, sizes[i][1] - 40);
                    content.stroke();
                    content.beginText();
                    content.setFont(font, 18);
                    content.newLineAtOffset(40, sizes[i][1] - 60);
                    content.showText(title + " - " + (i + 1));
                    content.endText();
                }
            }
            doc.getDocumentInformation().setTitle(title);
            doc.save(file);
        }
        return file;
    }
}
