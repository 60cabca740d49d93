/*
 * Drives RoomRepository against the app's Room database under Robolectric and reads its results
 * back through LiveData. Writes go through the repository, and the await helper then polls until
 * the observed value meets a condition, so no test reads a list before the queued work has run.
 * One test covers favourites: adding, a repeated id, filtering by type, lookup by id, and deleting
 * by id and by list. The other checks that deleting and inserting personalisation replaces the
 * stored topics.
 */
package com.belnoro.ringtones.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.belnoro.ringtones.data.model.Favorite;
import com.belnoro.ringtones.data.model.Personalisation;
import com.belnoro.ringtones.utils.AppExecutors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RoomRepositoryTest {

    /** Observes the LiveData until it holds a value that passes the check, or fails after 10 s. */
    static <T> T await(LiveData<T> liveData, java.util.function.Predicate<T> check) throws Exception {
        // A one-element array lets the observer lambda store each value it gets, since a lambda
        // can only capture effectively final locals.
        final Object[] last = new Object[1];
        liveData.observeForever(value -> last[0] = value);
        // Polls until a deadline ten seconds away rather than failing on the first value, because
        // the repository's writes and Room's queries finish later than the calls that start them.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            CountDownLatch written = new CountDownLatch(1);
            // Queues a task on the repository's disk executor and waits up to 5 s for it to run,
            // which gives work queued there earlier time to run before the value is checked.
            AppExecutors.getInstance().getDiskIO().execute(written::countDown);
            written.await(5, TimeUnit.SECONDS);
            // Runs the main looper's pending tasks, which is where LiveData hands new values to
            // the observer.
            shadowOf(Looper.getMainLooper()).idle();
            @SuppressWarnings("unchecked") T value = (T) last[0];
            if (value != null && check.test(value)) return value;
            Thread.sleep(20);
        }
        throw new AssertionError("LiveData never passed the check; last value: " + last[0]);
    }

    @Test
    public void favouritesAreAddedObservedFilteredAndDeleted() throws Exception {
        RoomRepository repository = new RoomRepository();
        LiveData<List<Favorite>> all = repository.getFavoritesList();
        repository.addFavorite(new Favorite(7, new Date(1_600_000_000_000L), "sound"));
        // a second add of 7 leaves its stored row
        repository.addFavoritesList(Arrays.asList(new Favorite(8, new Date(), "image"), new Favorite(9, new Date(), "sound"), new Favorite(7, new Date(), "sound")));

        // Favourite 7 was added twice, yet three rows are expected: 7, 8 and 9.
        List<Favorite> stored = await(all, list -> list.size() == 3);
        // Tones 7 and 9 are of type "sound"; the image 8 must be left out.
        List<Favorite> sounds = await(repository.getFavoritesListByType("sound"), list -> list.size() == 2);
        assertTrue(sounds.stream().allMatch(f -> "sound".equals(f.getType())));
        Favorite seven = await(repository.getFavorite(7), f -> true);
        // The date of the first add survives, which shows that the second add of 7 did not
        // overwrite the row.
        assertEquals(new Date(1_600_000_000_000L), seven.getDate());

        repository.deleteFavorite(seven.getId());
        // subList(1, 2) holds only the element at index 1. Since 7 is deleted by id and 9 must
        // remain, that element has to be 8, so the test relies on the order in which
        // getFavoritesList returns the rows.
        repository.deleteAllFavorites(stored.subList(1, 2));
        List<Favorite> left = await(all, list -> list.size() == 1);
        assertEquals(9, left.get(0).getMediaId());
    }

    @Test
    public void personalisationIsReplaced() throws Exception {
        RoomRepository repository = new RoomRepository();
        repository.insertAllPersonalization(Arrays.asList(topic("Nature"), topic("Cars")));
        await(repository.getPersonalizationList(), list -> list.size() == 2);

        // Without this delete, the next insert would leave three topics and the size check below
        // would time out.
        repository.deletePersonalisation();
        repository.insertAllPersonalization(Arrays.asList(topic("Animals")));
        List<Personalisation> saved = await(repository.getPersonalizationList(), list -> list.size() == 1);
        assertEquals("Animals", saved.get(0).getPersonalizacija());
        assertEquals("Animals-i1", saved.get(0).getI1());
    }

    private static Personalisation topic(String name) {
        // Every column is built from the topic name with its own suffix, so a value that lands in
        // the wrong column shows up in the asserts.
        return new Personalisation(name, name + ".png", name + "-i1", name + "-i2", name + "-i3", name + "-a1", name + "-a2", name + "-a3");
    }
}
