/*
 * Downloads the user's thread events from a server during an Android account sync and merges them
 * into the local events and threads content providers. onPerformSync broadcasts a start intent,
 * runs downloadEvents, writes a finished flag to the account's user data and broadcasts a finish
 * intent. downloadEvents runs one HTTP action and splits command events from ordinary ones. It
 * saves the ordinary ones through processEvents, then runs the commands and deletes unsynced local
 * rows. The sync parameters live in static fields, so the latest constructor or getInstance call
 * sets them for the one shared instance.
 */
package unique.packagename.events.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.command.CommandProvider;
import unique.packagename.command.ICommand;
import unique.packagename.events.EventsContract;
import unique.packagename.events.ThreadsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.events.factory.EventFactoryProvider;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.events.processor.EventProcessorProvider;
import unique.packagename.events.processor.IEventProcessor;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpRequestTask;

/**
 * Sync adapter whose state is held in static fields, so every instance reads the values from the
 * most recent creation or getInstance call.
 */
public class ThreadsEventsSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Responses with at least this many events are not processed
     */
    private static final int EVENTS_PER_REQUEST = 500;

    /**
     * The broadcast extra value sent when events sync starts
     */
    public static final String EVENTS_SYNC_STARTED = "com.callmyanmar.EVENTS_SYNC_STARTED";

    /**
     * The broadcast extra value sent when events sync finishes
     */
    public static final String EVENTS_SYNC_FINISHED = "com.callmyanmar.EVENTS_SYNC_FINISHED";

    /**
     * The Intent Action for broadcast of sync
     */
    public static final String EVENTS_SYNC_ACTION = "com.callmyanmar.EVENTS_SYNC";

    private static final int FAIL_RETRY_CONNECTION_COUNT = 3;

    /**
     * The singleton instance of ThreadsEventsSyncAdapter class
     */
    private static ThreadsEventsSyncAdapter instance;

    /**
     * The tag for logging
     */
    private static final String TAG = "ThreadsEventsAdapter";

    /** The Context passed on creation */
    private static Context mContext;

    /** The User's login */
    private static String mLogin;

    /** The type passed to the download action */
    private static String mType;

    /** The external flag passed to the download action */
    private static boolean mIsExternal;

    /**
     * Make sure that there is only one instance of ThreadsEventsSyncAdapter at any given time
     *
     */
    public static ThreadsEventsSyncAdapter getInstance(Context context, boolean autoInitialize, String login,
            String type, final boolean isExternal) {
        // The first call builds the instance. Later calls only overwrite the static parameters, so
        // autoInitialize has an effect only on the first call.
        if (instance == null) {
            instance = new ThreadsEventsSyncAdapter(context, autoInitialize, login, type, isExternal);
        } else {
            setParameters(context, autoInitialize, login, type, isExternal);
        }

        return instance;
    }

    /**
     * Updates the sync parameters of the existing instance.
     *
     * @param context The Context
     * @param login The User's login
     * @param type The type passed to the download action
     * @param isExternal The external flag passed to the download action
     */
    private static void setParameters(Context context, boolean autoInitialize, String login, String type,
            final boolean isExternal) {
        // autoInitialize is accepted but not stored here; the remaining values replace what the
        // previous call set.
        mType = type;
        mLogin = login;
        mIsExternal = isExternal;
        mContext = context;
    }
    /**
     * Constructor. Stores the sync parameters.
     */
    public ThreadsEventsSyncAdapter(Context context, boolean autoInitialize, String login, String type,
            final boolean isExternal) {
        // The superclass constructor has to run first; the parameter fields are static and shared
        // rather than per instance.
        super(context, autoInitialize);
        mType = type;
        mLogin = login;
        mIsExternal = isExternal;
        mContext = context;
    }

    /**
     * @see android.content.AbstractThreadedSyncAdapter#onPerformSync(android.accounts.Account,
     *      android.os.Bundle, java.lang.String, android.content.ContentProviderClient,
     *      android.content.SyncResult)
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
            SyncResult syncResult) {
        // Without an account the method returns at once: no broadcasts, no download and no account
        // flag.
        if (account != null) {
            Intent intent = new Intent(EVENTS_SYNC_ACTION);
            // Both broadcasts use the action string as the extra key, so receivers tell start from
            // finish by the extra's value.
            intent.putExtra(EVENTS_SYNC_ACTION, EVENTS_SYNC_STARTED);
            getContext().sendBroadcast(intent);

            // Download past events if it's necessary
            downloadEvents(syncResult, mLogin, mType, syncResult);

            // The flag is set on every sync that has an account, whatever the download outcome; a
            // failed request shows only as numIoExceptions in syncResult.
            AccountManager am = AccountManager.get(getContext());
            am.setUserData(account, EVENTS_SYNC_FINISHED, "true");

            Intent intentFinish = new Intent(EVENTS_SYNC_ACTION);
            intentFinish.putExtra(EVENTS_SYNC_ACTION, EVENTS_SYNC_FINISHED);
            getContext().sendBroadcast(intentFinish);
        }
    }

    /**
     * The number argument receives the login. Ordinary events are saved before commands run, and
     * unsynced rows are deleted only after the commands.
     */
    private String downloadEvents(SyncResult syncResult, String number, String type, SyncResult result) {
        // Download past messages
        EventsPerThreadDownloadHttpAction action = new EventsPerThreadDownloadHttpAction(number, mContext, type, mIsExternal);
        HttpActionResponse res = HttpRequestTask.execute(mContext, action);
        SharedPreferences preference = mContext.getSharedPreferences("PastSynchronizationPreference",
                Context.MODE_PRIVATE);
        // The preference flag is set before the response is inspected, so it ends up true on
        // success, failure and early return alike.
        preference.edit().putBoolean("EnableToSync", true).apply();

        boolean error = false;
        List<EventData> commandsToProcess = new ArrayList<>();
        // Only an OK status is processed. Any other status skips commands and deletion and counts
        // one I/O exception.
        if (res.getStatus() == HttpActionResponse.Status.OK) {
            // The first result string holds the server's event count; -1 means it was missing or
            // unparsable.
            int count = parseEventCount(res.getResults());
            // In that case the method returns without processing commands, deleting rows or
            // counting an error.
            if (count == -1) {
                // do nothing.
                return null;
            }

            // With a count of 500 or more, nothing from the response is stored and the command
            // list stays empty. processCommands then runs on nothing, but removeUnsyncedEvents
            // still deletes rows.
            if (count < EVENTS_PER_REQUEST) {
                EventDataMap events = (EventDataMap) res.getObj();
                // Commands must be collected first, because collecting removes them from the map
                // and keeps them out of the database writes in processEvents.
                commandsToProcess.addAll(collectCommandsToProcess(events));
                // process events
                processEvents(events);
            }
            error = false;
        } else {
            error = true;
        }

        // process commands
        if (!error) {
            processCommands(commandsToProcess);
            removeUnsyncedEvents();
        } else {
            syncResult.stats.numIoExceptions++;
        }

        return null;
    }

    /**
     * Deletes every row whose source_id is -1 and whose type is 1 in a single batch; a failure is
     * only logged.
     */
    private void removeUnsyncedEvents() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newDelete(EventsContract.DataColumns.CONTENT_URI);
        builder.withSelection("source_id is -1 AND type = 1", null);
        operations.add(builder.build());

        try {
            mContext.getContentResolver().applyBatch("com.callmyanmar.db.provider", operations);
        } catch (RemoteException | OperationApplicationException e) {
            Log.e(TAG, "Cannot apply batch changes for ", e);
        }
    }

    /**
     * Bodies containing "phones" run at once, in list order. Block and unblock bodies are keyed by
     * number, so each number gets one command, run after the "phones" ones in ascending string
     * order of the number. Bodies matching neither pattern are dropped.
     */
    private void processCommands(final List<EventData> commandEvents) {
        Map<String, EventData> eventsToCmds = new TreeMap<String, EventData>();
        for (EventData event : commandEvents) {
            // process phones commands directly, block and unblock commands once per number
            String body = event.getData("data1");
            if (body.contains("phones")) {
                processCommand(event);
                continue;
            }

            if (!body.contains("blocked")
                    && !body.contains("unblocked")) {
                continue;
            }

            String number = null;
            try {
                // The JSON starts after the first colon, e.g. a body like cmd:{"unblocked":"123"}
                // yields number 123. With no colon, indexOf returns -1 and the whole body is
                // parsed.
                JSONObject json = new JSONObject(body.substring(body.indexOf(":") + 1));
                if (json.has("blocked")) {
                    number = json.getString("blocked");
                }

                // When both keys are present, the unblocked value wins because it is read last.
                if (json.has("unblocked")) {
                    number = json.getString("unblocked");
                }

                // A body with neither key names no number, so there is nothing to run.
                if (number != null) {
                    // A later event for the same number replaces the earlier one. The list arrives
                    // in ascending source id order, so the highest source id per number is kept.
                    eventsToCmds.put(number, event);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error during processing command", e);
            }

        }

        // process commands
        for (EventData event : eventsToCmds.values()) {
            processCommand(event);
        }

    }

    private void processCommand(EventData commandEvent) {
        // Every command event is run by the command registered under -1, which gets the sender's
        // number and the raw body.
        ICommand command = CommandProvider.getCommand(-1);
        if (command != null) {
            String body = commandEvent.getData("data1");
            command.processCommand(mContext, commandEvent.getNumber(), body);
        }
    }

    /**
     * Returns -1 for a null or empty array or a non-numeric first entry; otherwise returns the
     * parsed first entry.
     */
    private int parseEventCount(String[] results) {
        int count = -1;
        if ((results != null) && (results.length > 0)) {
            try {
                count = Integer.parseInt(results[0]);
            } catch (NumberFormatException e) {
                Log.w(TAG, "Cannot parse range count", e);
                // do nothing
            }
        }

        return count;
    }

    private List<EventData> collectCommandsToProcess(EventDataMap events) {
        // iterate over a copy since events are deleted from the original map
        Map<Integer, EventData> eventsMap = new TreeMap<Integer, EventData>(events.getSourceIdMap());
        List<EventData> commandsToProcess = new ArrayList<EventData>();
        // The copy is a TreeMap, so the returned commands are ordered by ascending source id.
        for (EventData event : eventsMap.values()) {
            if (event.isCommand()) {
                commandsToProcess.add(event);
                // it's commands - it doesn't need to be placed in databases
                events.delete(event);
            }
        }

        return commandsToProcess;
    }

    /**
     * General method to process downloaded event.
     */

    private void processEvents(EventDataMap events) {
        // work on a copy; handled entries are removed from it below
        Map<Integer, EventData> eventsMap = new TreeMap<Integer, EventData>(events.getSourceIdMap());
        // An empty map returns before the processors or any provider query run.
        if (eventsMap.isEmpty()) {
            return;
        }

        List<IEventProcessor> eventProcessors = EventProcessorProvider.getProcessorList();
        for (IEventProcessor eventProcessor : eventProcessors) {
            // Processors receive the original map, which by now holds no command events, not the
            // local copy.
            eventProcessor.process(mContext, events);
        }

        // get all source id we received from server
        Set<Integer> sourceIds = eventsMap.keySet();

        ContentResolver cr = mContext.getContentResolver();
        // get all events from db with the received source ids
        Cursor query = cr.query(EventsContract.DataColumns.CONTENT_URI, EventsContract.DataColumns.PROJECTION,
                "source_id IN (" + TextUtils.join(",", sourceIds) + ")", null, null);

        List<EventData> eventsToUpdateOrDelete = new ArrayList<EventData>();
        if (query != null) {
            while (query.moveToNext()) {
                // Type and subtype are read by position, columns 6 and 7 of the events projection,
                // to choose the factory that rebuilds the row.
                int type = query.getInt(6);
                int subtype = query.getInt(7);

                IEventFactory factory = EventFactoryProvider.getFactoryByType(type, subtype);
                if (factory != null) {
                    EventData eventFromDb = factory.newData(query);
                    // A matched row takes the server's data and is dropped from the copy, so it is
                    // updated instead of inserted again.
                    EventData eventFromServer = eventsMap.get(eventFromDb.getSourceId());
                    if (eventFromServer != null) {
                        eventFromDb.updateSync(eventFromServer);
                        eventsToUpdateOrDelete.add(eventFromDb);
                        eventsMap.remove(eventFromDb.getSourceId());
                    } else {
                        Log.e(TAG, "Cannot handle this event!! Fix me event for sourceId:" + eventFromDb.getSourceId()
                                + " event:" + eventFromDb);
                    }
                }
            }
            query.close();
        }

        // Second pass: server events with no row for their source id are matched by
        // factory-specific rules. All matches are updated, and the event is removed so it is not
        // inserted.
        for (Iterator<EventData> iterator = eventsMap.values().iterator(); iterator.hasNext(); ) {
            EventData event = iterator.next();
            // here we have source id's for which we have no corresponding events. So we try to find matched
            // event without source id
            IEventFactory factory = EventFactoryProvider.getFactoryByType(event.getType(), event.getSubtype());
            if (factory != null) {
                List<EventData> matches = factory.findMatched(mContext.getContentResolver(), event);
                if ((matches != null) && !matches.isEmpty()) {
                    if (matches.size() > 1) {
                        Log.e(TAG, "found " + matches.size() + " events matched to " + event
                                + ". Please report this and fixme me!!");
                    }
                    for (EventData matchedEvent : matches) {
                        matchedEvent.updateSync(event);
                        eventsToUpdateOrDelete.add(matchedEvent);
                    }
                    iterator.remove();
                }
            }
        }

        // create content provider operations for events already in the database
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Updates to existing rows come first in the batch, then inserts for the events still left
        // in the copy.
        for (EventData event : eventsToUpdateOrDelete) {
            ops.add(event.getContentProviderOperation());
        }

        Map<String, ThreadData> threads = new HashMap<String, ThreadData>();
        // create content provider operations for new events
        for (EventData event : eventsMap.values()) {
            // A server event flagged deleted with no local row is not inserted at all.
            if (event.isDeleted()) {
                continue;
            }

            ThreadData threadData =
                    event.getThread();
            if (threadData != null) {
                // Threads are keyed by number and type, e.g. "555:1". When several new events
                // share a key, the last one in source id order supplies the thread.
                threads.put(event.getNumber() + ":" + event.getType(), threadData);
            }
            ops.add(event.getContentProviderOperation());
        }

        // save it into db
        try {
            // If this batch fails the error is only logged, and thread handling below still runs.
            mContext.getContentResolver().applyBatch("com.callmyanmar.db.provider", ops);
        } catch (RemoteException | OperationApplicationException e) {
            Log.e(TAG, "Cannot apply batch changes for ", e);
        }

        // The list is emptied so it can be reused for the thread batch.
        ops.clear();

        for (ThreadData threadData : threads.values()) {
            ThreadData thread = findMatchedThread(threadData.getNumber(), threadData.getType());
            // A missing thread is inserted. An existing thread that differs is updated only if
            // INSERT_OR_UPDATE is allowed, taking the stored id so the update hits that row. Equal
            // threads produce no operation.
            if (thread == null) {
                ops.add(threadData.getInsertOperation());
            } else if (!thread.equals(threadData)
                    && ThreadData.Operation.INSERT_OR_UPDATE
                    .equals(threadData.getAllowedOperation())) {
                threadData.setId(thread.getId());
                ops.add(threadData.getUpdateOperation());
            }
        }

        // save it into db
        try {
            mContext.getContentResolver().applyBatch("com.callmyanmar.db.provider", ops);
        } catch (RemoteException | OperationApplicationException e) {
            Log.e(TAG, "Cannot apply batch changes for ", e);
        }

    }

    /**
     * Looks up a thread by number and type and returns the first row, or null when there is none
     * or the query returns no cursor.
     */
    private ThreadData findMatchedThread(String number, int type) {
        ThreadData result = null;
        ContentResolver cr = mContext.getContentResolver();
        Cursor query = cr.query(ThreadsContract.DataColumns.CONTENT_URI, ThreadsContract.DataColumns.PROJECTION,
                "th_number=? AND th_type=?",
                new String[] {number, Integer.toString(type)}, null);

        if (query != null) {
            if (query.moveToFirst()) {
                result = new ThreadData(query);
            }
            query.close();
        }

        return result;
    }
}
