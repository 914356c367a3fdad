/*
 * Robolectric tests that drive the maintenance menu and the procedure browsers it opens. A tap on
 * a menu row starts a database copy, and its callback starts the next screen, so `awaitStarted`
 * polls the main looper for that start. `copyDatabases` taps the first five rows so the database
 * files exist before any browser is built straight from an intent. `open` builds a screen from an
 * intent, records its grid cells in a shared list and taps one by its text, so its returned intent
 * can be chained into the next `open` call, level after level. The designated-car test checks each
 * make row's target class and title, then walks that make's grid to a procedure text.
 */
package com.belbelor.faslinkX2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belbelor.faslinkX2.activity.BrakeActivity;
import com.belbelor.faslinkX2.activity.DesignatedCarActivity;
import com.belbelor.faslinkX2.activity.KeyActivity;
import com.belbelor.faslinkX2.activity.LightResetActivity;
import com.belbelor.faslinkX2.activity.MaintenanceActivity;
import com.belbelor.faslinkX2.activity.OilResetActivity;
import com.belbelor.faslinkX2.activity.TextActivity;
import com.belbelor.faslinkX2.activity.TpmsResetActivity;
import com.belbelor.faslinkX2.chevrolet.ChevroletActivity;
import com.belbelor.faslinkX2.ford.FordActivity;
import com.belbelor.faslinkX2.toyota.ToyotaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The maintenance menu, its procedure browsers and the make-specific screens. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {

    /** Waits (bounded) for the database copy's callback to start the next screen. */
    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        // There are at most 200 rounds of 10 ms sleep plus looper idling, so the wait is bounded
        // to a couple of seconds; null is returned when no activity was started in that time.
        for (int i = 0; i < 200; i++) {
            // Idling runs the tasks that the background copy posted to the main looper, such as
            // the callback that starts the next activity; the sleep gives the background thread
            // time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(10);
        }
        return null;
    }

    private static void click(AdapterView<?> list, int position) {
        // The row view comes from the adapter rather than from the laid-out children, so any
        // position can be clicked; the position is also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Starts the screen of the intent, shows what its grid lists, and taps the given cell. */
    private static Intent open(Intent intent, List<String> shown, String tap) {
        // The class is read from the intent's component, so any screen in a chain of intents can
        // be built; `setup()` carries it through create, start and resume.
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        GridView grid = activity.findViewById(R.id.gv_show_list_activity);
        // The list is cleared on each call, so after the call it holds only the latest grid's
        // cells, in adapter order, for the caller to compare.
        shown.clear();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown.add(grid.getAdapter().getItem(i).toString());
        }
        // The cell is found by its text, so the tap does not depend on where that text sits in the
        // grid.
        click(grid, shown.indexOf(tap));
        // This is the intent started by the tap, either the next level's browser or a text screen
        // carrying "title" and "content" extras.
        return shadowOf(activity).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The unchecked cast is what the suppression covers; the component's class name is
            // enough for Robolectric to build the activity.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class that cannot be found becomes a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void eachMaintenanceRowOpensItsOwnScreen() throws Exception {
        MaintenanceActivity menu = Robolectric.setupActivity(MaintenanceActivity.class);
        AdapterView<?> list = menu.findViewById(R.id.list_view);
        // Each row pairs the string resource expected at that list position with the activity
        // class its tap should start; the position is the array index.
        Object[][] rows = {{R.string.light_reset, LightResetActivity.class}, {R.string.tpms_reset, TpmsResetActivity.class},
                {R.string.oil_reset, OilResetActivity.class}, {R.string.brake_reset, BrakeActivity.class},
                {R.string.key_programming, KeyActivity.class}, {R.string.designated_car, DesignatedCarActivity.class}};
        for (int i = 0; i < rows.length; i++) {
            // The adapter's items are compared with resource ids, not with resolved text.
            assertEquals(rows[i][0], list.getAdapter().getItem(i));
            Screens.tap(menu, list.getChildAt(i));
            // Each row's copy must finish and start its screen before the next row is tapped.
            Intent next = awaitStarted(menu);
            assertEquals(((Class<?>) rows[i][1]).getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void failedCopyShowsToast() throws Exception {
        MaintenanceActivity menu = Robolectric.setupActivity(MaintenanceActivity.class);
        // `key.bin` is the file that the key-programming row copies into the app's database
        // folder.
        File target = menu.getDatabasePath("key.bin");
        target.delete();
        target.mkdirs(); // a folder where the copy must go: the copy fails
        // Position 4 is the key-programming row, going by the row table in the first test.
        click(menu.findViewById(R.id.list_view), 4);
        // The loop polls until any toast appears or 200 rounds pass; the failure is reported
        // asynchronously.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(menu.getString(R.string.db_load_fail), ShadowToast.getTextOfLatestToast());
    }

    /** Copies the databases as the menu does before each browser opens. */
    private static void copyDatabases() throws Exception {
        MaintenanceActivity menu = Robolectric.setupActivity(MaintenanceActivity.class);
        AdapterView<?> list = menu.findViewById(R.id.list_view);
        // Tapping rows 0 to 4 (light, TPMS, oil, brake, key) copies every database that the
        // browsers below read.
        for (int i = 0; i < 5; i++) {
            click(list, i);
            // Waiting after each tap lets each copy finish before the next one starts and before
            // any browser queries.
            awaitStarted(menu);
        }
    }

    @Test
    public void tpmsAndLightTreesLeadToProcedures() throws Exception {
        copyDatabases();
        List<String> shown = new ArrayList<>();
        // Given "id" 1 and a title, the TPMS browser lists two makes; tapping "Ford" returns the
        // intent for that make's model level.
        Intent next = open(new Intent(RuntimeEnvironment.getApplication(), TpmsResetActivity.class).putExtra("id", 1L).putExtra("title", "TPMS"), shown, "Ford");
        assertEquals(List.of("Ford", "Toyota"), shown);
        next = open(next, shown, "Focus 2012-2018");
        assertEquals(TextActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Focus 2012-2018", next.getStringExtra("title"));
        assertEquals(true, next.getStringExtra("content").startsWith("1. Inflate all tires"));

        next = open(new Intent(RuntimeEnvironment.getApplication(), LightResetActivity.class).putExtra("id", 1L), shown, "Volkswagen");
        assertEquals(List.of("Honda", "Volkswagen"), shown);
        // The same model-level intent is opened twice, each time as a fresh activity, to reach two
        // different procedures on one level.
        Intent golf = open(next, shown, "Golf 2013-2019");
        assertEquals(true, golf.getStringExtra("content").startsWith("1. Switch the ignition off."));
        Intent passat = open(next, shown, "Passat 2015-2019");
        assertEquals("Requirements: a scan tool", passat.getStringExtra("content"));
    }

    @Test
    public void oilBrakeAndKeyLevelsLeadToProcedures() throws Exception {
        copyDatabases();
        List<String> shown = new ArrayList<>();
        // The oil browser goes year, then make, then model; each `open` call consumes one level.
        Intent next = open(new Intent(RuntimeEnvironment.getApplication(), OilResetActivity.class), shown, "2018");
        next = open(next, shown, "Ford");
        assertEquals(List.of("Ford", "Honda"), shown);
        next = open(next, shown, "Escape");
        assertEquals("Escape", next.getStringExtra("title"));
        assertEquals(true, next.getStringExtra("content").contains("Oil life"));

        // The brake browser goes make, then brake type.
        next = open(new Intent(RuntimeEnvironment.getApplication(), BrakeActivity.class), shown, "Audi");
        next = open(next, shown, "Manual parking brake");
        assertEquals(List.of("Electric parking brake", "Manual parking brake"), shown);
        assertEquals(true, next.getStringExtra("content").contains("lever ten times"));

        // The key browser has three levels before the text: make, model and year.
        next = open(new Intent(RuntimeEnvironment.getApplication(), KeyActivity.class), shown, "Ford");
        next = open(next, shown, "Focus");
        next = open(next, shown, "2015");
        assertEquals(List.of("2012", "2015"), shown);
        assertEquals("2015", next.getStringExtra("title"));
        assertEquals(true, next.getStringExtra("content").contains("security light flashes"));
    }

    @Test
    public void designatedCarRowsOpenTheirMake() throws Exception {
        DesignatedCarActivity chooser = Robolectric.setupActivity(DesignatedCarActivity.class);
        // Each row holds the clickable layout id, the expected screen class and the expected
        // title; several makes share one class, and only the title and text set them apart.
        Object[][] rows = {{R.id.ll_ford_specific_car_activity, FordActivity.class, "Ford"},
                {R.id.ll_toyota_specific_car_activity, ToyotaActivity.class, "Toyota"},
                {R.id.ll_mazda_specific_car_activity, FordActivity.class, "Mazda"},
                {R.id.ll_chevrolet_specific_car_activity, ChevroletActivity.class, "Chevrolet"},
                {R.id.ll_opel_specific_car_activity, ChevroletActivity.class, "Opel"},
                {R.id.ll_lincoln_specific_car_activity, FordActivity.class, "Lincoln"},
                {R.id.ll_gmc_specific_car_activity, ChevroletActivity.class, "GMC"},
                {R.id.ll_mercury_specific_car_activity, ToyotaActivity.class, "Mercury"},
                {R.id.ll_lexus_specific_car_activity, ToyotaActivity.class, "Lexus"},
                {R.id.ll_cadillac_specific_car_activity, ChevroletActivity.class, "Cadillac"},
                {R.id.ll_buick_specific_car_activity, ChevroletActivity.class, "Buick"}};
        List<String> shown = new ArrayList<>();
        for (Object[] row : rows) {
            chooser.findViewById((int) row[0]).performClick();
            Intent make = awaitStarted(chooser);
            assertNotNull(make);
            assertEquals(((Class<?>) row[1]).getName(), make.getComponent().getClassName());
            // The make screen is built here only to read its title; `open` below builds a separate
            // instance to tap its grid.
            Activity screen = Robolectric.buildActivity(activityClass(make), make).setup().get();
            TextView title = screen.findViewById(R.id.titleText);
            assertEquals(row[2], title.getText().toString());
            Intent text = open(make, shown, "Throttle relearn");
            assertEquals(List.of("Battery reset", "Throttle relearn"), shown);
            // The procedure text names the make, followed by " engine", so makes that share a
            // screen class still get their own text.
            assertEquals(true, text.getStringExtra("content").contains(row[2] + " engine"));
        }
    }
}
