/*
 * Minimal identity and display data shared by entities that the services return.
 */
package com.ixderex.accuclass.services.entities;

public interface ServiceEntity {

    String getId();

    String getTitle();

    String getPhoto();

    String getSubtitle();

}
