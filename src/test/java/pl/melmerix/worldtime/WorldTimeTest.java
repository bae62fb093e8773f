/*
 * Robolectric tests that drive the app's activities the way a user would and check what each
 * screen shows. Each test launches the main screen, then taps rows or buttons found by their
 * visible text. When the main screen starts a picker, the test builds that picker from the main
 * screen's next started-for-result intent and hands the picker's result back to it. The view
 * helpers walk the window's view tree depth first, so lists come back in screen order. assertClock
 * accepts the time either at the test's start or at the moment of checking, so a minute turning
 * mid-test does not fail it.
 */
package pl.melmerix.worldtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Each job of the app, through its own screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class WorldTimeTest {

    @Test
    public void theLauncherListsTheDefaultZonesInOffsetOrder() {
        // Taken before launch so that assertClock can still accept the minute in which the screen
        // was bound if the clock turns over during the test.
        long since = System.currentTimeMillis();
        Context context = RuntimeEnvironment.getApplication();
        // The package's launcher intent must resolve to the main screen, which checks the
        // manifest's launcher entry.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainWorldTimeViewActivity.class.getName(), launch.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainWorldTimeViewActivity.class, launch).setup().get();

        String[] ids = {"America/New_York", "Europe/London", "Asia/Shanghai"};
        List<String> names = texts(main, R.id.zoneName);
        List<String> times = texts(main, R.id.zoneTime);
        List<String> dates = texts(main, R.id.zoneDate);
        // A name is the id without its region, so America/New_York shows as New York.
        assertEquals(Arrays.asList("New York", "London", "Shanghai"), names);
        for (int i = 0; i < ids.length; i++) {
            assertClock("H:mm", ids[i], since, times.get(i));
            assertClock("d.MM.yyyy", ids[i], since, dates.get(i));
            // Output for a human reading the test log only; nothing asserts on it.
            System.out.println(times.get(i) + "  " + names.get(i) + "  " + dates.get(i));
        }
    }

    @Test
    public void addingAZoneShowsItInOffsetOrder() {
        Activity main = launch().get();
        // Buttons are found by their string resource text, and tapping this one starts
        // SelectTimeZone for a result.
        tap(main, main.getString(R.string.add));
        pick(main, SelectTimeZone.class, "Asia", "Kolkata");
        // Kolkata, at UTC+5:30, sorts between London and Shanghai.
        assertEquals(Arrays.asList("New York", "London", "Kolkata", "Shanghai"), texts(main, R.id.zoneName));
    }

    @Test
    public void thePickerListsRegionsThenTheirAreasAndKeepsDeeperIds() {
        Activity main = launch().get();
        tap(main, main.getString(R.string.add));
        // The started intent is taken directly rather than through pick, so the picker can be
        // inspected between taps.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(SelectTimeZone.class, started).setup().get();
        assertEquals(Arrays.asList("Africa", "America", "Antarctica", "Asia", "Atlantic", "Australia", "Europe"),
                texts(picker, R.id.selectZoneName));

        tap(picker, "America");
        List<String> areas = texts(picker, R.id.selectZoneName);
        // Only ids under the tapped region are listed, without the region prefix, and a deeper id
        // keeps its remaining segments joined by a slash.
        assertTrue(areas.contains("New York") && areas.contains("Argentina/Buenos Aires"));
        assertTrue(!areas.contains("America") && !areas.contains("Kolkata"));

        tap(picker, "Argentina/Buenos Aires");
        // The extra holds the full zone id with the underscore restored, not the shown name.
        assertEquals("America/Argentina/Buenos_Aires", shadowOf(picker).getResultIntent().getStringExtra("result"));
        shadowOf(main).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Buenos Aires, at UTC-3, sorts between New York and London.
        assertEquals(Arrays.asList("New York", "Argentina/Buenos Aires", "London", "Shanghai"),
                texts(main, R.id.zoneName));
    }

    @Test
    public void removingAZoneTakesItOffTheList() {
        Activity main = launch().get();
        tap(main, main.getString(R.string.remove));
        // pick returns the rows the remove screen listed before the tap, which must match the main
        // list.
        assertEquals(Arrays.asList("New York", "London", "Shanghai"), pick(main, RemoveTimeZone.class, "New York"));
        assertEquals(Arrays.asList("London", "Shanghai"), texts(main, R.id.zoneName));
    }

    @Test
    public void backingOutOfEitherPickerLeavesTheList() {
        Activity main = launch().get();
        tap(main, main.getString(R.string.add));
        // Only the region is tapped, so pick finishes the picker without a set result and the main
        // screen gets the default result code.
        pick(main, SelectTimeZone.class, "Asia");
        tap(main, main.getString(R.string.remove));
        // With no rows given, the remove screen is opened and backed out of straight away.
        pick(main, RemoveTimeZone.class);
        assertEquals(Arrays.asList("New York", "London", "Shanghai"), texts(main, R.id.zoneName));
    }

    @Test
    public void tappingAZoneShowsItsDetails() {
        long since = System.currentTimeMillis();
        Activity main = launch().get();
        tap(main, main.getString(R.string.add));
        pick(main, SelectTimeZone.class, "Asia", "Kolkata");
        tap(main, "Kolkata");

        // Tapping a zone starts the details screen as a plain activity, not for a result.
        Activity details = Robolectric.buildActivity(DetailedTimeZone.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The offset is written as hours without padding and two-digit minutes, so +5:30 gives
        // UTC+5:30.
        assertEquals("UTC+5:30", text(details, R.id.detailedDiff));
        assertEquals("Kolkata", text(details, R.id.detailedName));
        assertClock("H:mm", "Asia/Kolkata", since, text(details, R.id.detailedTime));
        assertClock("EEEE", "Asia/Kolkata", since, text(details, R.id.detailedDay));
        assertClock("d MMMM yyyy", "Asia/Kolkata", since, text(details, R.id.detailedDate));
    }

    @Test
    public void aZoneWestOfUtcShowsAMinusOffset() {
        // The details screen reads the zone from this extra as a full id, underscore included.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailedTimeZone.class)
                .putExtra("timezone_name", "America/Argentina/Buenos_Aires");
        Activity details = Robolectric.buildActivity(DetailedTimeZone.class, intent).setup().get();
        // A negative offset keeps its minus sign: -3 hours gives UTC-3:00.
        assertEquals("UTC-3:00", text(details, R.id.detailedDiff));
        assertEquals("Argentina/Buenos Aires", text(details, R.id.detailedName));
    }

    @Test
    public void theNextStartListsExactlyTheSavedZones() {
        ActivityController<MainWorldTimeViewActivity> first = launch();
        tap(first.get(), first.get().getString(R.string.add));
        pick(first.get(), SelectTimeZone.class, "Asia", "Kolkata");
        tap(first.get(), first.get().getString(R.string.remove));
        pick(first.get(), RemoveTimeZone.class, "New York");
        // The first instance is destroyed so the second launch can only show what was saved.
        first.pause().stop().destroy();

        assertEquals(Arrays.asList("London", "Kolkata", "Shanghai"), texts(launch().get(), R.id.zoneName));
    }

    @Test
    public void eachMinuteTickRebindsTheTimesUntilPaused() {
        long since = System.currentTimeMillis();
        ActivityController<MainWorldTimeViewActivity> main = launch();
        Intent intent = new Intent(main.get(), DetailedTimeZone.class).putExtra("timezone_name", "Asia/Kolkata");
        ActivityController<DetailedTimeZone> details = Robolectric.buildActivity(DetailedTimeZone.class, intent).setup();
        // Blanking the times first proves that the broadcast rebinds them, not the initial bind.
        views(main.get(), R.id.zoneTime).get(0).setText("");
        views(details.get(), R.id.detailedTime).get(0).setText("");

        // Sends the once-a-minute system tick, then runs the main looper so the registered
        // receivers get it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertClock("H:mm", "America/New_York", since, texts(main.get(), R.id.zoneTime).get(0));
        assertClock("H:mm", "Asia/Kolkata", since, text(details.get(), R.id.detailedTime));

        main.pause();
        details.pause();
        // After both screens pause, no receiver for the tick may remain registered.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty());

        views(main.get(), R.id.zoneTime).get(0).setText("");
        // Resuming must rebind the times at once, without waiting for the next tick.
        main.resume();
        assertClock("H:mm", "America/New_York", since, texts(main.get(), R.id.zoneTime).get(0));
    }

    @Test
    public void aScreenWithAChinRaisesTheButtonsByTheDifference() {
        // At mdpi, 1dp is 1px, so the 30dp gap between a square screen and a 290dp-tall one shows
        // up as exactly 30 more pixels of margin.
        RuntimeEnvironment.setQualifiers("w320dp-h320dp-mdpi");
        int square = bottomMargin(launch().get());
        RuntimeEnvironment.setQualifiers("w320dp-h290dp-mdpi");
        assertEquals(square + 30, bottomMargin(launch().get()));
    }

    private static ActivityController<MainWorldTimeViewActivity> launch() {
        // setup runs the activity through create, start, resume and making it visible.
        return Robolectric.buildActivity(MainWorldTimeViewActivity.class).setup();
    }

    /**
     * Opens the picker that the main screen started, taps its rows, backs out if it is still open, and hands its
     * result back; returns the rows that it first listed.
     */
    private static List<String> pick(Activity main, Class<? extends Activity> picker, String... rows) {
        // Takes the most recent start-for-result from the main screen's queue, so a second call
        // sees the next one.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(picker, started.intent).setup().get();
        List<String> listed = texts(shown, R.id.selectZoneName);
        for (String row : rows) {
            tap(shown, row);
        }
        if (!shown.isFinishing()) {
            shown.finish(); // what the system does with a picker that the user backs out of
        }
        // The result intent is null when the picker set none, as when it was backed out of.
        shadowOf(main).receiveResult(started.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        return listed;
    }

    private static int bottomMargin(Activity main) {
        // The value is in pixels; the cast needs the button row's layout params to be margin
        // params.
        return ((ViewGroup.MarginLayoutParams) main.findViewById(R.id.buttonLinearLayout).getLayoutParams()).bottomMargin;
    }

    /** Taps the view that shows this text, through the row or button that holds it. */
    private static void tap(Activity activity, String text) {
        View view = null;
        // Id 0 collects every text view; with no break, the last view showing the text wins when
        // several match.
        for (TextView candidate : views(activity, 0)) {
            if (candidate.getText().toString().equals(text)) {
                view = candidate;
            }
        }
        // Climbs from the label to the nearest ancestor with a click listener, such as a list row;
        // if no view showed the text, view is null and the test fails here.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static String text(Activity activity, int id) {
        // The first match in screen order.
        return texts(activity, id).get(0);
    }

    private static List<String> texts(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(activity, id)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** The text views with this id (0: all of them), in screen order. */
    private static List<TextView> views(Activity activity, int id) {
        List<TextView> found = new ArrayList<>();
        // Starting at the decor view covers everything in the window, not just the content layout.
        collect(activity.getWindow().getDecorView(), id, found);
        return found;
    }

    private static void collect(View view, int id, List<TextView> found) {
        // A parent is added before its children, in child order, which gives the top-to-bottom
        // order the tests compare against.
        if (view instanceof TextView && (id == 0 || view.getId() == id)) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** The clock in that zone now, or at the test's start in case the minute turned since. */
    private static void assertClock(String pattern, String zoneId, long since, String shown) {
        // Locale.US fixes the day and month names for patterns such as EEEE and MMMM in English.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(zoneId));
        String then = format.format(new Date(since));
        String now = format.format(new Date());
        // A test starting at 9:59:58 and checking at 10:00:01 accepts both 9:59 and 10:00.
        assertTrue(shown + " is neither " + then + " nor " + now, shown.equals(then) || shown.equals(now));
    }
}
