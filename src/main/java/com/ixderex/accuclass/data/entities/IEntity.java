package com.ixderex.accuclass.data.entities;

/**
 * Common key contract. Every entity shown uses a String ID stored in the "Id" column.
 */
public interface IEntity<TId> {

    /**
     * Gets unique entity identifier
     * @return ID
     */
    TId getId();
}
