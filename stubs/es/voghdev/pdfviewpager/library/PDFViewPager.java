// Stand-in for PDFViewPager (es.voghdev.pdfviewpager, not served by any registry): a plain support
// ViewPager that keeps the PDF path it is given; it renders no pages.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class PDFViewPager extends ViewPager {

    private final String pdfPath;

    public PDFViewPager(Context context, String pdfPath) {
        super(context);
        this.pdfPath = pdfPath;
    }
}
