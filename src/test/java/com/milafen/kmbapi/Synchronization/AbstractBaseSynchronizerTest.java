package com.milafen.kmbapi.Synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The due-time rule every periodic synchronizer of the scheduler rests on. */
@RunWith(RobolectricTestRunner.class)
public class AbstractBaseSynchronizerTest {

    @Test
    public void dueAtOnceWhenNeverRunThenAfterTheIntervalTheSubclassGives() {
        AbstractBaseSynchronizer synchronizer = new AbstractBaseSynchronizer() {
            @Override
            public int getSyncIntervalSeconds() {
                return 60;
            }
        };
        // never run: due now, not one interval from now
        assertFalse(synchronizer.getNextSyncTime().isAfter(new DateTime().plusSeconds(5)));

        DateTime ran = new DateTime(2026, 3, 1, 10, 0, 0);
        synchronizer.setLastSyncTime(ran);
        assertEquals(ran.plusSeconds(60), synchronizer.getNextSyncTime());
    }
}
