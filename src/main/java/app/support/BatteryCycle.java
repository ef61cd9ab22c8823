/*
 * Plain holder for one recorded charge cycle and its second-battery values.
 */
package app.support;

import java.util.Date;

/**
 * One row of the cycles table: a charge from start to end percent that added mah.
 */
public final class BatteryCycle {
    /**
     * -1 while no row id has been assigned.
     */
    public int id = -1;
    public int mah;
    public int start;
    public int end;
    public int mah2;
    public int start2;
    public int end2;
    public int error;
    public int errorType;
    public Date timestamp;
}
