/*
 * Gives search responses a common list of entities with id, title, photo and subtitle.
 */
package com.ixderex.accuclass.services.base;

import com.ixderex.accuclass.services.entities.ServiceEntity;

import java.util.List;

public interface SearchResponse {

    List<? extends ServiceEntity> getItems();

}
