/*
 * Merges one exercise record from the sync thread into the manager's local, not-yet-uploaded map
 * on the main-looper handler, then persists that map.
 */
package app.device.sync;

import app.device.model.ExerciseData;

class PutAttitudeTask implements Runnable {
    private final SyncThread thread;

    private final ExerciseData data;

    public PutAttitudeTask(SyncThread thread, ExerciseData data) {
        this.thread = thread;
        this.data = data;
    }

    @Override
    public void run() {
        ExerciseData local = StepDataManager.getLocalAttitudeMap(thread.manager).get(data.date);
        // The sync thread can post several records with the same date, so an existing entry keeps
        // its object and gains the new segments and the latest isEnd.
        if (local != null) {
            local.isEnd = data.isEnd;
            for (ExerciseData.ExerciseSegment s : data.getSegments()) {
                local.addSegment(s);
            }
        } else {
            StepDataManager.getLocalAttitudeMap(thread.manager).put(Long.valueOf(data.date), data);
        }

        thread.manager.saveLocalAttitudeMap();
    }
}
