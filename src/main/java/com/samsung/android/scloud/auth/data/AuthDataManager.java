/*
 * Stores seven authentication values (access token, reg id, user id, base url, did, auth key and
 * country code) through SharedInformation, and gives each one its own exclusive hold built from a
 * flag, a counter and a monitor object. A writer calls catchX to take the field and receive a
 * numbered key. It passes that key to setX one or more times and then to releaseX, which frees the
 * field and wakes all threads waiting on it. A missing hold or a wrong key makes set or release
 * throw RelayRuntimeException. getX waits while the field is held, so readers see values only
 * between a release and the next catch. The resetX methods run one catch-set-release cycle with
 * the empty string, clear does so for all seven fields, and the isValidX checks count an empty
 * stored value as invalid.
 */
package com.samsung.android.scloud.auth.data;

import android.content.Context;

import com.samsung.android.scloud.auth.common.RelayRuntimeException;
import com.samsung.android.scloud.auth.util.LOG;

public class AuthDataManager {
    
    /**
     * Every setter stores this in place of null. The isValid checks and the reset methods also use
     * it as the "not set" value.
     */
    public static final String EMPTY = "";

    private static final String TAG = "AuthDataManager";
    /**
     * The backing store that holds the values; this class adds the locking around it. It is
     * obtained once in the constructor from the context given to the first getInstance call.
     */
    private SharedInformation mData;

    /**
     * Status text that no field lock guards. Within this class only setResultMsg and clear change
     * it, and clear puts back this starting value.
     */
    private String resultMsg = "e";

    /**
     * Created lazily by getInstance and never reset here, so the context passed on the first call
     * is the one the store is built from.
     */
    private static AuthDataManager INSTANCE;
    /**
     * One flag per field, true from a successful catchX until the matching releaseX. Each flag is
     * read and written while holding that field's monitor below. Because the flags are static, all
     * callers share them.
     */
    private static Boolean isOccupiedOnAccessToken = false;
    private static Boolean isOccupiedOnUserId = false;
    private static Boolean isOccupiedOnRegId = false;
    private static Boolean isOccupiedOnBaseUrl = false;
    private static Boolean isOccupiedOnDid = false;
    private static Boolean isOccupiedOnAuthKey = false;
    private static Boolean isOccupiedOnCountryCode = false;

    /**
     * One monitor per field. It guards that field's flag and key and is also the wait/notify
     * object, so a release wakes only threads waiting on that field. Holding one field never
     * blocks callers of another field.
     */
    private static Object lockForAccessToken = new Object();
    private static Object lockForUserId = new Object();
    private static Object lockForRegId = new Object();
    private static Object lockForBaseUrl = new Object();
    private static Object lockForDid = new Object();
    private static Object lockForAuthKey = new Object();
    private static Object lockForCountryCode = new Object();

    /**
     * One counter per field. Each catchX increments it and hands the new value out as the key, and
     * set and release compare the given key with the current value. For example, the first catch
     * returns 1 and the next catch after a release returns 2, so releasing again with 1 throws
     * "Not matched key". Being int, a counter wraps to negative after Integer.MAX_VALUE catches,
     * and the equality checks still hold after the wrap.
     */
    private static int keyForAccessToken = 0;
    private static int keyForUserId = 0;
    private static int keyForRegId = 0;
    private static int keyForBaseUrl = 0;
    private static int keyForDid = 0;
    private static int keyForAuthKey = 0;
    private static int keyForCountryCode = 0;

    /**
     * Private so that getInstance is the only way to create an instance.
     */
    private AuthDataManager(Context context) {
        mData = SharedInformation.getInstance(context);
    }

    /**
     * Synchronized on the class, so two first callers cannot each build an instance. Later calls
     * return the same object and ignore their context argument.
     */
    public static synchronized AuthDataManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new AuthDataManager(context);
        }
        return INSTANCE;
    }

    /**
     * Empties all seven fields in a fixed order, each through its own catch-set-release cycle. If
     * another thread holds one of the fields, clear waits at that field, and the fields earlier in
     * the order are already empty by then. Catch is not reentrant, so a thread that holds any
     * field's key and then calls clear waits on its own hold.
     */
    public void clear(Context context) {
        LOG.d(TAG, "shared preference clear start");
        // Puts the status text back to its starting value before any field is touched.
        resultMsg = "e";
        resetAccessToken(context);
        resetRegId(context);
        resetUserId(context);
        resetBaseUrl(context);
        resetDid(context);
        resetAuthKey(context);
        resetCountryCode(context);
        LOG.d(TAG, "shared preference cleare end");
        LOG.f(TAG, "shared preference cleared");
    }

    public String getResultMsg() {
        return resultMsg;
    }

    /**
     * Takes any value without checks, including null, which getResultMsg then returns as is.
     */
    public void setResultMsg(String msg) {
        resultMsg = msg;
    }

    /**
     * If all the information is valid, true is returned.
     * Otherwise, false is returned.
     */
    public boolean isValidAuthInformation(Context context) {
        // Tests five fields: access token, base url, reg id, user id and did; auth key and country
        // code do not take part. The result is a plain flag rather than an early return, so every
        // check runs and each invalid field gets its own log line. Each check reads through getX
        // and can wait while a writer holds that field.
        boolean isValid = true;

        if (!isValidAccessToken(context)) {
            LOG.f(TAG, "AccessToken is Invalid");
            isValid = false;
        }

        if (!isValidBaseUrl(context)) {
            LOG.f(TAG, "BaseUrl is Invalid");
            isValid = false;
        }

        if (!isValidRegId(context)) {
            LOG.f(TAG, "RegId is Invalid");
            isValid = false;
        }

        if (!isValidUserId(context)) {
            LOG.f(TAG, "UserId is Invalid");
            isValid = false;
        }

        if (!isValidDid(context)) {
            LOG.f(TAG, "Did is Invalid");
            isValid = false;
        }

        // For example, if only base url and did are empty, two lines are logged and false is
        // returned.
        return isValid;
    }

    /* Lock for AccessToken */
    public int catchAccessToken() {
        // Takes exclusive hold of the access token. If the field is held, the thread waits on the
        // monitor and then calls this method again to check the flag once more, because notifyAll
        // wakes every waiter and only one can take the field. A wake-up with no release behind it
        // also just leads to a recheck. On success the caller gets the new key and must pass it to
        // setAccessToken and releaseAccessToken.
        synchronized (lockForAccessToken) {
            LOG.d(TAG, "catchAccessToken TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken);
            if (isOccupiedOnAccessToken) {
                try {
                    LOG.d(TAG, "catchAccessToken - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken);
                    // wait() gives up lockForAccessToken while sleeping, which lets
                    // releaseAccessToken enter the monitor and call notifyAll.
                    lockForAccessToken.wait();
                    LOG.d(TAG, "catchAccessToken - notified!!.. TID : " + Thread.currentThread().getId()
                            + ", occupied : " + isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken);
                    // Retries through recursion with the monitor held again; a catcher woken
                    // earlier may already have taken the field, in which case this call waits once
                    // more.
                    return catchAccessToken();
                } catch (InterruptedException e) {
                    LOG.e(TAG, "catchAccessToken err TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken, e);
                    // Catching InterruptedException clears the thread's interrupt status, so it is
                    // set again here before the unchecked RelayRuntimeException is thrown; callers
                    // higher up can then still see the interrupt.
                    Thread.currentThread().interrupt();
                    throw new RelayRuntimeException("Interrupted while waiting");
                }
            }
            // The flag and the key change together under the monitor, so no other thread can see
            // the field free with the new key, or held with the old key. For example, if the key
            // is 4 before this line, this caller receives 5.
            isOccupiedOnAccessToken = true;
            keyForAccessToken++;
            LOG.d(TAG, "catchAccessToken - return!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken);
            // Read inside the synchronized block, so the value returned is the one this call just
            // set; any other catch is still waiting.
            return keyForAccessToken;
        }
    }

    /* Set AccessToken */
    public void setAccessToken(Context c, int inputKey, String value) {
        // Needs an active hold and the current key. It does not release, so a holder may call it
        // several times before releaseAccessToken, and the field stays held afterwards.
        synchronized (lockForAccessToken) {
            LOG.d(TAG, "setAccessToken TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken
                    + ", inputKey " + inputKey);
            // Only whether the value is null or empty is logged, not the token itself.
            LOG.d(TAG, " setAccessToken : isEmpty = " + isNullOrEmpty(value));
            // The flag is tested before the key. When nothing holds the field this throws "It
            // should be occupied!!" even if the given key equals the counter.
            if (!isOccupiedOnAccessToken) {
                throw new RelayRuntimeException("It should be occupied!!");
            } else if (keyForAccessToken != inputKey) {
                throw new RelayRuntimeException("Not matched key");
            } else {
                // A null value is stored as EMPTY, so isValidAccessToken later reports it invalid.
                mData.setAccessToken(c, (value == null) ? EMPTY : value);
                LOG.d(TAG, "setAccessToken - set!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                        + isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken);
            }
        }
    }

    /* Release AccessToken */
    public void releaseAccessToken(Context c, int inputKey) {
        // Ends the hold. It makes the same two checks as setAccessToken, so a second release with
        // the same key throws because the flag is already false.
        synchronized (lockForAccessToken) {
            LOG.d(TAG, "releaseAccessToken TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken
                    + ", inputKey " + inputKey);
            if (!isOccupiedOnAccessToken) {
                throw new RelayRuntimeException("It should be occupied!!");
            } else if (keyForAccessToken != inputKey) {
                throw new RelayRuntimeException("Not matched key");
            } else {
                // The flag is cleared before notifyAll, so every woken thread that rechecks under
                // the monitor finds the field free.
                isOccupiedOnAccessToken = false;
                LOG.d(TAG, "releaseAccessToken - notifyAll!!.. TID : "
                        + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnAccessToken + ", nowKey : "
                        + keyForAccessToken);
                // Both catchers and getters wait on this monitor. Waking a single thread could
                // wake a getter that reads and returns while a waiting catcher keeps sleeping with
                // the field free; notifyAll wakes every waiter instead.
                lockForAccessToken.notifyAll();
            }
        }
    }

    /* Get AccessToken */
    public String getAccessToken(Context c) {
        String value;
        // Reads the token, waiting while a writer holds the field so that a value between a catch
        // and its release is never returned. The reader takes no hold itself. A thread that holds
        // the access token key and calls this method waits on its own hold.
        synchronized (lockForAccessToken) {
            LOG.d(TAG, "getAccessToken - TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken);
            if (isOccupiedOnAccessToken) {
                try {
                    LOG.d(TAG, "getAccessToken - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken);
                    lockForAccessToken.wait();
                    LOG.d(TAG, "getAccessToken - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken);
                    // Retries after a wake-up, because a catcher woken by the same notifyAll may
                    // have taken the field again.
                    return getAccessToken(c);
                } catch (InterruptedException e) {
                    LOG.e(TAG, "getAccessToken err - TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken, e);
                    Thread.currentThread().interrupt();
                    throw new RelayRuntimeException("Interrupted while waiting");
                }
            }
            // Read under the monitor, so no catch or set can run between the flag check and the
            // read.
            value = mData.getAccessToken(c);
            LOG.d(TAG, "getAccessToken - return.. TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken);
            LOG.d(TAG, "getAccessToken : isEmpty = " + isNullOrEmpty(value));
        }
        return value;
    }

    /* Lock for RegId */
    public int catchRegId() {
        // Uses the same catch protocol as the access token, but with the reg id's own monitor,
        // flag and counter. Holding the reg id therefore never blocks access token callers, and
        // key numbers of the two fields are unrelated.
        synchronized (lockForRegId) {
            LOG.d(TAG, "catchRegId TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnRegId + ", nowKey : " + keyForRegId);
            if (isOccupiedOnRegId) {
                try {
                    LOG.d(TAG, "catchRegId - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnRegId + ", nowKey : " + keyForRegId);
                    lockForRegId.wait();
                    LOG.d(TAG, "catchRegId - notified!!.. TID : " + Thread.currentThread().getId()
                            + ", occupied : " + isOccupiedOnRegId + ", nowKey : " + keyForRegId);
                    // Rechecks the flag through recursion after each wake-up. This matters because
                    // releaseRegId wakes catchers and getters together.
                    return catchRegId();
                } catch (InterruptedException e) {
                    LOG.e(TAG, "catchRegId err TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnRegId + ", nowKey : " + keyForRegId, e);
                    Thread.currentThread().interrupt();
                    throw new RelayRuntimeException("Interrupted while waiting");
                }
            }
            // Sets the flag and moves to the next key under the monitor; a reg id key received
            // earlier stops matching from here on.
            isOccupiedOnRegId = true;
            keyForRegId++;
            LOG.d(TAG, "catchRegId - return!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnRegId + ", nowKey : " + keyForRegId);
            return keyForRegId;
        }
    }

    /* Set RegId */
    public void setRegId(Context c, int inputKey, String value) {
        // Requires the current reg id hold and key, stores null as EMPTY, and leaves the field
        // held.
        synchronized (lockForRegId) {
            LOG.d(TAG, "setRegId TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnRegId + ", nowKey : " + keyForRegId
                    + ", inputKey " + inputKey);
            LOG.d(TAG, "setRegId : value = " + value);
            if (!isOccupiedOnRegId) {
                throw new RelayRuntimeException("It should be occupied!!");
            } else if (keyForRegId != inputKey) {
                throw new RelayRuntimeException("Not matched key");
            } else {
                mData.setRegId(c, (value == null) ? EMPTY : value);
                LOG.d(TAG, "setRegId - set!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                        + isOccupiedOnRegId + ", nowKey : " + keyForRegId);
            }
        }
    }

    /* Release RegId */
    public void releaseRegId(Context c, int inputKey) {
        // Ends the reg id hold. No hold or a stale key throws; success clears the flag and wakes
        // every reg id waiter.
        synchronized (lockForRegId) {
            LOG.d(TAG, "releaseRegId TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnRegId + ", nowKey : " + keyForRegId
                    + ", inputKey " + inputKey);
            if (!isOccupiedOnRegId) {
                throw new RelayRuntimeException("It should be occupied!!");
            } else if (keyForRegId != inputKey) {
                throw new RelayRuntimeException("Not matched key");
            } else {
                isOccupiedOnRegId = false;
                LOG.d(TAG, "releaseRegId - notifyAll!!.. TID : "
                        + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnRegId + ", nowKey : "
                        + keyForRegId);
                lockForRegId.notifyAll();
            }
        }
    }

    /* Get RegId */
    public String getRegId(Context c) {
        String value;
        // Reads the reg id once no writer holds it, rechecking through recursion after each
        // wake-up. An interrupt while waiting becomes RelayRuntimeException with the interrupt
        // status restored.
        synchronized (lockForRegId) {
            LOG.d(TAG, "getRegId - TID : " + Thread.currentThread()
                    .getId() + ", occupied : " + isOccupiedOnRegId + ", nowKey : " + keyForRegId);
            if (isOccupiedOnRegId) {
                try {
                    LOG.d(TAG, "getRegId - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnRegId + ", nowKey : " + keyForRegId);
                    lockForRegId.wait();
                    LOG.d(TAG, "getRegId - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnRegId + ", nowKey : " + keyForRegId);
                    return getRegId(c);
                } catch (InterruptedException e) {
                    LOG.e(TAG, "getRegId err - TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnRegId + ", nowKey : " + keyForRegId, e);
                    Thread.currentThread().interrupt();
                    throw new RelayRuntimeException("Interrupted while waiting");
                }
            }
            value = mData.getRegId(c);
            LOG.d(TAG, "getRegId - return.. TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnRegId + ", nowKey : " + keyForRegId);
            LOG.d(TAG, "getRegId : value = " + value);
        }
        return value;
    }

    /* Lock for UserId */
    public int catchUserId() {
        // Catch protocol for the user id, with its own monitor, flag and counter. The first catch
        // after startup returns 1.
        synchronized (lockForUserId) {
            LOG.d(TAG, "catchUserId TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnUserId + ", nowKey : " + keyForUserId);
            if (isOccupiedOnUserId) {
                try {
                    LOG.d(TAG, "catchUserId - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnUserId + ", nowKey : " + keyForUserId);
                    lockForUserId.wait();
                    LOG.d(TAG, "catchUserId - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnUserId + ", nowKey : " + keyForUserId);
                    // Rechecks after the wake-up, since another woken catcher may have caught the
                    // user id first.
                    return catchUserId();
                } catch (InterruptedException e) {
                    LOG.e(TAG, "catchUserId err TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnUserId + ", nowKey : " + keyForUserId, e);
                    Thread.currentThread().interrupt();
                    throw new RelayRuntimeException("Interrupted while waiting");
                }
            }
            synchronized (isOccupiedOnUserId) {
                isOccupiedOnUserId = true;
                keyForUserId++;
            }
            LOG.d(TAG, "catchUserId - return!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnUserId + ", nowKey : " + keyForUserId);
            // The key the caller keeps for setUserId and releaseUserId; it stays valid until the
            // next successful catchUserId.
            return keyForUserId;
        }
    }

    /* Set UserId */
    public void setUserId(Context c, int inputKey, String value) {
        // Requires the current user id hold and key and stores null as EMPTY. It does not end the
        // hold.
        synchronized (lockForUserId) {
            LOG.d(TAG, "setUserId TID : " + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnUserId
                    + ", nowKey : " + keyForUserId
                    + ", inputKey " + inputKey);
            LOG.d(TAG, "setUserId : value = " + value);
            if (!isOccupiedOnUserId) {
                throw new RelayRuntimeException("It should be occupied!!");
            } else if (keyForUserId != inputKey) {
                throw new RelayRuntimeException("Not matched key");
            } else {
                mData.setUserId(c, (value == null) ? EMPTY : value);
                LOG.d(TAG, "setUserId - set!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                        + isOccupiedOnUserId + ", nowKey : " + keyForUserId);
            }
        }
    }

    /* Release UserId */
    public void releaseUserId(Context c, int inputKey) {
        // Ends the user id hold and wakes all user id waiters; a key from an earlier catch throws
        // "Not matched key".
        synchronized (lockForUserId) {
            LOG.d(TAG, "releaseUserId TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnUserId + ", nowKey : " + keyForUserId
                    + ", inputKey " + inputKey);
            if (!isOccupiedOnUserId) {
                throw new RelayRuntimeException("It should be occupied!!");
            } else if (keyForUserId != inputKey) {
                throw new RelayRuntimeException("Not matched key");
            } else {
                isOccupiedOnUserId = false;
                LOG.d(TAG, "releaseUserId - notifyAll!!.. TID : "
                        + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnUserId + ", nowKey : "
                        + keyForUserId);
                lockForUserId.notifyAll();
            }
        }
    }

    /* Get UserId */
    public String getUserId(Context c) {
        String value;
        // Returns the stored user id, waiting while a writer holds it so that a value between
        // catch and release is never returned.
        synchronized (lockForUserId) {
            LOG.d(TAG, "getUserId - TID : " + Thread.currentThread()
                    .getId() + ", occupied : " + isOccupiedOnUserId + ", nowKey : " + keyForUserId);
            if (isOccupiedOnUserId) {
                try {
                    LOG.d(TAG, "getUserId - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnUserId + ", nowKey : " + keyForUserId);
                    lockForUserId.wait();
                    LOG.d(TAG, "getUserId - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnUserId + ", nowKey : " + keyForUserId);
                    return getUserId(c);
                } catch (InterruptedException e) {
                    LOG.e(TAG, "getUserId err - TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnUserId + ", nowKey : " + keyForUserId, e);
                    Thread.currentThread().interrupt();
                    throw new RelayRuntimeException("Interrupted while waiting");
                }
            }
            value = mData.getUserId(c);
            LOG.d(TAG, "getUserId - return.. TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnUserId + ", nowKey : " + keyForUserId);
            LOG.d(TAG, "getUserId : value = " + value);
        }
        return value;
    }

    /* Lock for BaseUrl */
    public int catchBaseUrl() {
        // Catch protocol for the base url, using its own monitor and counter, so it never waits on
        // other fields.
        synchronized (lockForBaseUrl) {
            LOG.d(TAG, "catchBaseUrl TID : " + Thread.currentThread().getId()
                    + ", occupied : " + isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl);
            if (isOccupiedOnBaseUrl) {
                try {
                    LOG.d(TAG, "catchBaseUrl - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl);
                    lockForBaseUrl.wait();
                    LOG.d(TAG, "catchBaseUrl - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl);
                    // Recursive retry after the wake-up, because the flag may already be true
                    // again.
                    return catchBaseUrl();
                } catch (InterruptedException e) {
                    LOG.e(TAG, "catchBaseUrl err TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl, e);
                    Thread.currentThread().interrupt();
                    throw new RelayRuntimeException("Interrupted while waiting");
                }
            }
            isOccupiedOnBaseUrl = true;
            keyForBaseUrl++;
            LOG.d(TAG, "catchBaseUrl - return!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl);
            return keyForBaseUrl;
        }
    }

    /* Set BaseUrl */
    public void setBaseUrl(Context c, int inputKey, String value) {
        // Requires the current base url hold and key; null is stored as EMPTY, which
        // isValidBaseUrl reports as invalid.
        synchronized (lockForBaseUrl) {
            LOG.d(TAG, "setBaseUrl TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl
                    + ", inputKey " + inputKey);
            LOG.d(TAG, "setBaseUrl : value = " + value);
            if (!isOccupiedOnBaseUrl) {
                throw new RelayRuntimeException("It should be occupied!!");
            } else if (keyForBaseUrl != inputKey) {
                throw new RelayRuntimeException("Not matched key");
            } else {
                mData.setBaseUrl(c, (value == null) ? EMPTY : value);
                LOG.d(TAG, "setBaseUrl - set!!.. TID : " + Thread.currentThread().getId()
                        + ", occupied : " + isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl);
            }
        }
    }

    /* Release BaseUrl */
    public void releaseBaseUrl(Context c, int inputKey) {
        // Ends the base url hold after the same flag and key checks, then wakes every base url
        // waiter.
        synchronized (lockForBaseUrl) {
            LOG.d(TAG, "releaseBaseUrl TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl
                    + ", inputKey " + inputKey);
            if (!isOccupiedOnBaseUrl) {
                throw new RelayRuntimeException("It should be occupied!!");
            } else if (keyForBaseUrl != inputKey) {
                throw new RelayRuntimeException("Not matched key");
            } else {
                isOccupiedOnBaseUrl = false;
                LOG.d(TAG, "releaseBaseUrl - notifyAll!!.. TID : "
                        + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnBaseUrl + ", nowKey : "
                        + keyForBaseUrl);
                lockForBaseUrl.notifyAll();
            }
        }
    }

    /* Get BaseUrl */
    public String getBaseUrl(Context c) {
        String value;
        // Reads the base url once no writer holds it. isValidBaseUrl and isValidAuthInformation
        // both pass through here and so can wait too.
        synchronized (lockForBaseUrl) {
            LOG.d(TAG, "getBaseUrl - TID : " + Thread.currentThread()
                    .getId() + ", occupied : " + isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl);
            if (isOccupiedOnBaseUrl) {
                try {
                    LOG.d(TAG, "getBaseUrl - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl);
                    lockForBaseUrl.wait();
                    LOG.d(TAG, "getBaseUrl - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl);
                    return getBaseUrl(c);
                } catch (InterruptedException e) {
                    LOG.e(TAG, "getBaseUrl err - TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl, e);
                    Thread.currentThread().interrupt();
                    throw new RelayRuntimeException("Interrupted while waiting");
                }
            }
            value = mData.getBaseUrl(c);
            LOG.d(TAG, "getBaseUrl - return.. TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnBaseUrl + ", nowKey : " + keyForBaseUrl);
            LOG.d(TAG, "getBaseUrl : value = " + value);
        }
        return value;
    }

    /* Set AuthKey */
    public void setAuthKey(Context c, int inputKey, String value) {
        // Requires the current auth key hold from catchAuthKey. Only emptiness is logged, and null
        // is stored as EMPTY.
        synchronized (lockForAuthKey) {
            LOG.d(TAG, "setAuthKey TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnAuthKey + ", nowKey : " + keyForAuthKey
                    + ", inputKey " + inputKey);
            LOG.d(TAG, "setAuthKey : isEmpty = " + isNullOrEmpty(value));
            if (!isOccupiedOnAuthKey) {
                throw new RelayRuntimeException("It should be occupied!!");
            } else if (keyForAuthKey != inputKey) {
                throw new RelayRuntimeException("Not matched key");
            } else {
                mData.setAuthKey(c, (value == null) ? EMPTY : value);
                LOG.d(TAG, "setAuthKey - set!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                        + isOccupiedOnAuthKey + ", nowKey : " + keyForAuthKey);
            }
        }
    }

    /* Release AuthKey */
    public void releaseAuthKey(Context c, int inputKey) {
        // Ends the auth key hold. As with the other fields, a second release with the same key
        // throws because the flag is already false.
        synchronized (lockForAuthKey) {
            LOG.d(TAG, "releaseAuthKey TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnAuthKey + ", nowKey : " + keyForAuthKey
                    + ", inputKey " + inputKey);
            if (!isOccupiedOnAuthKey) {
                throw new RelayRuntimeException("It should be occupied!!");
            } else if (keyForAuthKey != inputKey) {
                throw new RelayRuntimeException("Not matched key");
            } else {
                isOccupiedOnAuthKey = false;
                LOG.d(TAG, "releaseAuthKey - notifyAll!!.. TID : "
                        + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnAuthKey + ", nowKey : "
                        + keyForAuthKey);
                lockForAuthKey.notifyAll();
            }
        }
    }

    /* Get AuthKey */
    public String getAuthKey(Context c) {
        String value;
        // Reads the auth key, waiting while it is held. Only whether the value is empty is logged.
        synchronized (lockForAuthKey) {
            LOG.d(TAG, "getAuthKey - TID : " + Thread.currentThread()
                    .getId() + ", occupied : " + isOccupiedOnAuthKey + ", nowKey : " + keyForAuthKey);
            if (isOccupiedOnAuthKey) {
                try {
                    LOG.d(TAG, "getAuthKey - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnAuthKey + ", nowKey : " + keyForAuthKey);
                    lockForAuthKey.wait();
                    LOG.d(TAG, "getAuthKey - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnAuthKey + ", nowKey : " + keyForAuthKey);
                    return getAuthKey(c);
                } catch (InterruptedException e) {
                    LOG.e(TAG, "getAuthKey err - TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnAuthKey + ", nowKey : " + keyForAuthKey, e);
                    Thread.currentThread().interrupt();
                    throw new RelayRuntimeException("Interrupted while waiting");
                }
            }
            value = mData.getAuthKey(c);
            LOG.d(TAG, "getAuthKey - return.. TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnAuthKey + ", nowKey : " + keyForAuthKey);
            LOG.d(TAG, "getAuthKey : isEmpty = " + isNullOrEmpty(value));
        }
        return value;
    }

    /* Lock for AuthKey */
    public int catchAuthKey() {
        // Catch protocol for the auth key, with its own monitor and counter. resetAuthKey and
        // clear take their key from here.
        synchronized (lockForAuthKey) {
            LOG.d(TAG, "catchAuthKey TID : " + Thread.currentThread().getId()
                    + ", occupied : " + isOccupiedOnAuthKey + ", nowKey : " + keyForAuthKey);
            if (isOccupiedOnAuthKey) {
                try {
                    LOG.d(TAG, "catchAuthKey - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnAuthKey + ", nowKey : " + keyForAuthKey);
                    lockForAuthKey.wait();
                    LOG.d(TAG, "catchAuthKey - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnAuthKey + ", nowKey : " + keyForAuthKey);
                    // Rechecks after the wake-up, since releaseAuthKey wakes getters and catchers
                    // together.
                    return catchAuthKey();
                } catch (InterruptedException e) {
                    LOG.e(TAG, "catchAuthKey err TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnAuthKey + ", nowKey : " + keyForAuthKey, e);
                    Thread.currentThread().interrupt();
                    throw new RelayRuntimeException("Interrupted while waiting");
                }
            }
            isOccupiedOnAuthKey = true;
            keyForAuthKey++;
            LOG.d(TAG, "catchAuthKey - return!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnAuthKey + ", nowKey : " + keyForAuthKey);
            return keyForAuthKey;
        }
    }

    /* Get CountryCode */
    public String getCountryCode(Context c) {
        String value;
        // Reads the country code, waiting while it is held. isValidAuthInformation does not read
        // it, but isValidCountryCode does.
        synchronized (lockForCountryCode) {
            LOG.d(TAG, "getCountryCode - TID : " + Thread.currentThread()
                    .getId() + ", occupied : " + isOccupiedOnCountryCode + ", nowKey : " + keyForCountryCode);
            if (isOccupiedOnCountryCode) {
                try {
                    LOG.d(TAG, "getCountryCode - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnCountryCode + ", nowKey : " + keyForCountryCode);
                    lockForCountryCode.wait();
                    LOG.d(TAG, "getCountryCode - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnCountryCode + ", nowKey : " + keyForCountryCode);
                    return getCountryCode(c);
                } catch (InterruptedException e) {
                    LOG.e(TAG, "getCountryCode err - TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnCountryCode + ", nowKey : " + keyForCountryCode, e);
                    Thread.currentThread().interrupt();
                    throw new RelayRuntimeException("Interrupted while waiting");
                }
            }
            value = mData.getCountryCode(c);
            LOG.d(TAG, "getCountryCode - return.. TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnCountryCode + ", nowKey : " + keyForCountryCode);
            LOG.d(TAG, "getCountryCode : value = " + value);
        }
        return value;
    }

    /* Set CountryCode */
    public void setCountryCode(Context c, int inputKey, String value) {
        // Requires the current country code hold and key, stores null as EMPTY, and leaves the
        // field held.
        synchronized (lockForCountryCode) {
            LOG.d(TAG, "setCountryCode TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnCountryCode + ", nowKey : " + keyForCountryCode
                    + ", inputKey " + inputKey);
            LOG.d(TAG, "setCountryCode : value = " + value);
            if (!isOccupiedOnCountryCode) {
                throw new RelayRuntimeException("It should be occupied!!");
            } else if (keyForCountryCode != inputKey) {
                throw new RelayRuntimeException("Not matched key");
            } else {
                mData.setCountryCode(c, (value == null) ? EMPTY : value);
                LOG.d(TAG, "setCountryCode - set!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                        + isOccupiedOnCountryCode + ", nowKey : " + keyForCountryCode);
            }
        }
    }

    /* Release CountryCode */
    public void releaseCountryCode(Context c, int inputKey) {
        // Ends the country code hold and wakes every country code waiter; no hold or a stale key
        // throws.
        synchronized (lockForCountryCode) {
            LOG.d(TAG, "releaseCountryCode TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnCountryCode + ", nowKey : " + keyForCountryCode
                    + ", inputKey " + inputKey);
            if (!isOccupiedOnCountryCode) {
                throw new RelayRuntimeException("It should be occupied!!");
            } else if (keyForCountryCode != inputKey) {
                throw new RelayRuntimeException("Not matched key");
            } else {
                isOccupiedOnCountryCode = false;
                LOG.d(TAG, "releaseCountryCode - notifyAll!!.. TID : "
                        + Thread.currentThread().getId() + ", occupied : " + isOccupiedOnCountryCode + ", nowKey : "
                        + keyForCountryCode);
                lockForCountryCode.notifyAll();
            }
        }
    }

    /* Lock for CountryCode */
    public int catchCountryCode() {
        // Catch protocol for the country code, with its own monitor, flag and counter.
        synchronized (lockForCountryCode) {
            LOG.d(TAG, "catchCountryCode TID : " + Thread.currentThread().getId()
                    + ", occupied : " + isOccupiedOnCountryCode + ", nowKey : " + keyForCountryCode);
            if (isOccupiedOnCountryCode) {
                try {
                    LOG.d(TAG, "catchCountryCodey - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnCountryCode + ", nowKey : " + keyForCountryCode);
                    lockForCountryCode.wait();
                    LOG.d(TAG, "catchCountryCode - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnCountryCode + ", nowKey : " + keyForCountryCode);
                    // Recursive retry after the wake-up, because another woken catcher may hold
                    // the field by now.
                    return catchCountryCode();
                } catch (InterruptedException e) {
                    LOG.e(TAG, "catchCountryCode err TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnCountryCode + ", nowKey : " + keyForCountryCode, e);
                    Thread.currentThread().interrupt();
                    throw new RelayRuntimeException("Interrupted while waiting");
                }
            }
            isOccupiedOnCountryCode = true;
            keyForCountryCode++;
            LOG.d(TAG, "catchCountryCode - return!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnCountryCode + ", nowKey : " + keyForCountryCode);
            return keyForCountryCode;
        }
    }

    /* Lock for Did */
    public int catchDid() {
        // Catch protocol for the did, with its own monitor, flag and counter.
        synchronized (lockForDid) {
            LOG.d(TAG, "catchDid TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnDid + ", nowKey : " + keyForDid);
            if (isOccupiedOnDid) {
                try {
                    LOG.d(TAG, "catchDid - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnDid + ", nowKey : " + keyForDid);
                    lockForDid.wait();
                    LOG.d(TAG, "catchDid - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnDid + ", nowKey : " + keyForDid);
                    // Rechecks after the wake-up, because the did may have been caught again.
                    return catchDid();
                } catch (InterruptedException e) {
                    LOG.e(TAG, "catchDid err TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnDid + ", nowKey : " + keyForDid, e);
                    Thread.currentThread().interrupt();
                    throw new RelayRuntimeException("Interrupted while waiting");
                }
            }
            isOccupiedOnDid = true;
            keyForDid++;
            LOG.d(TAG, "catchDid - return!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnDid + ", nowKey : " + keyForDid);
            return keyForDid;
        }
    }

    /* Set Did */
    public void setDid(Context c, int inputKey, String value) {
        // Requires the current did hold and key; null is stored as EMPTY and the field stays held.
        synchronized (lockForDid) {
            LOG.d(TAG, "setDid TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnDid + ", nowKey : " + keyForDid
                    + ", inputKey " + inputKey);
            LOG.d(TAG, "setDid : value = " + value);
            if (!isOccupiedOnDid) {
                throw new RelayRuntimeException("It should be occupied!!");
            } else if (keyForDid != inputKey) {
                throw new RelayRuntimeException("Not matched key");
            } else {
                mData.setDid(c, (value == null) ? EMPTY : value);
                LOG.d(TAG, "setDid - set!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                        + isOccupiedOnDid + ", nowKey : " + keyForDid);
            }
        }
    }

    /* Release DID */
    public void releaseDid(Context c, int inputKey) {
        // Ends the did hold after the flag and key checks, then wakes every did waiter.
        synchronized (lockForDid) {
            LOG.d(TAG, "releaseDid TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnDid + ", nowKey : " + keyForDid
                    + ", inputKey " + inputKey);
            if (!isOccupiedOnDid) {
                throw new RelayRuntimeException("It should be occupied!!");
            } else if (keyForDid != inputKey) {
                throw new RelayRuntimeException("Not matched key");
            } else {
                isOccupiedOnDid = false;
                LOG.d(TAG, "releaseDid - notifyAll!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                        + isOccupiedOnDid + ", nowKey : " + keyForDid);
                lockForDid.notifyAll();
            }
        }
    }

    /* Get Did */
    public String getDid(Context c) {
        String value;
        // Reads the did once no writer holds it, retrying through recursion after each wake-up.
        synchronized (lockForDid) {
            LOG.d(TAG, "getDid - TID : " + Thread.currentThread().getId()
                    + ", occupied : " + isOccupiedOnDid + ", nowKey : " + keyForDid);
            if (isOccupiedOnDid) {
                try {
                    LOG.d(TAG, "getDid - wait!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnDid + ", nowKey : " + keyForDid);
                    lockForDid.wait();
                    LOG.d(TAG, "getDid - notified!!.. TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnDid + ", nowKey : " + keyForDid);
                    return getDid(c);
                } catch (InterruptedException e) {
                    LOG.e(TAG, "getDid err - TID : " + Thread.currentThread().getId() + ", occupied : "
                            + isOccupiedOnDid + ", nowKey : " + keyForDid, e);
                    Thread.currentThread().interrupt();
                    throw new RelayRuntimeException("Interrupted while waiting");
                }
            }
            value = mData.getDid(c);
            LOG.d(TAG, "getDid - return.. TID : " + Thread.currentThread().getId() + ", occupied : "
                    + isOccupiedOnDid + ", nowKey : " + keyForDid);
            LOG.d(TAG, "setDid : value = " + value);
        }
        return value;
    }
    /**
     * If AccessToken is Empty, then false is returned.
     * If AccessToken is not Empty, then true is returned.
     */
    public boolean isValidAccessToken(Context context) {
        // Only the exact empty string makes this false. The read goes through getAccessToken, so
        // it waits while a writer holds the token.
        return !EMPTY.equals(getAccessToken(context));
    }
    /**
     * Reset the token of data manager
     */
    public void resetAccessToken(Context context) {
        // The flag and key are read here without the monitor, so the logged values may already be
        // out of date.
        LOG.d(TAG, "resetAccessToken - " + isOccupiedOnAccessToken + ", nowKey : " + keyForAccessToken);
        // While this caller holds the field no other catch can run, so the key k still matches for
        // the set and the release. If another thread holds the token, this call waits first.
        int k = catchAccessToken();
        setAccessToken(context, k, EMPTY);
        releaseAccessToken(context, k);
    }

    /**
     * If UserId is Empty, then false is returned.
     * If UserId is not Empty, then true is returned.
     */
    public boolean isValidUserId(Context context) {
        // Only the exact empty string makes this false; the call waits while the user id is held.
        return !EMPTY.equals(getUserId(context));
    }
    /**
     * Reset the UserId of data manager
     */
    public void resetUserId(Context context) {
        LOG.d(TAG, "resetUserId - " + isOccupiedOnUserId + ", nowKey : " + keyForUserId);
        // One full catch-set-release cycle with EMPTY. It waits for any other user id holder and
        // leaves the field free when it ends.
        int k = catchUserId();
        setUserId(context, k, EMPTY);
        releaseUserId(context, k);
    }

    /**
     * If SCloud server base Url is Empty, then false is returned.
     * If SCloud server base Url is not Empty, then true is returned.
     */
    public boolean isValidBaseUrl(Context context) {
        // False only when the stored base url is exactly the empty string; it may wait in
        // getBaseUrl.
        return !EMPTY.equals(getBaseUrl(context));
    }

    /**
     * False only for an exact empty auth key. isValidAuthInformation does not call it.
     */
    public boolean isValidAuthKey(Context context) {
        return !EMPTY.equals(getAuthKey(context));
    }

    /**
     * False only for an exact empty country code; it may wait in getCountryCode while the field is
     * held.
     */
    public boolean isValidCountryCode(Context context) {
        return !EMPTY.equals(getCountryCode(context));
    }

    /**
     * Reset the CountryCode of data manager
     */
    public void resetCountryCode(Context context) {
        // Empties the country code under its own hold; the key k stays current until
        // releaseCountryCode, because other catchers wait.
        int k = catchCountryCode();
        setCountryCode(context, k, EMPTY);
        releaseCountryCode(context, k);
    }

    /**
     * Reset the BaseUrl of data manager
     */
    public void resetBaseUrl(Context context) {
        // Empties the base url under its own hold, then frees the field for waiting readers and
        // writers.
        int k = catchBaseUrl();
        setBaseUrl(context, k, EMPTY);
        releaseBaseUrl(context, k);
    }

    /**
     * Reset the AUTH KEY of data manager
     */
    public void resetAuthKey(Context context) {
        // Logged without the monitor, so the flag and key shown may be out of date.
        LOG.d(TAG, "resetAuthKey - 1" + isOccupiedOnAuthKey + ", nowKey : " + keyForAuthKey);
        // Waits for any other auth key holder, stores EMPTY, then releases with the same key.
        int k = catchAuthKey();
        setAuthKey(context, k, EMPTY);
        LOG.d(TAG, "resetAuthKey - 2" + isOccupiedOnAuthKey + ", nowKey : " + keyForAuthKey);
        releaseAuthKey(context, k);
    }

    /**
     * If RegId is Empty, then false is returned.
     * If RegId is not Empty, then true is returned.
     */
    public boolean isValidRegId(Context context) {
        // False only when the stored reg id is exactly the empty string; it may wait in getRegId.
        return !EMPTY.equals(getRegId(context));
    }

    /**
     * Reset the RegID of data manager
     */
    private void resetRegId(Context c) {
        LOG.d(TAG, "resetRegId - 1" + isOccupiedOnRegId + ", nowKey : " + keyForRegId);
        // A catch-set-release cycle with EMPTY; within this class only clear calls this private
        // method.
        int k = catchRegId();
        setRegId(c, k, EMPTY);
        LOG.d(TAG, "resetRegId - 2" + isOccupiedOnRegId + ", nowKey : " + keyForRegId);
        releaseRegId(c, k);
    }

    /**
     * Check string is null or empty value.
     */
    public static boolean isNullOrEmpty(String s) {
        // True for null and for "", false for any other string, including whitespace such as " ".
        return (s == null || EMPTY.equals(s));
    }

    /**
     * If Did is Empty, then false is returned.
     * If Did is not Empty, then true is returned.
     */
    public boolean isValidDid(Context context) {
        // False only when the stored did is exactly the empty string; it may wait in getDid.
        return !EMPTY.equals(getDid(context));
    }

    /**
     * Reset the Did of data manager
     */
    public void resetDid(Context context) {
        LOG.d(TAG, "resetDid - 1" + isOccupiedOnDid + ", nowKey : " + keyForDid);
        // Waits for any other did holder, stores EMPTY, and releases with the same key, which no
        // other catch can have moved in between.
        int k = catchDid();
        setDid(context, k, EMPTY);
        LOG.d(TAG, "resetDid - 2" + isOccupiedOnDid + ", nowKey : " + keyForDid);
        releaseDid(context, k);
    }
}
