/*
 * Page event handler that stamps one title, given at construction, above each finished page's text
 * once registered on a PdfWriter.
 */
package com.belbelor.faslinkX2.utils.pdf;

import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.Document;

/**
 * Writes the report's title at the top of every page.
 */
public class Header extends PdfPageEventHelper {
    private final String mTitle;

    public Header(String title) {
        mTitle = title;
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        // Centred between the margins, 20 points above the top margin, in bold 12-point Helvetica;
        // every page gets the same text.
        ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                new Phrase(mTitle, new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)),
                (document.left() + document.right()) / 2, document.top() + 20, 0);
    }
}
