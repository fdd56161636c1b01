/*
 * Gives each entity type its ORMLite data access: a subclass passes its entity class to the
 * constructor, and each data operation looks up the ORMLite DAO for that class through the
 * application's database helper, then runs on it. Each DAO call sends any exception it catches to
 * Crashlytics and rethrows it unchanged, so callers still see the failure. The bulk methods run
 * insert or update inside one callBatchTasks call, so per-row work goes through the same reporting
 * path.
 */
package com.ixderex.accuclass.data.dao;

import android.database.sqlite.SQLiteDatabase;

import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.data.entities.IEntity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class AbstractDao<T extends IEntity<TId>, TId>
        implements IEntityDao<T, TId> {

    /**
     * Entity class handed to ORMLite on each getDao call; it is fixed at construction by the
     * subclass.
     */
    protected final Class<T> entityClass;

    public AbstractDao(Class<T> entity) {
        this.entityClass = entity;
    }

    /**
     * Resolves the DAO for entityClass on every call from the helper's connection source rather
     * than keeping it in a field. Catching Exception and rethrowing it still compiles with only
     * SQLException declared, because Java's precise rethrow sees that the try block throws only
     * SQLException or unchecked exceptions.
     */
    protected Dao<T, TId> getDao() throws SQLException {
        Dao<T, TId> dao;
        try {
            dao = DaoManager.createDao(AccuClassApplication.getInstance().getHelper().getConnectionSource(), this.entityClass);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
        return dao;
    }

    protected SQLiteDatabase getDatabase() {
        // Opens the helper's database for reading; unlike the other methods it bypasses ORMLite
        // and reports nothing to Crashlytics.
        return AccuClassApplication.getInstance().getHelper().getReadableDatabase();
    }

    @Override
    public List<T> getAll() throws SQLException {
        try {
            return getDao().queryForAll();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    @Override
    public T getById(TId id) throws SQLException {
        try {
            return getDao().queryForId(id);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    @Override
    public void insert(T obj) throws SQLException {
        try {
            getDao().create(obj);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    @Override
    public void update(T obj) throws SQLException {
        try {
            getDao().update(obj);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    @Override
    public void deleteById(TId id) throws SQLException {
        try {
            getDao().deleteById(id);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    /**
     * createOrUpdate inserts when no row has the object's id and updates the row otherwise. True
     * means the object was inserted.
     */
    @Override
    public boolean updateOrInsert(T obj) throws SQLException {
        boolean isInsert = false;
        try {
            isInsert = getDao().createOrUpdate(obj).isCreated();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
        return isInsert;
    }

    /**
     * Runs a raw query and closes its results at once, discarding any rows; IOException is
     * declared because closing the results can throw it.
     */
    public void queryraw(String query) throws SQLException, IOException {
        try {
            Dao<T, TId> dao = getDao();
            GenericRawResults<String[]> results = dao.queryRaw(query);
            results.close();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    /**
     * Unlike queryraw, leaves the results open: the caller owns them and must close them after
     * reading the rows.
     */
    public GenericRawResults<String[]> queryrawResult(String query) throws SQLException {
        try {
            Dao<T, TId> dao = getDao();
            return dao.queryRaw(query);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    @Override
    public void dropAll() throws SQLException {
        try {
            Dao<T, TId> repository = getDao();
            // A delete builder with no where clause matches every row, so this empties the
            // entity's table while the table itself stays.
            DeleteBuilder<T, TId> deleteContext = repository.deleteBuilder();
            repository.delete(deleteContext.prepare());
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    /**
     * Hands the task to ORMLite's callBatchTasks on this entity's DAO; the task's return value is
     * dropped.
     */
    public <TT> void callBatchTasks(Callable<TT> task) throws Exception {
        try {
            getDao().callBatchTasks(task);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    /**
     * Inserts the items one by one inside a single callBatchTasks call, and an empty list does
     * nothing. A failing row is reported by insert and again here as the exception passes up, and
     * rows after it are not attempted.
     */
    public void bulkInsert(final List<T> data) throws Exception {
        callBatchTasks(new Callable() {
            @Override
            public Object call() throws Exception {
                for (T item : data) {
                    insert(item);
                }
                return null;
            }
        });
    }

    /**
     * Same batching as bulkInsert but calls update for each item; an item whose id matches no row
     * changes nothing.
     */
    public void bulkUpdate(final List<T> data) throws Exception {
        callBatchTasks(new Callable() {
            @Override
            public Object call() throws Exception {
                for (T item : data) {
                    update(item);
                }
                return null;
            }
        });
    }

}
