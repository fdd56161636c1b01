/*
 * A sync step that runs the enrollment service for every stored class, in order.
 */
package com.ixderex.accuclass.utils;

import com.ixderex.accuclass.data.entities.impl.Clazz;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.services.EnrollmentGetClass;

import java.util.List;

public class EnrollmentSync implements Synchronizing<Void> {
    @Override
    public Void execute() throws Exception {
        List<Clazz> classes = Factory.getInstance().getClassFactory().getAll();
        for (Clazz clazz: classes) {
            EnrollmentGetClass service = new EnrollmentGetClass(clazz);
            // An exception from one class's service stops the loop, so the remaining classes are
            // not synced.
            service.execute();
        }
        return null;
    }
}
