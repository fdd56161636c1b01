/*
 * Uploads pending swipes in batches of up to ten through one shared instance. start fetches a
 * batch, saves the first swipe with a SwipeSave service, notifies observers on the main thread,
 * drops that swipe, and fetches again once the batch is empty. The active flag makes a second
 * start call return at once while a run is in progress. The flag is cleared when no pending swipes
 * remain or when an exception leaves start.
 */
package com.ixderex.accuclass.utils;

import android.os.Handler;
import android.os.Looper;

import com.ixderex.accuclass.data.entities.impl.Swipe;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.services.SwipeSave;

import java.util.ArrayList;
import java.util.List;

public class SwipeUploader implements Synchronizing<Void> {
    /**
     * Created on the first getDefault call; the private constructor makes getDefault the only way
     * to obtain it.
     */
    public static SwipeUploader instance;

    private boolean active;
    private List<Swipe> swipes;
    private List<Observer> listeners = new ArrayList<>();

    private SwipeUploader(){
    }

    public static SwipeUploader getDefault(){
        if(instance == null){
            instance = new SwipeUploader();
        }

        return instance;
    }

    private void uploadFirstSwipe() throws Exception{
        // The save runs synchronously; if it throws, swipeUploaded is skipped and the swipe stays
        // at the head of the batch.
        SwipeSave saveService = new SwipeSave(swipes.get(0));
        saveService.execute();

        swipeUploaded();
    }

    private void swipeUploaded() throws Exception{
        // Observers are notified once per saved swipe, on the main thread, so start itself may run
        // on any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for(Observer listener : listeners){
                    listener.onSwipeUploaded();
                }
            }
        });

        // The swipe just saved is always at index 0.
        Swipe swipe = swipes.get(0);
        swipes.remove(swipe);
    }

    private void executeUpload() throws Exception{
        swipes = Factory.getInstance().getSwipeFactory().getPendingForUpload(10);

        // An emptied batch triggers a fresh query so swipes queued in the meantime are picked up.
        // An empty batch is the only point where active returns to false, so start can run again.
        while(!swipes.isEmpty()){
            uploadFirstSwipe();
            if(swipes.isEmpty()){
                swipes = Factory.getInstance().getSwipeFactory().getPendingForUpload(10);
            }
        }
        active = false;
    }

    public void start() throws Exception{
        // A call that arrives during a run returns without uploading anything.
        if(active){
            return;
        }

        active = true;

        try {
            executeUpload();
        } catch (Exception e){
            // Clearing the flag before rethrowing lets a later start retry the swipes that were
            // not saved.
            active = false;
            throw e;
        }
    }

    @Override
    public Void execute() throws Exception {
        start();
        return null;
    }

    public void addObserver(Observer newObserver){
        // A listener registered twice is still notified only once per swipe.
        if(listeners.contains(newObserver)){
            return;
        }

        listeners.add(newObserver);
    }

    public void removeObserver(Observer observer){
        listeners.remove(observer);
    }

    public interface Observer{
        void onSwipeUploaded();
    }
}
