/*
 * Hands out sequence ids from 0 to 65535, keeping the last one in the stored application state so
 * numbering carries on across instances.
 */
package app.peltevia;

import app.data.dao.ApplicationStateDao;

import com.milafen.kmbapi.proxydata.ApplicationStateSettings;

public final class SequenceIdGenerator {
    public Object delegate;

    /**
     * Locks on the class, so every instance shares one read, increment and save step. A missing
     * state starts at 65535, so the first id is 0, and after 65535 the next id wraps to 0.
     */
    public final int nextSequenceId() {
        int i;
        synchronized (SequenceIdGenerator.class) {
            this.delegate.getClass();
            ApplicationStateSettings state = new ApplicationStateDao().queryItem(ApplicationStateDao.KEY, null);
            if (state == null) {
                state = new ApplicationStateSettings();
                state.setSequenceNumber(65535);
            }
            i = state.getSequenceNumber();
            if (i < 65535) {
                i++;
            } else {
                i = 0;
            }
            state.setSequenceNumber(i);
            this.delegate.getClass();
            new ApplicationStateDao().save(state);
        }
        return i;
    }

    public SequenceIdGenerator() {
        throw null;
    }

    public SequenceIdGenerator(Object delegate) {
        this.delegate = delegate;
    }
}
