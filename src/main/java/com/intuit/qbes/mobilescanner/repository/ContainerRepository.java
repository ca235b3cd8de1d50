/*
 * Thin persistence facade for containers. Each method forwards to one DatabaseHandler built from
 * the application context. The only logic of its own is that an edit with no items removes the
 * container instead of updating it.
 */
package com.intuit.qbes.mobilescanner.repository;

import com.intuit.qbes.mobilescanner.DatabaseHandler;
import com.intuit.qbes.mobilescanner.model.Container;
import com.intuit.qbes.mobilescanner.model.ContainerItem;
import com.intuit.qbes.mobilescanner.model.LineItem;
import com.intuit.qbes.mobilescanner.networking.AppController;

import java.util.ArrayList;

public class ContainerRepository {
    protected DatabaseHandler db;
    public ContainerRepository (){
        this.db = new DatabaseHandler(AppController.getInstance().getApplicationContext());
    }

    public void createContainer(Container container, ArrayList<ContainerItem> containerItems){
        db.createContainerAndItemMapping(container,containerItems);
    }

    public ArrayList<Container> getContainers(long containerId){
        return db.getContainers(containerId);
    }

    /**
     * An empty item list deletes the container instead of editing it, so the handler's
     * editContainer never receives an empty mapping. A null list throws NullPointerException
     * before either call.
     */
    public void editContainer(Container container,ArrayList<ContainerItem> containerItems){
        if(containerItems.isEmpty()){
            db.deleteContainer(container);
        }else{
            db.editContainer(container,containerItems);
        }
    }

    public void deleteContainer(Container container){
        db.deleteContainer(container);
    }

    public ArrayList<LineItem> getContainerLineitemsAndUnpackedItems (long containerId, long taskId){
        return db.getContainerLineitemsAndUnpackedItems(containerId, taskId);

    }

    /**
     * The package id is passed straight through as the container id of the handler's sequence
     * lookup.
     */
    public int maxNumberofPackage(long packageId){
        return db.getLastGeneratedSequenceNumberForContainer(packageId);
    }
}
