package com.belbelor.faslinkX2.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belbelor.faslinkX2.Bean.VinBean;
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.activity.MainActivity;
import com.belbelor.faslinkX2.activity.SplashActivity;
import com.belbelor.faslinkX2.standin.ApiServer;
import com.belbelor.faslinkX2.standin.TranslateServer;
import com.belbelor.faslinkX2.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start on this machine (the host's part, no more): boots the app in Robolectric with the
 * OBD adapter and web API stand-ins running, launches the manifest's launcher (SplashActivity),
 * follows the app to the main screen and its connection, prints what each screen shows and saves a
 * screenshot of each under target/start/. Run it with `mvn -q test-compile exec:exec@start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /** The simulated vehicle's VIN: one that the web API stand-in knows. */
    private static final String VIN = "1HGCM82633A004352";
    private static final File SHOTS = new File("target/start");
    private int mShot;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ApiServer api = ApiServer.start();
        TranslateServer translate = TranslateServer.start();
        PreferencesUtil.put(RuntimeEnvironment.getApplication(), "api_base_url", api.url());
        PreferencesUtil.put(RuntimeEnvironment.getApplication(), "translate_url", translate.url());
        ObdAdapterStandIn adapter = ObdAdapterStandIn.install(new Vehicle().vin(VIN));
        System.out.println("start: web API stand-in at " + api.url() + ", OBD adapter stand-in \""
                + adapter.getName() + "\" " + adapter.getAddress() + " advertising");
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show(splash);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            Activity guide = follow(splash);
            show(guide);
            ViewPager pager = guide.findViewById(R.id.view_pager);
            for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page, false);
                shadowOf(Looper.getMainLooper()).idle();
                show(guide);
            }
            View start = findShown(guide.getWindow().getDecorView(), R.id.btn);
            System.out.println("start: tapping \"" + ((TextView) start).getText() + "\"");
            start.performClick();

            Activity main = follow(guide);
            show(main);
            TextView connect = main.findViewById(R.id.btn_connect);
            String connected = main.getString(R.string.already_connect);
            ObdAdapterStandIn.runUntil(() -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing() && !dialog.equals(mLastDialog)) {
                    mLastDialog = dialog;
                    System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
                }
                return connected.contentEquals(connect.getText()) && ((MainActivity) main).getConnectStatus() == MainActivity.CONNECT_AND_PROTOCOL_SELECT;
            }, 60000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            show(main);
            System.out.println("start: connected; the adapter received " + adapter.getReceived());
            VinBean vin = FlApplication.sInstance.getVin();
            System.out.println("start: vehicle " + vin.getVin() + " " + vin.getYear() + " " + vin.getMake() + " "
                    + vin.getModel() + "; usage uploads recorded by the API stand-in: " + api.usage());
        } finally {
            api.stop();
            translate.stop();
        }
    }

    private Dialog mLastDialog;

    /** Starts the activity that the given one started, as the system would. */
    private static Activity follow(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Prints the screen's texts and saves its screenshot. */
    private void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        System.out.println("screen " + name + ": " + texts(decor));
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        SHOTS.mkdirs();
        File file = new File(SHOTS, String.format("%02d-%s.png", ++mShot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot " + file.getPath());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static View findShown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
