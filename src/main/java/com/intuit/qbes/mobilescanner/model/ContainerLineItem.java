/*
 * Extends LineItem with the quantity of that line item held in one particular container, stored as
 * a plain double.
 */
package com.intuit.qbes.mobilescanner.model;

public class ContainerLineItem extends LineItem{

    private double quantityInThisContainer;

    public double getQuantityInThisContainer() {
        return quantityInThisContainer;
    }

    public void setQuantityInThisContainer(double quantityInThisContainer) {
        this.quantityInThisContainer = quantityInThisContainer;
    }

}
