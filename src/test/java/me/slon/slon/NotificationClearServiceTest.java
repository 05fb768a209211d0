package me.slon.slon;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationClearServiceTest {
    @Test
    public void dismissingTheGroupEmptiesTheUnreadStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences unread = context.getSharedPreferences("usernotifications", Context.MODE_PRIVATE);
        unread.edit().putString("1", "like").putString("2", "comment").commit();

        NotificationClearService service = Robolectric.setupService(NotificationClearService.class);
        service.onStartCommand(null, 0, 1);
        service.executor.shutdown();
        service.executor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);

        assertTrue(unread.getAll().isEmpty());
    }
}
