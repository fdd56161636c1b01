package com.ixderex.accuclass.data.factory;

import com.ixderex.accuclass.data.dao.impl.SwipeDao;
import com.ixderex.accuclass.data.entities.impl.Enrollment;
import com.ixderex.accuclass.data.entities.impl.Session;
import com.ixderex.accuclass.data.entities.impl.Swipe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SwipeFactory {
    /**
     * Package-private: instances come through Factory or other classes in this package.
     */
    SwipeFactory() {}

    /**
     * Add swipe in database
     * @param swipe Swipe to add
     * @return True if added successfully, False otherwise
     */
    public boolean insert(Swipe swipe)
    {
        // False only when the DAO throws SQLException; other exceptions still propagate.
        try {
            new SwipeDao().insert(swipe);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Get all swipes from database
     * @return List of swipes
     */
    public List<Swipe> getAll()
    {
        try {
            return new SwipeDao().getAll();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Gets all swipes that have not yet been uploaded, up to a specified number
     * @param take Maximum number of swipes to be returned
     * @return List of swipes waiting for upload
     */
    public List<Swipe> getPendingForUpload(int take)
    {
        try {
            return new SwipeDao().getPendingForUpload(take);
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Check whether single swipe is pending for upload
     * @return True if there is at least one swipe that needs to be uploaded, False otherwise.
     */
    public boolean arePendingForUpload()
    {
        // A failed count reads as 0, so a database error looks like nothing to upload.
        return (getPendingForUploadCount() > 0);
    }

    /**
     * Method that returns number of all swipes
     * @return Total swipe count
     */
    public long getCount()
    {
        try {
            return new SwipeDao().getCount();
        } catch (SQLException e) {
            return 0;
        }
    }

    /**
     * Get number of pending swipes
     * @return Number of swipes pending for upload
     */
    public long getPendingForUploadCount()
    {
        try {
            return new SwipeDao().getPendingForUploadCount();
        } catch (SQLException e) {
            return 0;
        }
    }

    /**
     * Deletes all swipes
     */
    public void truncate()
    {
        try {
            new SwipeDao().dropAll();
        } catch (SQLException ignored) {}
    }

    /**
     * Sets specified swipe as uploaded
     * @param swipe Specified swipe to be set as uploaded
     */
    public void setUploaded(Swipe swipe)
    {
        // The flag is set before the write and stays set on the object if the update fails.
        swipe.setUploaded(true);

        try {
            new SwipeDao().update(swipe);
        } catch (SQLException ignored) {}
    }

    /**
     * Generate initial list by filtering enrollments by session
     * @param session Session on which to filter enrollments
     * @return List of swipes, fully loaded.
     */
    public List<Swipe> getBySessionEnrollment(Session session, String query)
    {
        // No try needed here: getEnrollments already returns an empty list on failure.
        List<Enrollment> enrollments = Factory.getInstance().getClassFactory().getEnrollments(session, query);

        List<Swipe> swipes = new ArrayList<>(enrollments.size());

        // Construct user-swipe relations
        for (Enrollment enrollment : enrollments) {
            // One query per enrollment, and a user enrolled twice appears twice; a failed lookup
            // is treated like a user with no swipe.
            Swipe swipe = getLastByUser(enrollment.getUserId());

            // Users with no swipe get an in-memory Swipe; this method does not insert it.
            if (swipe == null)
                swipe = new Swipe(enrollment.getUserId());

            swipes.add(swipe);
        }

        // Sort
        Collections.sort(swipes, new Comparator<Swipe>() {
            @Override
            public int compare(Swipe swipe1, Swipe swipe2) {
                return swipe1.getUser().getFullName().compareToIgnoreCase(swipe2.getUser().getFullName());
            }
        });

        return swipes;
    }

    /**
     * Get last swipe associated to specific user
     * @param userId User for whom the last swipe must be found
     * @return Last swipe if exists, null otherwise.
     */
    public Swipe getLastByUser(String userId)
    {
        try {
            return new SwipeDao().getLastByUser(userId);
        } catch (SQLException e) {
            return null;
        }
    }
}
