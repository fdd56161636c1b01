/*
 * Declares the basic create, read, update and delete contract for one entity type keyed by TId,
 * which AbstractDao implements with ORMLite.
 */
package com.ixderex.accuclass.data.dao;

import com.ixderex.accuclass.data.entities.IEntity;

import java.sql.SQLException;
import java.util.List;

public interface IEntityDao<T extends IEntity<TId>, TId> {
    List<T> getAll() throws SQLException;
    T getById(TId id) throws SQLException;
    void insert(T item) throws SQLException;
    void update(T item) throws SQLException;
    boolean updateOrInsert(T item) throws SQLException;
    void deleteById(TId id) throws SQLException;
    void dropAll() throws SQLException;
}
