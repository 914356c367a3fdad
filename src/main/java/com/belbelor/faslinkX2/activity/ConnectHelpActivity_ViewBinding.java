/*
 * Fills ConnectHelpActivity's two @BindView fields by looking up their ids under a root view, and
 * sets them back to null on unbind.
 */
package com.belbelor.faslinkX2.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.view.TitleBar;

public class ConnectHelpActivity_ViewBinding implements Unbinder {
    private ConnectHelpActivity target;

    public ConnectHelpActivity_ViewBinding(ConnectHelpActivity target) {
        // With no explicit root, the window's decor view is searched, so the content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    public ConnectHelpActivity_ViewBinding(ConnectHelpActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, naming
        // the field in its message.
        target.mPdfView = Utils.findRequiredViewAsType(source, R.id.pdf_viewer, "field 'mPdfView'", PDFView.class);
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
    }

    @Override
    public void unbind() {
        ConnectHelpActivity target = this.target;
        // A second unbind throws, because the first sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPdfView = null;
        target.mTitleBar = null;
    }
}
