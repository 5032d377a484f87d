/*
 * Checks the catch, set and release protocol of the AuthDataManager singleton under Robolectric. A
 * field must be caught to get a key, and only that key may set or release it. Readers of a caught
 * field wait until it is released, and an interrupted catcher fails with RelayRuntimeException.
 * The last test checks which fields reset and clear leave invalid. Each test releases every field
 * it catches.
 */
package com.samsung.android.scloud.auth.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.samsung.android.scloud.auth.common.RelayRuntimeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthDataManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test object for each test method, so these fields are set again before
     * every test.
     */
    private final AuthDataManager dataMgr = AuthDataManager.getInstance(context);

    @Test
    public void setAndReleaseNeedTheCaughtKey() {
        // Setting a field that nobody has caught must throw RelayRuntimeException; fail is reached
        // only if it does not.
        try {
            dataMgr.setRegId(context, 1, "not caught");
            fail("set without a catch");
        } catch (RelayRuntimeException expected) {
        }
        // key + 1 and key - 1 below are just values sure to differ from the caught key.
        int key = dataMgr.catchRegId();
        try {
            dataMgr.setRegId(context, key + 1, "other key");
            fail("set with another key");
        } catch (RelayRuntimeException expected) {
        }
        try {
            dataMgr.releaseRegId(context, key - 1);
            fail("release with another key");
        } catch (RelayRuntimeException expected) {
        }
        // With the right key, the set and the first release succeed; a second release must throw,
        // so a key is good for one release only.
        dataMgr.setRegId(context, key, "reg");
        dataMgr.releaseRegId(context, key);
        try {
            dataMgr.releaseRegId(context, key);
            fail("released twice");
        } catch (RelayRuntimeException expected) {
        }
        assertEquals("reg", dataMgr.getRegId(context));
    }

    @Test
    public void readerWaitsUntilRelease() throws Exception {
        // The one-slot array lets the anonymous Runnable hand back its result, since it may
        // capture only final locals; join makes the write visible here.
        final String[] read = new String[1];
        int key = dataMgr.catchUserId();
        Thread reader = new Thread(new Runnable() {

            @Override
            public void run() {
                read[0] = dataMgr.getUserId(context);
            }
        });
        reader.start();
        // Still alive after 200 ms means getUserId is blocked while this thread holds the field.
        reader.join(200);
        assertTrue(reader.isAlive());
        // Setting and releasing with the held key must wake the reader, which then reads the new
        // value within the 5 second join.
        dataMgr.setUserId(context, key, "user");
        dataMgr.releaseUserId(context, key);
        reader.join(5000);
        assertEquals("user", read[0]);
    }

    @Test
    public void interruptedCatcherDoesNotTakeTheField() throws Exception {
        final RelayRuntimeException[] thrown = new RelayRuntimeException[1];
        int key = dataMgr.catchAccessToken();
        Thread catcher = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    dataMgr.catchAccessToken();
                } catch (RelayRuntimeException e) {
                    thrown[0] = e;
                }
            }
        });
        catcher.start();
        // The interrupt may land before or during the blocked catch; either way the catch must end
        // in RelayRuntimeException within the join.
        catcher.interrupt();
        catcher.join(5000);
        assertNotNull(thrown[0]);
        // The first key still works, showing that the interrupted catcher did not take the field.
        dataMgr.setAccessToken(context, key, "token");
        dataMgr.releaseAccessToken(context, key);
    }

    @Test
    public void resetAndClearLeaveFieldsInvalid() {
        assertFalse(dataMgr.isValidAccessToken(context));
        int key = dataMgr.catchAccessToken();
        dataMgr.setAccessToken(context, key, "token");
        dataMgr.releaseAccessToken(context, key);
        key = dataMgr.catchBaseUrl();
        dataMgr.setBaseUrl(context, key, "http://base");
        dataMgr.releaseBaseUrl(context, key);
        key = dataMgr.catchAuthKey();
        dataMgr.setAuthKey(context, key, "auth");
        dataMgr.releaseAuthKey(context, key);
        key = dataMgr.catchDid();
        // Null is passed on purpose; the assertion below expects it to be kept as empty, which
        // counts as invalid.
        dataMgr.setDid(context, key, null);
        dataMgr.releaseDid(context, key);
        assertTrue(dataMgr.isValidAccessToken(context));
        assertFalse("null is stored as empty", dataMgr.isValidDid(context));

        // resetAccessToken must drop only the token, so the base URL stays valid.
        dataMgr.resetAccessToken(context);
        assertFalse(dataMgr.isValidAccessToken(context));
        assertTrue(dataMgr.isValidBaseUrl(context));

        dataMgr.clear(context);
        assertFalse(dataMgr.isValidBaseUrl(context));
        assertFalse(dataMgr.isValidAuthKey(context));
        assertFalse(dataMgr.isValidAuthInformation(context));
        assertEquals("e", dataMgr.getResultMsg());
    }
}
