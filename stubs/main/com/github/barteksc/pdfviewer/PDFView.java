/*
 * Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer, not served; its renderer
 * is native code that cannot run under the host): a plain scrolling view. load() reads the PDF
 * asset with iText and shows each page's text, one page under the other, the pages "spacing" dp
 * apart, scrolled to the default page. It draws no page images and no annotations, and always
 * scrolls vertically.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.IOException;
import java.io.InputStream;

public class PDFView extends ScrollView {
    private final LinearLayout mPages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPages = new LinearLayout(context);
        mPages.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        mPages.setPadding(padding, padding, padding, padding);
        addView(mPages);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {
        private final String mAssetName;
        private int mDefaultPage;
        private int mSpacing;

        private Configurator(String assetName) {
            mAssetName = assetName;
        }

        public Configurator defaultPage(int page) {
            mDefaultPage = page;
            return this;
        }

        /** Annotations are not drawn here: only the pages' text is shown. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /** Pages always follow one another vertically here. */
        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        /** Space between pages, in dp. */
        public Configurator spacing(int spacing) {
            mSpacing = spacing;
            return this;
        }

        public void load() {
            mPages.removeAllViews();
            try (InputStream in = getContext().getAssets().open(mAssetName)) {
                PdfReader reader = new PdfReader(in);
                int gap = Math.round(mSpacing * getResources().getDisplayMetrics().density);
                for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                    TextView text = new TextView(getContext());
                    text.setText(PdfTextExtractor.getTextFromPage(reader, page));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = page == 1 ? 0 : gap;
                    mPages.addView(text, params);
                }
                reader.close();
            } catch (IOException e) {
                Log.e("PDFView", "cannot read " + mAssetName, e);
                return;
            }
            if (mDefaultPage > 0 && mDefaultPage < mPages.getChildCount()) {
                TextView page = (TextView) mPages.getChildAt(mDefaultPage);
                post(() -> scrollTo(0, page.getTop()));
            }
        }
    }
}
