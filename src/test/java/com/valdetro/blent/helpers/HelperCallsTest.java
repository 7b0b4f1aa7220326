/*
 * Exercises the app's helper utilities against the database set up by the test base. Each test
 * calls helpers, waits with settle() for their writes and callbacks, then reads paths back with
 * read() and checks the stored values. The tests cover requests queued under func, counter
 * transactions, liked-event and photo posts, university checks by email domain, date ranges as
 * negated seconds, and string and map helpers. Several helpers exist in both StringUtil or MapUtil
 * and ToolBoxUtil, and the tests hold each pair to the same output.
 */
package com.valdetro.blent.helpers;

import com.google.firebase.database.FirebaseDatabase;
import com.valdetro.blent.AppTest;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.models.Post;
import com.valdetro.blent.util.MapUtil;
import com.valdetro.blent.util.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Helper calls. */
public class HelperCallsTest extends AppTest {

    /**
     * Reads the children at path, asserts there is exactly one, and returns that child as a map;
     * used where entries sit under keys the test does not choose.
     */
    private static Map<?, ?> only(String path) {
        Map<?, ?> children = (Map<?, ?>) read(path);
        assertEquals(1, children.size());
        return (Map<?, ?>) children.values().iterator().next();
    }

    @Test
    public void functionRequestsAreWrittenUnderFunc() {
        String me = signUp("ana@example.com", "secret1");
        final List<String> outcome = new ArrayList<>();
        // All requests are issued before a single settle(), so the assertions below check the
        // state after every one of them has completed.
        FunctionsUtil.postNewEventCreate("ev1");
        FunctionsUtil.updatePicture("file:///p.jpg", me);
        FunctionsUtil.updateUserStatus("feliz");
        FunctionsUtil.updateUsername("ana.b", me);
        FunctionsUtil.deleteEvent("ev2");
        // The callback records "ok" on success or the error text on failure; the later assertion
        // requires exactly one success and no error.
        FunctionsUtil.deletePost("post1", me, new UploadInterface() {
            public void onSucces() { outcome.add("ok"); }
            public void onFailure(String error) { outcome.add(error); }
        });
        FunctionsUtil.notifyEditedEvent(new HashMap<>(java.util.Collections.singletonMap("u2", "tok2")), "ev1");
        FunctionsUtil.notifyNewSuggestedEvent("ev3");
        FunctionsUtil.notifyNewLMessage("tok9", "Bob");
        settle();

        assertEquals(me, read("func/new_event/ev1/uid"));
        // only() is called twice on the same path, and both calls return the single child, so url
        // and uid come from the same entry.
        assertEquals(Arrays.asList("file:///p.jpg", me), Arrays.asList(only("func/photo").get("url"), only("func/photo").get("uid")));
        assertEquals(Arrays.asList("feliz", me), Arrays.asList(only("func/status").get("status"), only("func/status").get("uid")));
        assertEquals(Arrays.asList("ana.b", me), Arrays.asList(only("func/username").get("username"), only("func/username").get("uid")));
        assertEquals("ev2", only("func/delete_event").get("key"));
        // delete_post is keyed directly by the post id and stores the uid as a plain value, unlike
        // the generated-key entries above.
        assertEquals(me, read("func/delete_post/post1"));
        assertEquals(Arrays.asList("ok"), outcome);
        assertEquals("ev1", only("func/notify_edit_event").get("eventName"));
        assertEquals("tok2", ((Map<?, ?>) only("func/notify_edit_event").get("tokens")).get("u2"));
        assertEquals("ev3", only("func/notify_group").get("eventName"));
        Map<?, ?> single = only("func/notify_single");
        // The title is "Hola " plus the name passed in, the token is stored as uid, and the data
        // map's type is "message".
        assertEquals(Arrays.asList("tok9", "Hola Bob!", "message"),
                Arrays.asList(single.get("uid"), single.get("titulo"), ((Map<?, ?>) single.get("data")).get("type")));
    }

    @Test
    public void countersCountUpAndLikesDownNeverBelowZero() {
        signUp("ana@example.com", "secret1");
        // The first increment is settled alone so the second starts from a stored value; after
        // both, total_users is 2.
        TransactionsUtil.newUserTransaction();
        settle();
        TransactionsUtil.newUserTransaction();
        TransactionsUtil.newOkEventTransaction();
        TransactionsUtil.newSugEventTransaction();
        TransactionsUtil.newSomeoneLikesMe("bob");
        settle();
        TransactionsUtil.newSomeoneLikesMe("bob");
        settle();
        TransactionsUtil.newSomeoneDisLikesMe("bob");
        // Bob goes 2 to 1 here, while carl has no count yet, so his dislike leaves him at 0 rather
        // than -1.
        TransactionsUtil.newSomeoneDisLikesMe("carl");
        settle();
        assertEquals(Arrays.asList(2L, 1L, 1L, 1L, 0L), Arrays.asList(read("total_users"), read("total_ok_ev"),
                read("total_sug_ev"), read("my_personal_like_count/bob"), read("my_personal_like_count/carl")));
        TransactionsUtil.newSomeoneDisLikesMe("bob");
        settle();
        // Bob is already 0 at this point, so this second decrement checks that the count stays at
        // the floor.
        TransactionsUtil.newSomeoneDisLikesMe("bob");
        settle();
        assertEquals(0L, read("my_personal_like_count/bob"));
    }

    @Test
    public void likedEventIsPostedOnceAndPhotoPostReportsBack() {
        String me = signUp("ana@example.com", "secret1");
        // postLikedEvent takes an activity, so one is built and its preferences repository
        // configured first.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.configPreferencesRepository();
        Post liked = new Post("ev1", "file:///f.jpg", "Fiesta", me, "ana", "normal", "", PostsTypes.EVENT_LIKED);
        PosterUtil.postLikedEvent("ev1", liked, activity);
        // Posting the same event twice must still leave a single entry under posts.
        PosterUtil.postLikedEvent("ev1", liked, activity);
        settle();
        Map<?, ?> posts = (Map<?, ?>) read("posts");
        assertEquals(1, posts.size());
        String key = (String) posts.keySet().iterator().next();
        assertEquals(Arrays.asList("event_liked", "ev1"),
                Arrays.asList(((Map<?, ?>) posts.get(key)).get("post_type"), ((Map<?, ?>) posts.get(key)).get("event_id")));
        // The liked post's key is indexed with value true under both my_posts and my_profile.
        assertEquals(true, read("my_posts/" + me + "/" + key));
        assertEquals(true, read("my_profile/" + me + "/" + key));

        final List<String> outcome = new ArrayList<>();
        PosterUtil.postPhotoPost(new Post(me, "ana", "normal", "", PostsTypes.PERSON_PHOTO_SHARE, "file:///p.jpg", ""),
                new UploadInterface() {
                    public void onSucces() { outcome.add("ok"); }
                    public void onFailure(String error) { outcome.add(error); }
                });
        settle();
        Map<?, ?> album = (Map<?, ?>) read("my_album/" + me);
        // The photo post's key is not known in advance, so it is taken from the user's album.
        String photo = (String) album.keySet().iterator().next();
        assertEquals("file:///p.jpg", read("posts/" + photo + "/photo_pic_url"));
        assertEquals(true, read("my_posts/" + me + "/" + photo));
        // Photo posts are indexed under my_posts but not under my_profile, unlike the liked event.
        assertNull(read("my_profile/" + me + "/" + photo));
        assertEquals(Arrays.asList("ok"), outcome);
    }

    @Test
    public void universityIsVerifiedByTheEmailDomain() {
        // The accepted domains are written as a list under universidades before either check runs.
        FirebaseDatabase.getInstance().getReference("universidades").setValue(Arrays.asList("uni.edu", "tec.mx"));
        final List<Object> outcome = new ArrayList<>();
        AuthValidationHandler handler = new AuthValidationHandler() {
            public void onSucces(boolean isUniversity) { outcome.add(isUniversity); }
            public void onFailure(String message) { outcome.add(message); }
        };
        // tec.mx is in the list, so the callback gets true; gmail.com is not, and it gets false
        // through onSucces rather than onFailure.
        VerifyAuthUtil.verifyUniversity("ana@tec.mx", handler);
        settle();
        VerifyAuthUtil.verifyUniversity("ana@gmail.com", handler);
        settle();
        assertEquals(Arrays.<Object>asList(true, false), outcome);
    }

    /**
     * Builds the expected pair: start is midnight today shifted startDay days, and end is today
     * shifted endDay days at 23:59 with zero seconds. Both are converted to seconds and negated,
     * so the later end becomes the smaller first element; range(0, 0) gives {-(today 23:59:00),
     * -(today 00:00:00)}.
     */
    private static double[] range(int startDay, int endDay) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // The clone is taken before any shift, so end starts from the same midnight base as start.
        Calendar end = (Calendar) start.clone();
        start.add(Calendar.DATE, startDay);
        end.add(Calendar.DATE, endDay);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        return new double[]{-end.getTimeInMillis() / 1000.0, -start.getTimeInMillis() / 1000.0};
    }

    @Test
    public void dateRangesPerIntervalAreNegatedSeconds() {
        // Expected day offsets per interval: TODAY 0 to 0, WEEK 2 to 8, TRENDINGWEEK 0 to 8, YEAR
        // 0 to 365, DEFAULT 0 to 1.
        assertArrayEquals(range(0, 0), ToolBoxUtil.getDate(Constants.timeInterval.TODAY), 0);
        assertArrayEquals(range(2, 8), ToolBoxUtil.getDate(Constants.timeInterval.WEEK), 0);
        assertArrayEquals(range(0, 8), ToolBoxUtil.getDate(Constants.timeInterval.TRENDINGWEEK), 0);
        assertArrayEquals(range(0, 365), ToolBoxUtil.getDate(Constants.timeInterval.YEAR), 0);
        assertArrayEquals(range(0, 1), ToolBoxUtil.getDate(Constants.timeInterval.DEFAULT), 0);
        // range(0, 0)[1] is minus midnight today, so getCurrentDate must return midnight today in
        // positive seconds.
        assertEquals(-range(0, 0)[1], ToolBoxUtil.getCurrentDate(), 0);
    }

    @Test
    public void stringHelpersStripAccentsAndNormaliseUsernames() {
        // Both helpers lowercase the text, strip accents and drop punctuation, keeping letters,
        // digits and spaces.
        for (String s : Arrays.asList(StringUtil.wordWithoutAccents("Café Olé! 2"), ToolBoxUtil.wordWithoutAccents("Café Olé! 2"))) {
            assertEquals("cafe ole 2", s);
        }
        // Username normalisation lowercases and strips accents, keeps the underscore and the dot,
        // and drops the space.
        for (String s : Arrays.asList(StringUtil.usernameNormailize("José_Luis Pérez.2"), ToolBoxUtil.usernameNormailize("José_Luis Pérez.2"))) {
            assertEquals("jose_luisperez.2", s);
        }
        // Day names come back uppercased with accents, digits, spaces and punctuation removed.
        assertEquals("MIERCOLES", StringUtil.dayStringWithoutCharacters("Miércoles 3"));
        assertEquals("SABADO", ToolBoxUtil.dayStringWithoutCharacters("Sábado."));
        // getEmojiByUnicode turns the code point constant into its two-char surrogate pair string.
        assertEquals("\uD83D\uDE49", ToolBoxUtil.getEmojiByUnicode(Constants.unicodeMonkeyNoEvilhear));
    }

    @Test
    public void mapHelpersPairKeysWithValuesByIndex() {
        // Keys and values are paired by index: the repeated "a/1" at index 2 replaces "x" with 3L,
        // and "extra", which has no value at index 3, is left out.
        ArrayList<String> keys = new ArrayList<>(Arrays.asList("a/1", "b/2", "a/1", "extra"));
        ArrayList<Object> values = new ArrayList<>(Arrays.asList("x", true, 3L));
        Map<String, Object> expected = new HashMap<>();
        expected.put("a/1", 3L);
        expected.put("b/2", true);
        assertEquals(expected, ToolBoxUtil.getMyMap(keys, values));
        assertEquals(expected, MapUtil.generateMap(keys, values));
    }
}
