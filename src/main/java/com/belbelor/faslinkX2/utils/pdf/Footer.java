/*
 * Page event handler that stamps each finished page's number, centred under its text, once
 * registered on a PdfWriter.
 */
package com.belbelor.faslinkX2.utils.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

/**
 * Writes the page number at the bottom of every page.
 */
public class Footer extends PdfPageEventHelper {

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        // Centred between the margins, 20 points below the bottom margin, in 10-point Helvetica,
        // unrotated.
        ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                new Phrase(String.valueOf(writer.getPageNumber()), new Font(Font.FontFamily.HELVETICA, 10)),
                (document.left() + document.right()) / 2, document.bottom() - 20, 0);
    }
}
