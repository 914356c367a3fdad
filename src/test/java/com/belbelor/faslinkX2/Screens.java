package com.belbelor.faslinkX2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.belbelor.faslinkX2.host.ObdAdapterStandIn;
import com.belbelor.faslinkX2.view.TitleBar;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the vehicle-info and saved-report tests share. */
final class Screens {
    private Screens() {
    }

    /**
     * Robolectric gives each test its own external storage, but FileProvider keeps the roots it read
     * first (and SavedReportActivity.PATH its folder): these tests share one folder and forget the roots.
     */
    static void oneExternalStorage() throws Exception {
        Path storage = Paths.get("target", "external-storage").toAbsolutePath();
        Files.createDirectories(storage);
        ShadowEnvironment.setExternalStorageDirectory(storage);
        forgetFileRoots();
    }

    static void forgetFileRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds (web answers and PDFs come from other threads). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs the main looper for this long (the adapter stand-in answers from its own thread). */
    static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        ObdAdapterStandIn.runUntil(() -> System.currentTimeMillis() > end);
    }

    /** The screen that the caller started last, started with the caller's intent. */
    static <T extends Activity> T next(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the share button, and returns the file offered in the chooser once it is written. */
    static File share(Activity activity, int titleBarId, String namePattern) throws InterruptedException {
        ((TitleBar) activity.findViewById(titleBarId)).rightImage.performClick();
        return shared(activity, namePattern);
    }

    /** The file offered in the share chooser, once written. */
    static File shared(Activity activity, String namePattern) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(namePattern.endsWith("pdf") ? "application/pdf" : "text/comma-separated-values", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(new File(Environment.getExternalStorageDirectory(), "faslinkX"), uri.getLastPathSegment());
        assertTrue(file.getName(), file.getName().matches(namePattern));
        return file;
    }

    /** External storage that is a plain file: no report folder or file can be written under it. */
    static void unwritableStorage() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempFile("storage", ".file"));
    }

    /** Taps share where no report can be written: the wait dialog closes with the failure toast, nothing is shared. */
    static void shareFails(Activity activity, int titleBarId) throws Exception {
        shareFails(activity, ((TitleBar) activity.findViewById(titleBarId)).rightImage);
    }

    static void shareFails(Activity activity, View shareButton) throws Exception {
        unwritableStorage();
        ShadowToast.reset();
        shareButton.performClick();
        String fail = activity.getString(R.string.pdf_save_fail);
        waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The text of every page of a PDF. */
    static String pdfText(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    /** Expands every group and lays the list out, so that each row has its view. */
    static ExpandableListView expanded(Activity activity, int id) {
        ExpandableListView list = activity.findViewById(id);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /** The flat position of a group's row (child -1) or of a child's row. */
    static int position(ExpandableListView list, int group, int child) {
        return list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child));
    }

    static View row(ExpandableListView list, int group, int child) {
        return list.getChildAt(position(list, group, child) - list.getFirstVisiblePosition());
    }

    /** A finger's tap at the middle of the view where the screen draws it. */
    static void tap(Activity activity, View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View screen = activity.getWindow().getDecorView();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
